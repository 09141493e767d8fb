/*
 * Builds the screen for creating a club. Two picture dialogs fill coverUrl and logoUrl, and text
 * fields collect the name, description, city and country. A categories dialog fills the categories
 * list. The create button checks these values in a fixed order and stops at the first missing one
 * with a message; otherwise it hands them to a CreateClubRequest. When that request reports a
 * club, the screen logs an analytics event, returns the club to its caller with RESULT_OK and
 * closes. Picture results arrive through onActivityResult, which forwards them to whichever
 * picture dialog was opened last.
 */
package com.fenbedex.fenbedex.pages.main.clubs.create;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.club.Club;
import com.fenbedex.fenbedex.dialog.SelectClubCategoriesDialog;
import com.fenbedex.fenbedex.dialog.TakePictureDialog;
import com.fenbedex.fenbedex.manager.AnalyticsManager;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.manager.DialogManager;
import com.fenbedex.fenbedex.api.request.CreateClubRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.views.base.BaseActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateClubActivity extends BaseActivity {

    // UI
    private ImageView backgroundImage;
    private ImageView editBackgroundButton;
    private CircleImageView logoImage;
    private ImageView editLogoButton;
    private EditText nameInput;
    private EditText descriptionInput;
    private TextView descriptionCounter;
    private EditText cityInput;
    private EditText countryInput;
    private LinearLayout categoriesButton;
    private TextView categoriesLabel;
    private TextView createButton;

    // Image Picker
    private TakePictureDialog imagePicker;
    /**
     * Set only by the logo picker callback, so it stays null until the user picks a logo, and the
     * create button refuses to continue while it is null.
     */
    private String logoUrl;
    /**
     * Set only by the cover picker callback; a null value blocks creation with the cover message.
     */
    private String coverUrl;

    // Categories
    private ArrayList<AppState.ClubType> categories = new ArrayList<>();

    /**
     * Calls the parent setup first, then inflates the layout before any findViewById, because view
     * lookups made before setContentView return null.
     */
    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        AnalyticsManager.Companion.getInstance().trackEvent("createClubScreen:show");

        setContentView(R.layout.activity_create_club);

        // Background
        backgroundImage = (ImageView) findViewById(R.id.imgBackground);
        editBackgroundButton = (ImageView) findViewById(R.id.btnEditImgBackground);
        editBackgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new dialog and stores it in imagePicker, replacing any
                // earlier one, so onActivityResult can only reach the dialog opened most recently.
                // The callback keeps the picture URL for the request and shows it in the
                // background view.
                imagePicker = new TakePictureDialog(CreateClubActivity.this, 2000, new TakePictureDialog.PictureListener() {
                    @Override
                    public void onPictureSelected(String pictureUrl) {
                        coverUrl = pictureUrl;
                        Glide.with(getApplicationContext()).load(pictureUrl).into(backgroundImage);
                    }
                });
                imagePicker.showBounce();
            }
        });

        // Logo
        logoImage = (CircleImageView) findViewById(R.id.imgLogo);
        editLogoButton = (ImageView) findViewById(R.id.btnEditImgLogo);
        editLogoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagePicker = new TakePictureDialog(CreateClubActivity.this, 600, new TakePictureDialog.PictureListener() {
                    @Override
                    public void onPictureSelected(String pictureUrl) {
                        logoUrl = pictureUrl;
                        Glide.with(getApplicationContext()).load(pictureUrl).into(logoImage);
                    }
                });
                imagePicker.showBounce();
            }
        });

        // Name.
        nameInput = (EditText) findViewById(R.id.editName);

        // Description.
        descriptionInput = (EditText) findViewById(R.id.editDescription);
        // The watcher reads descriptionCounter when the text changes, not when it is registered,
        // so assigning that field a few lines below is enough. Typing 42 characters shows
        // "42/500"; the 500 appears only in this label.
        descriptionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                descriptionCounter.setText(s.length()+"/500");
            }
        });
        descriptionCounter = (TextView) findViewById(R.id.labelCptDescription);

        // City
        cityInput = (EditText) findViewById(R.id.editCity);

        // Country
        countryInput = (EditText) findViewById(R.id.editCountry);

        // Categories
        categoriesButton = (LinearLayout) findViewById(R.id.btnCategories);
        categoriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the category dialog with the current list as its starting selection; the
                // lambda is an empty click handler passed to the dialog. On confirm the field is
                // replaced by the dialog's list rather than merged with it.
                new SelectClubCategoriesDialog(CreateClubActivity.this, getString(R.string.club_categories), getString(R.string.please_choose_one_or_more_categories_for_your_club), getString(R.string.ok), getString(R.string.cancel), view -> {}, categories, new SelectClubCategoriesDialog.CategoriesListener() {
                    @Override
                    public void onCategoriesSelected(ArrayList<AppState.ClubType> selectedCategories) {
                        categories = selectedCategories;

                        // Joins each category's toString with ", ". For example, [A, B] gives "A,
                        // B", and an empty selection clears the label.
                        String categoriesString = "";
                        for (AppState.ClubType category : categories) {
                            if (!categoriesString.isEmpty()) categoriesString+=", ";
                            categoriesString+=category.toString();
                        }
                        categoriesLabel.setText(categoriesString);
                    }
                }).showBounce();
            }
        });
        categoriesLabel = (TextView) findViewById(R.id.labelCategories);

        // Create
        createButton = (TextView) findViewById(R.id.btnCreate);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order cover, logo, name, description, city, country,
                // categories. The first failure shows its own message under a shared title and
                // returns, so each tap reports only one problem.
                String errorTitle = getString(R.string.oooooops);
                if (coverUrl==null) {
                    String errorText = getString(R.string.please_choose_a_cover_picture);
                    DialogManager.obtainInstance().showMessage(errorTitle, errorText);
                    return;
                }
                if (logoUrl==null) {
                    String errorText = getString(R.string.please_choose_a_logo);
                    DialogManager.obtainInstance().showMessage(errorTitle, errorText);
                    return;
                }
                // isEmpty does not trim, so a name of only spaces passes this check, and the same
                // holds for the text checks below.
                if (nameInput.getText().toString().isEmpty()) {
                    String errorText = getString(R.string.please_fill_the_name_of_your_club);
                    DialogManager.obtainInstance().showMessage(errorTitle, errorText);
                    return;
                }
                if (descriptionInput.getText().toString().isEmpty()) {
                    String errorText = getString(R.string.please_fill_the_description_of_your_club);
                    DialogManager.obtainInstance().showMessage(errorTitle, errorText);
                    return;
                }
                if (cityInput.getText().toString().isEmpty()) {
                    String errorText = getString(R.string.please_fill_the_city_of_your_club);
                    DialogManager.obtainInstance().showMessage(errorTitle, errorText);
                    return;
                }
                if (countryInput.getText().toString().isEmpty()) {
                    String errorText = getString(R.string.please_fill_the_country_of_your_club);
                    DialogManager.obtainInstance().showMessage(errorTitle, errorText);
                    return;
                }
                if (categories.isEmpty()) {
                    String errorText = getString(R.string.please_choose_at_least_one_category);
                    DialogManager.obtainInstance().showMessage(errorTitle, errorText);
                    return;
                }

                // Builds a CreateClubRequest from the raw field texts, the category list and both
                // picture URLs. The two callbacks that follow handle success and failure.
                new CreateClubRequest(nameInput.getText().toString(), cityInput.getText().toString(),
                        countryInput.getText().toString(), descriptionInput.getText().toString(),
                        categories, logoUrl, coverUrl, new CreateClubRequest.ClubCallback() {
                    @Override
                    public void onClubReady(Club club) {

                        // Only the analytics step is inside the try, so a JSONException loses the
                        // event but the club is still returned and the screen still closes.
                        try {
                            JSONObject json = new JSONObject();
                            json.put("id", club.getId());
                            AnalyticsManager.Companion.getInstance().sendEvent("socialScreen:new:club", json);
                        } catch (JSONException ignored) {}

                        // The caller receives the created club under the "club" extra together
                        // with RESULT_OK, and finish closes this screen.
                        Intent data = new Intent().putExtra("club", club);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }, new WebservicesManager.ErrorListener() {
                    @Override
                    public void onError(String error) {
                        // Any failure shows the generic error dialog; the error text is not shown,
                        // and the form stays open with its values intact.
                        DialogManager.obtainInstance().showError();
                    }
                });

            }
        });

        // Back Button.
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving this way sets no result, so the caller gets Android's default of
                // RESULT_CANCELED.
                onBackPressed();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picture dialog gets the first chance at each result; a true return means the result
        // was its own, and the parent is skipped. Before any picker is opened, imagePicker is null
        // and every result goes to the parent.
        if (imagePicker!=null && imagePicker.onActivityResult(requestCode, resultCode, data)) return;

        super.onActivityResult(requestCode, resultCode, data);
    }
}
