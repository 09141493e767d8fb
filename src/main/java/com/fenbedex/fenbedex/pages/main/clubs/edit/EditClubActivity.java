/*
 * Builds the screen for editing an existing club. It reads the club from the "club" intent extra
 * and uses it to prefill both pictures, the text fields and the categories. Picture dialogs and
 * the categories dialog replace those values. The edit button validates them in the same order as
 * creation before building an UpdateClubRequest keyed by the club's id, while a confirmed delete
 * runs a DeleteClubRequest instead. Both success paths log through logClubEvent, set RESULT_OK
 * with an extra describing the outcome and close the screen. Picture results are routed to the
 * newest picker through onActivityResult.
 */
package com.fenbedex.fenbedex.pages.main.clubs.edit;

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
import com.fenbedex.fenbedex.api.request.DeleteClubRequest;
import com.fenbedex.fenbedex.api.request.UpdateClubRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.views.base.BaseActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EditClubActivity extends BaseActivity {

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
    private TextView editButton;

    // Image Picker
    private TakePictureDialog imagePicker;

    // Club
    private Club club;

    // Categories
    private ArrayList<AppState.ClubType> categories = new ArrayList<>();

    // Image Urls
    private String logoUrl;
    /**
     * Seeded from the club's current URLs during setup, so saving without picking new pictures
     * keeps the existing ones; the picker callbacks overwrite them.
     */
    private String coverUrl;

    /**
     * Builds the event name from action: "update" gives "clubEditScreen:update:club" and "del"
     * gives "clubEditScreen:del:club". The club id goes in the "id" field, and a JSONException
     * silently drops the event.
     */
    private void logClubEvent(String action, int clubId) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", clubId);
            AnalyticsManager.Companion.getInstance().sendEvent("clubEditScreen:"+ action +":club", json);
        } catch (JSONException ignored) {}
    }

    /**
     * Rebuilds the label by joining each category's toString with ", ", so [A, B] shows "A, B" and
     * an empty list shows nothing. categoriesLabel must be assigned before the first call, because
     * this method writes to it.
     */
    private void refreshCategoriesText() {
        String categoriesString = "";
        for (AppState.ClubType category : categories) {
            if (!categoriesString.isEmpty()) categoriesString+=", ";
            categoriesString+=category.toString();
        }
        categoriesLabel.setText(categoriesString);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        AnalyticsManager.Companion.getInstance().trackEvent("clubEditScreen:show");

        setContentView(R.layout.activity_edit_club);

        // Precondition: the caller passes a Club as a Serializable "club" extra. Every prefill
        // below dereferences it, so without that extra setup fails on the next use of club.
        club = (Club) getIntent().getSerializableExtra("club");

        // Background
        backgroundImage = (ImageView) findViewById(R.id.imgBackground);
        // Seeding coverUrl lets the cover check on save pass without a new pick, and the same URL
        // is loaded into the background view.
        coverUrl = club.getCoverPhotoUrl();
        Glide.with(this).load(club.getCoverPhotoUrl()).into(backgroundImage);
        editBackgroundButton = (ImageView) findViewById(R.id.btnEditImgBackground);
        editBackgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click creates a new dialog and replaces imagePicker, so only the newest
                // dialog receives results from onActivityResult.
                imagePicker = new TakePictureDialog(EditClubActivity.this, 600, new TakePictureDialog.PictureListener() {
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
        logoUrl = club.getLogoUrl();
        Glide.with(this).load(club.getLogoUrl()).into(logoImage);
        editLogoButton = (ImageView) findViewById(R.id.btnEditImgLogo);
        editLogoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logo picker follows the same replace-the-field pattern and updates logoUrl
                // and the round logo view from the chosen picture.
                imagePicker = new TakePictureDialog(EditClubActivity.this, 600, new TakePictureDialog.PictureListener() {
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
        nameInput.setText(club.getName());

        // Description.
        descriptionCounter = (TextView) findViewById(R.id.labelCptDescription);
        descriptionInput = (EditText) findViewById(R.id.editDescription);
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
        descriptionInput.setText(club.getDescription());

        // City
        cityInput = (EditText) findViewById(R.id.editCity);
        cityInput.setText(club.getCity());

        // Country
        countryInput = (EditText) findViewById(R.id.editCountry);
        countryInput.setText(club.getCountry());

        // Categories
        categoriesButton = (LinearLayout) findViewById(R.id.btnCategories);
        categoriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the category dialog with the current list as its starting selection, which
                // at first is the club's own categories; the lambda is an empty click handler.
                new SelectClubCategoriesDialog(EditClubActivity.this,
                        getString(R.string.club_categories),
                        getString(R.string.please_choose_one_or_more_categories_for_your_club),
                        getString(R.string.ok), getString(R.string.cancel), view -> {}, categories,
                        new SelectClubCategoriesDialog.CategoriesListener() {
                    @Override
                    public void onCategoriesSelected(ArrayList<AppState.ClubType> selectedCategories) {
                        // The dialog's list replaces the field, and the label is rebuilt from it
                        // at once.
                        categories = selectedCategories;
                        refreshCategoriesText();
                    }
                }).showBounce();
            }
        });
        // The label must be found before refreshCategoriesText runs a few lines below, because
        // that method writes to it.
        categoriesLabel = (TextView) findViewById(R.id.labelCategories);
        categories = club.getCategories();
        refreshCategoriesText();

        // Edit
        editButton = (TextView) findViewById(R.id.btnEdit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These are the same checks in the same order as on creation. Because both URLs
                // are prefilled, the picture checks fail only if the club arrived without them.
                String errorTitle = getString(R.string.oooooops);
                if (coverUrl ==null) {
                    String errorText = getString(R.string.please_choose_a_cover_picture);
                    DialogManager.obtainInstance().showMessage(errorTitle, errorText);
                    return;
                }
                if (logoUrl ==null) {
                    String errorText = getString(R.string.please_choose_a_logo);
                    DialogManager.obtainInstance().showMessage(errorTitle, errorText);
                    return;
                }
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

                // Builds an UpdateClubRequest keyed by the opened club's id, carrying the edited
                // texts, the categories and both picture URLs.
                new UpdateClubRequest(club.getId(), nameInput.getText().toString(), cityInput.getText().toString(),
                        countryInput.getText().toString(), descriptionInput.getText().toString(),
                        categories, logoUrl, coverUrl, new UpdateClubRequest.UpdateClubCallback() {
                    @Override
                    public void onClubSaved(Club club) {
                        // The callback's club parameter shadows the field, so
                        // EditClubActivity.this.club supplies the id of the club that was opened.
                        // The club received in the callback is the one returned in the "club"
                        // extra.
                        logClubEvent("update", EditClubActivity.this.club.getId());
                        Intent data = new Intent().putExtra("club", club);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }, new WebservicesManager.ErrorListener() {
                    @Override
                    public void onError(String error) {
                        // A failed save shows the generic error dialog and keeps the screen open
                        // with the edits in place.
                        DialogManager.obtainInstance().showError();
                    }
                });
            }
        });

        // Delete
        findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first: only the delete button's listener issues the
                // request, and the cancel button gets a null listener.
                String dialogTitle = EditClubActivity.this.getString(R.string.confirmation);
                String dialogDesc = EditClubActivity.this.getString(R.string.are_you_sure_that_you_want_to_delete_this_club_and_all_the_data_associated_to_it);
                String deleteText = EditClubActivity.this.getString(R.string.delete);
                String cancelText = EditClubActivity.this.getString(R.string.cancel);
                DialogManager.obtainInstance().showTwoButtonDialog(dialogTitle, dialogDesc, deleteText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Runs a DeleteClubRequest with the opened club's id through execute, with
                        // callbacks for success and failure.
                        new DeleteClubRequest(club.getId(), new DeleteClubRequest.DeleteClubCallback() {
                            @Override
                            public void onClubDeleted() {
                                logClubEvent("del", EditClubActivity.this.club.getId());
                                // A deletion returns no club, only "action" set to "deleted",
                                // which lets the caller tell it apart from a save that returns a
                                // "club" extra.
                                Intent data = new Intent().putExtra("action", "deleted");
                                setResult(RESULT_OK, data);
                                finish();
                            }
                        }, new WebservicesManager.ErrorListener() {
                            @Override
                            public void onError(String error) {
                                // A failed delete shows the generic error dialog, and the screen
                                // stays open.
                                DialogManager.obtainInstance().showError();
                            }
                        }).execute();
                    }
                }, cancelText, null);
            }
        });

        // Back Button.
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back sets no result, so the caller gets Android's default of
                // RESULT_CANCELED and the club is unchanged.
                onBackPressed();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The newest picture dialog sees each result first and consumes it by returning true. Any
        // other result, or every result while no picker has been opened, goes to the parent.
        if (imagePicker !=null && imagePicker.onActivityResult(requestCode, resultCode, data)) return;

        super.onActivityResult(requestCode, resultCode, data);
    }
}
