/*
 * Builds the screen where a user enters one diabetes log entry (date, glucose, carbs, meal text
 * and up to three photos, fast and slow insulin, activity minutes, weight) and sends it as a
 * DiabRecordToCreate through AddRecordsRequest. Device and pen choices come back from
 * ChooseBrandActivity through onActivityResult under request codes 1 to 3. The fields
 * glucometerProduct, fastPenProduct and slowPenProduct hold those choices until save() reads their
 * ids. Two bulk paths feed the same request: a JSON array returned by an external scan app (code
 * 4) and a CSV file picked by the user (code 5). The fragment observes UserObserver and
 * UserRecordsObserver from onCreateView until onDestroyView; each notification resets the form,
 * and a profile notification also switches units and limits.
 */
package com.fenbedex.fenbedex.pages.main.record;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.api.request.AddRecordsRequest;
import com.fenbedex.fenbedex.app.App;
import com.fenbedex.fenbedex.dialog.DateTimePickerDialog;
import com.fenbedex.fenbedex.dialog.TakePictureDialog;
import com.fenbedex.fenbedex.device.DiabDevice;
import com.fenbedex.fenbedex.e.h.Product;
import com.fenbedex.fenbedex.profile.User;
import com.fenbedex.fenbedex.manager.AnalyticsManager;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.manager.DialogManager;
import com.fenbedex.fenbedex.monogram.CarbUnitConverter;
import com.fenbedex.fenbedex.monogram.ImperialConverter;
import com.fenbedex.fenbedex.models.datas.CgmRecord;
import com.fenbedex.fenbedex.models.datas.DiabRecord;
import com.fenbedex.fenbedex.models.datas.DiabRecordToCreate;
import com.fenbedex.fenbedex.models.datas.GlucoseReading;
import com.fenbedex.fenbedex.observers.UserObserver;
import com.fenbedex.fenbedex.observers.UserRecordsObserver;
import com.fenbedex.fenbedex.pages.main.MainActivity;
import com.fenbedex.fenbedex.pages.synchronize.ChooseBrandActivity;
import com.fenbedex.fenbedex.views.EditTextWithSuffix;
import com.google.gson.Gson;

import com.opencsv.CSVReader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so update() receives profile and record changes, and
 * EditTextWithSuffixListener so focus changes on the glucose and insulin inputs light or dim their
 * device buttons.
 */
public class RecordFragment extends Fragment implements Observer, EditTextWithSuffix.EditTextWithSuffixListener {

    private TextView dateButton;

    private ImageView glucometerButton;
    private EditTextWithSuffix glucoseInput;

    private TextView uploadButton, scanWithFreenextButton;
    private LinearLayout freenextContainer, csvContainer;

    private EditTextWithSuffix carbsInput;

    private EditText mealDescriptionInput;
    private ImageView picture1Button, picture2Button, picture3Button;

    private ImageView fastInsulinButton, slowInsulinButton;
    private EditTextWithSuffix fastInsulinInput, slowInsulinInput;

    private EditTextWithSuffix activityInput;
    private EditTextWithSuffix weightInput;

    /**
     * Device and pen choices for the entry; null means none is selected, and save() then sends no
     * product id for that value. A tap on a button whose product is set clears it instead of
     * opening the chooser.
     */
    private Product glucometerProduct = null;
    /**
     * Photo URLs for the three slots, filled by the picture dialog callbacks and added to the
     * record in slot order, skipping nulls.
     */
    private String picture1Url = null, picture2Url = null, picture3Url = null;
    private Product fastPenProduct = null;
    private Product slowPenProduct = null;

    /**
     * Last picture dialog opened; onActivityResult offers it any result whose request code is not
     * 1 to 3, so the dialog can finish its own pick.
     */
    private TakePictureDialog pendingPicker;

    private TextView saveButton;

    /**
     * Date of the entry. It is set by setDisplayedDate, reset to the current time on each onResume
     * and after a save, and passed to the date picker as its start value.
     */
    private Date selectedDate;

    /**
     * Optional input blocks whose visibility updateVisibility sets from the config flags.
     */
    private LinearLayout slowInsulinLayout, fastInsulinLayout, mealLayout, carbsLayout, weightLayout, activityLayout;

    /**
     * Treats a date as already stored when it lies before the first-update date kept in AppState,
     * or when any record has exactly the same Date (compareTo equal, so millisecond precision).
     * Example: with the first-update date at 09:00, a reading at 08:55 returns true without
     * scanning the list. A reading at 09:10 returns true only if some record carries 09:10
     * exactly.
     */
    private boolean isDuplicate(Date date, ArrayList<DiabRecord> records) {
        boolean isDuplicate = false;

        long firstUpdateDate = AppState.getInstance().getFirstUpdateDate(App.getInstance().getAppContext());
        if (date.getTime() < firstUpdateDate) return true;

        for(DiabRecord r : records) {
            if(r.getDate().compareTo(date) == 0) isDuplicate = true;
        }

        return isDuplicate;
    }

    /**
     * Callback for slot 1 of the picture dialog: stores the URL so save() includes it and shows
     * the image in the slot button through Glide.
     */
    private void setPicture1Url(String url){
        picture1Url = url;
        com.bumptech.glide.Glide.with(RecordFragment.this)
                .load(url)
                .into(picture1Button);
    }

    /**
     * Success callback of the scan import: logs the synchronize event and closes the dialog held
     * by DialogManager.
     */
    private void onCgmSynced() {
        trackScreen("synchronize");
        DialogManager.obtainInstance().fadeOutAndDismiss();
    }

    /**
     * Success callback of the CSV import, doing the same as the scan callback.
     */
    private void onCsvSynced() {
        trackScreen("synchronize");
        DialogManager.obtainInstance().fadeOutAndDismiss();
    }

    /**
     * Binds all views, wires listeners and registers the observers. Registration comes last
     * because update() calls resetForm(), which touches every input and button bound above.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record, container, false);

        // Preselects products from the registered devices; if two devices share a type, the later
        // one in the list wins.
        if (AppState.getInstance().getDevices() != null) {
            for (DiabDevice device : AppState.getInstance().getDevices()) {
                if (device.getProduct() != null) {
                    if (device.getProduct().getType() == AppState.TherapyType.glucometer) glucometerProduct = device.getProduct();
                    if (device.getProduct().getType() == AppState.TherapyType.penWithFast) fastPenProduct = device.getProduct();
                    if (device.getProduct().getType() == AppState.TherapyType.penWithSlow) slowPenProduct = device.getProduct();
                }
            }
        }

        slowInsulinLayout = view.findViewById(R.id.slow_insulin_layout);
        fastInsulinLayout = view.findViewById(R.id.fast_insulin_layout);
        mealLayout = view.findViewById(R.id.meal_layout);
        carbsLayout = view.findViewById(R.id.carbs_layout);
        weightLayout = view.findViewById(R.id.weight_layout);
        activityLayout = view.findViewById(R.id.activity_layout);

        // Runs only after the six layouts are bound, since it sets their visibility.
        updateVisibility();

        dateButton = view.findViewById(R.id.btnDate);
        dateButton.setOnClickListener(this::showDatePicker);
        view.findViewById(R.id.btnCalendar).setOnClickListener(this::showCalendarPicker);

        glucometerButton = view.findViewById(R.id.btnDeviceGlucose);
        glucometerButton.setOnClickListener(this::onGlucometerClick);

        glucoseInput = view.findViewById(R.id.editGlucose);
        glucoseInput.setListener(this);

        freenextContainer = view.findViewById(R.id.freenextContainer);
        csvContainer = view.findViewById(R.id.csvContainer);

        uploadButton = view.findViewById(R.id.btnUpload);
        uploadButton.setOnClickListener(this::onUploadClick);

        scanWithFreenextButton = view.findViewById(R.id.btnScanWithFreenext);
        scanWithFreenextButton.setOnClickListener(new View.OnClickListener() {

            // Asks the scan app for readings newer than the later of two bounds: seven days ago,
            // or the date of the first continuous-monitoring record in the profile list. It then
            // switches to the dashboard tab.
            public void onClick(View view) {
                try {
                    long timestamp = new Date().getTime() - 60 * 60 * 24 * 7 * 1000; // 7 days ago

                    // Only the first record whose glucose product is continuous monitoring is
                    // checked; the loop breaks there even when its date is null. Example: if that
                    // record is two days old, fromDate becomes its time in ms. If it is ten days
                    // old, the seven-day bound (now minus 604,800,000 ms) is kept.
                    for (DiabRecord r : AppState.getInstance().getProfiles()) {
                        if (r.getGlucoseData() == null) continue;
                        if (r.getGlucoseData().getProduct() == null) continue;

                        if (r.getGlucoseData().getProduct().getType() == AppState.TherapyType.continuousMonitoring) {

                            if (r.getDate() != null) {
                                long recordTimestamp = r.getDate().getTime();
                                if (recordTimestamp > timestamp) timestamp = recordTimestamp;
                            }

                            break;
                        }
                    }

                    // The result comes back to onActivityResult under request code 4. When no app
                    // handles this URI, startActivityForResult throws, and the catch shows the
                    // install prompt instead.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("freenext://launch_scan"));
                    i.putExtra("fromDate", timestamp);

                    // The analytics user id is passed only when one is set.
                    if(AnalyticsManager.Companion.getInstance().getUserId() != null) {
                        i.putExtra("userID", AnalyticsManager.Companion.getInstance().getUserId());
                    }

                    startActivityForResult(i, 4);

                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).selectDashboardTab();
                    }
                } catch (Exception e) {
                    // 'Installer' opens the store listing through openMarket; 'Annuler' just
                    // closes the dialog.
                    DialogManager.obtainInstance().showTwoButtonDialog(
                            "Information",
                            "Afin de scanner vos données CGM vous devez tout d'abord installer l'application FREENEXT :)",
                            "Installer", view1 -> openMarket(view1),
                            "Annuler", view1 -> {}
                    );
                }
            }

            private void openMarket(View view1) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.bridge")));
            }
        });

        carbsInput = view.findViewById(R.id.editCarbs);
        // Default suffix; update() swaps it for the ex suffix when the profile uses that unit.
        carbsInput.setSuffix(" " + getString(R.string.grams_suffix));

        mealDescriptionInput = view.findViewById(R.id.editMealDescription);

        picture1Button = view.findViewById(R.id.btnPicture1);
        picture1Button.setOnClickListener(this::onPicture1Click);

        picture2Button = view.findViewById(R.id.btnPicture2);
        picture2Button.setOnClickListener(this::onPicture2Click);

        picture3Button = view.findViewById(R.id.btnPicture3);
        picture3Button.setOnClickListener(this::onPicture3Click);

        fastInsulinButton = view.findViewById(R.id.btnDeviceInsulinFast);
        fastInsulinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as onSlowPenClick, for the fast pen: clears a set product and
                // restores the add icon, or else opens the chooser under request code 2.
                if (fastPenProduct != null) {
                    fastPenProduct = null;
                    fastInsulinButton.setImageResource(R.drawable.ic_add_pen_padding);
                } else {
                    startActivityForResult(
                            new Intent(getActivity(), ChooseBrandActivity.class)
                                    .putExtra("select_product_with_type", AppState.TherapyType.penWithFast),
                            2
                    );
                }
            }
        });

        fastInsulinInput = view.findViewById(R.id.editInsulinFast);
        fastInsulinInput.setSuffix(" " + getString(R.string.units_suffix));
        fastInsulinInput.setListener(this);

        slowInsulinButton = view.findViewById(R.id.btnDeviceInsulinSlow);
        slowInsulinButton.setOnClickListener(this::onSlowPenClick);

        slowInsulinInput = view.findViewById(R.id.editInsulinSlow);
        slowInsulinInput.setSuffix(" " + getString(R.string.units_suffix));
        slowInsulinInput.setListener(this);

        activityInput = view.findViewById(R.id.editActivity);
        activityInput.setSuffix(" " + getString(R.string.minutes_suffix));

        weightInput = view.findViewById(R.id.editWeight);
        // Weight accepts decimals; its suffix is set later in update() from the profile's weight
        // unit.
        weightInput.setCanHaveDecimal(true);

        saveButton = view.findViewById(R.id.btnSave);
        saveButton.setOnClickListener(new View.OnClickListener() {

            // Before saving, asks for a missing pen for each insulin value typed. With both values
            // set, a missing slow pen is asked for first, and the fast pen is checked only on a
            // later tap. 'OK' opens the chooser (code 3 slow, 2 fast) without saving, so the user
            // taps save again after picking. 'Later' saves without that product id.
            public void onClick(View v) {
                if(slowInsulinInput.getFloatValue() != null && fastInsulinInput.getFloatValue() != null) {
                    if (slowPenProduct == null) {
                        String title = getString(R.string.information);
                        String message = getString(R.string.please_select_your_long_pen);
                        String positiveText = getString(R.string.ok);
                        String negativeText = getString(R.string.later);

                        DialogManager.obtainInstance().showTwoButtonDialog(
                                title,
                                message,
                                positiveText,
                                new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startActivityForResult(
                                        new Intent(getActivity(), ChooseBrandActivity.class)
                                                .putExtra("select_product_with_type", AppState.TherapyType.penWithSlow),
                                        3
                                );
                            }
                        }, negativeText, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                save();
                            }
                        });

                    } else if (fastPenProduct == null) {
                        String title = getString(R.string.information);
                        String message = getString(R.string.please_select_your_rapid_pen);
                        String positiveText = getString(R.string.ok);
                        String negativeText = getString(R.string.later);

                        DialogManager.obtainInstance().showTwoButtonDialog(
                                title,
                                message,
                                positiveText,
                                new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startActivityForResult(
                                        new Intent(getActivity(), ChooseBrandActivity.class)
                                                .putExtra("select_product_with_type", AppState.TherapyType.penWithFast),
                                        2
                                );
                            }
                        }, negativeText, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                save();
                            }
                        });
                    } else {
                        save();
                    }
                } else if(slowInsulinInput.getFloatValue() != null && slowPenProduct == null) {
                    String title = getString(R.string.information);
                    String message = getString(R.string.please_select_your_long_pen);
                    String positiveText = getString(R.string.ok);
                    String negativeText = getString(R.string.later);

                    DialogManager.obtainInstance().showTwoButtonDialog(title, message, positiveText, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivityForResult(
                                    new Intent(getActivity(), ChooseBrandActivity.class)
                                            .putExtra("select_product_with_type", AppState.TherapyType.penWithSlow),
                                    3
                            );
                        }
                    }, negativeText, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            save();
                        }
                    });
                } else if(fastInsulinInput.getFloatValue() != null && fastPenProduct == null) {
                    String title = getString(R.string.information);
                    String message = getString(R.string.please_select_your_rapid_pen);
                    String positiveText = getString(R.string.ok);
                    String negativeText = getString(R.string.later);

                    DialogManager.obtainInstance().showTwoButtonDialog(title, message, positiveText, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivityForResult(
                                    new Intent(getActivity(), ChooseBrandActivity.class)
                                            .putExtra("select_product_with_type", AppState.TherapyType.penWithFast),
                                    2
                            );
                        }
                    }, negativeText, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            save();
                        }
                    });
                } else {
                    // No insulin value is set, or each typed value already has its pen.
                    save();
                }
            }
        });

        setMaxValues();

        // Registers with the profile observer, handing it the primary config, and with the records
        // observer; both report through update().
        UserObserver.obtainInstance().subscribeAndNotify(this, AppState.getInstance().getPrimaryConfig());
        UserRecordsObserver.obtainInstance().addObserver(this);

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        updateVisibility();

        if (!hidden) {
            AnalyticsManager.Companion.getInstance().trackEvent("addRecordScreen:show");
        }
    }

    @Override
    public void onResume() {
        // Each resume sets the date back to now, including a return from any activity this
        // fragment started.
        setDisplayedDate(new Date());

        updateVisibility();

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Unsubscribes both observers so no notification reaches resetForm() after the views are
        // gone.
        UserObserver.obtainInstance().deleteObserver(this);
        UserRecordsObserver.obtainInstance().deleteObserver(this);
        super.onDestroyView();
    }

    /**
     * A tap toggles the slow pen: it clears a chosen product and shows the add icon, or opens
     * ChooseBrandActivity filtered to slow pens under request code 3.
     */
    private void onSlowPenClick(View view) {
        if (slowPenProduct != null)
        {
            slowPenProduct = null;
            slowInsulinButton.setImageResource(R.drawable.ic_add_pen_padding);
            return;
        }

        startActivityForResult(
                new Intent(getActivity(), ChooseBrandActivity.class)
                        .putExtra("select_product_with_type", AppState.TherapyType.penWithSlow),
                3
        );
    }

    private void onUploadClick(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{
                "text/csv",
                "text/comma-separated-values",
                "application/csv"
        });
        startActivityForResult(
                intent,
                5
        );
    }

    /**
     * A tap on a filled slot empties it and restores the placeholder. An empty slot opens the
     * picture dialog, kept in pendingPicker so activity results reach it. Slots 2 and 3 work the
     * same way.
     */
    private void onPicture1Click(View view){
        if (picture1Url != null)
        {
            picture1Url = null;
            picture1Button.setImageResource(R.drawable.ic_24_add_a_picture_add_record_padding);
            return;
        }

        pendingPicker = new TakePictureDialog(this, 2000, this::setPicture1Url);
        pendingPicker.show();
    }

    private void onPicture2Click(View view){
        if (picture2Url != null)
        {
            picture2Url = null;
            picture2Button.setImageResource(R.drawable.ic_24_add_a_picture_add_record_padding);
            return;
        }

        pendingPicker = new TakePictureDialog(this, 2000, new TakePictureDialog.PictureListener() {
            public void onPictureSelected(String url) {
                picture2Url = url;
                com.bumptech.glide.Glide.with(RecordFragment.this)
                        .load(url)
                        .into(picture2Button);
            }
        });
        pendingPicker.show();
    }

    private void onPicture3Click(View view){
        if (picture3Url != null)
        {
            picture3Url = null;
            picture3Button.setImageResource(R.drawable.ic_24_add_a_picture_add_record_padding);
            return;
        }

        pendingPicker = new TakePictureDialog(this, 2000, new TakePictureDialog.PictureListener() {
            public void onPictureSelected(String url) {
                picture3Url = url;
                com.bumptech.glide.Glide.with(RecordFragment.this)
                        .load(url)
                        .into(picture3Button);
            }
        });
        pendingPicker.show();
    }

    /**
     * Toggle for the glucometer: clears the product, or opens the chooser filtered to glucometers
     * under request code 1.
     */
    private void onGlucometerClick(View view) {
        if (glucometerProduct != null)
        {
            glucometerProduct = null;
            glucometerButton.setImageResource(R.drawable.ic_add_bgm_padding);
            return;
        }

        startActivityForResult(
                new Intent(getActivity(), ChooseBrandActivity.class)
                        .putExtra("select_product_with_type", AppState.TherapyType.glucometer),
                1
        );
    }

    /**
     * Opens the date-time dialog starting at selectedDate; OK updates the date and its label, and
     * cancel leaves both unchanged.
     */
    private void showDatePicker(View v) {
        String title = getString(R.string.date_picker);
        String message = getString(R.string.select_the_date_of_your_record);
        String positiveText = getString(R.string.ok);
        String negativeText = getString(R.string.cancel);

        new DateTimePickerDialog(getActivity(), this.selectedDate, title, message, positiveText,
                date -> setDisplayedDate(date), negativeText, view-> {}).show();
    }

    /**
     * Reached from the calendar button; opens the same dialog with the same behaviour as
     * showDatePicker.
     */
    private void showCalendarPicker(View v) {
        String title = getString(R.string.date_picker);
        String message = getString(R.string.select_the_date_of_your_record);
        String positiveText = getString(R.string.ok);
        String negativeText = getString(R.string.cancel);

        new DateTimePickerDialog(getActivity(), this.selectedDate, title, message, positiveText,
                date -> setDisplayedDate(date), negativeText, view-> {}).show();
    }

    /**
     * Sends an analytics event whose name ends with the given screen; for example, 'record' gives
     * addRecordScreen:new:record.
     */
    private void trackScreen(String screen) {
        AnalyticsManager.Companion.getInstance().trackEvent("addRecordScreen:new:" + screen);
    }

    /**
     * Runs after a manual entry is accepted: tracks it, clears the form and moves to the dashboard
     * tab when the activity is still attached.
     */
    private void onSaveSuccess() {
        trackScreen("record");
        resetForm();
        if (getActivity() != null) {
            ((MainActivity) getActivity()).selectDashboardTab();
        }
    }

    /**
     * Clears every input and photo, then restores the default meter and pens from the stored
     * records rather than from the device list used in onCreateView.
     */
    private void resetForm() {
        setDisplayedDate(new Date());
        glucoseInput.setValue(null);
        carbsInput.setValue(null);
        mealDescriptionInput.setText("");
        fastInsulinInput.setValue(null);
        slowInsulinInput.setValue(null);
        activityInput.setValue(null);
        weightInput.setValue(null);

        picture1Button.setImageResource(R.drawable.ic_24_add_a_picture_add_record_padding);
        picture2Button.setImageResource(R.drawable.ic_24_add_a_picture_add_record_padding);
        picture3Button.setImageResource(R.drawable.ic_24_add_a_picture_add_record_padding);

        glucometerProduct = null;
        // Takes the glucose product of the first record whose product is not continuous
        // monitoring, so a CGM product never becomes the default meter.
        for (DiabRecord r : AppState.getInstance().getProfiles()) {
            if (r.getGlucoseData() == null) continue;
            if (r.getGlucoseData().getProduct() == null) continue;

            if (r.getGlucoseData().getProduct().getType() != AppState.TherapyType.continuousMonitoring) {
                glucometerProduct = r.getGlucoseData().getProduct();
                break;
            }
        }
        if (glucometerProduct == null) {
            glucometerButton.setImageResource(R.drawable.ic_add_bgm_padding);
        } else {
            com.bumptech.glide.Glide.with(RecordFragment.this)
                    .load(glucometerProduct.getImageUrl())
                    .into(glucometerButton);
        }

        picture1Url = null;
        picture2Url = null;
        picture3Url = null;

        fastPenProduct = null;
        // The first record with fast insulin data supplies the pen; that product may itself be
        // null, which leaves the add icon.
        for (DiabRecord r : AppState.getInstance().getProfiles()) {
            if (r.getFastInsulinData() != null) {
                fastPenProduct = r.getFastInsulinData().getProduct();
                break;
            }
        }
        if (fastPenProduct == null) {
            fastInsulinButton.setImageResource(R.drawable.ic_add_pen_padding);
        } else {
            com.bumptech.glide.Glide.with(RecordFragment.this)
                    .load(fastPenProduct.getImageUrl())
                    .into(fastInsulinButton);
        }

        slowPenProduct = null;
        // Same lookup for the slow pen, using the first record with slow insulin data.
        for (DiabRecord r : AppState.getInstance().getProfiles()) {
            if (r.getSlowInsulinData() != null) {
                slowPenProduct = r.getSlowInsulinData().getProduct();
                break;
            }
        }

        if (slowPenProduct == null) {
            slowInsulinButton.setImageResource(R.drawable.ic_add_pen_padding);
        } else {
            com.bumptech.glide.Glide.with(RecordFragment.this)
                    .load(slowPenProduct.getImageUrl())
                    .into(slowInsulinButton);
        }
    }

    /**
     * Formats the date with the localized pattern from resources and upper-cases the first
     * character, so a pattern that starts with a lowercase weekday or month name shows it
     * capitalized.
     */
    private void setDisplayedDate(Date selectedDate) {
        this.selectedDate = selectedDate;
        SimpleDateFormat format = new SimpleDateFormat(getString(R.string.date_format));
        String dateText = format.format(selectedDate);
        dateText = dateText.substring(0, 1).toUpperCase() + dateText.substring(1);
        dateButton.setText(dateText);
    }

    /**
     * Both insulin inputs accept decimals up to 200 units.
     */
    private void setMaxValues() {
        fastInsulinInput.setMaxValue(200f);
        slowInsulinInput.setMaxValue(200f);
        fastInsulinInput.setCanHaveDecimal(true);
        slowInsulinInput.setCanHaveDecimal(true);
    }

    /**
     * Shows or hides each optional block from the primary config's custom flags; with no custom
     * settings, the layouts keep their current visibility.
     */
    private void updateVisibility() {
        if(AppState.getInstance().getPrimaryConfig().getCustom() != null) {
            fastInsulinLayout.setVisibility(AppState.getInstance().getPrimaryConfig().getCustom().isFastInsulinEnabled()?View.VISIBLE:View.GONE);
            slowInsulinLayout.setVisibility(AppState.getInstance().getPrimaryConfig().getCustom().isSlowInsulinEnabled()?View.VISIBLE:View.GONE);
            mealLayout.setVisibility(AppState.getInstance().getPrimaryConfig().getCustom().isMealEnabled()?View.VISIBLE:View.GONE);
            carbsLayout.setVisibility(AppState.getInstance().getPrimaryConfig().getCustom().isCarbsEnabled()?View.VISIBLE:View.GONE);
            weightLayout.setVisibility(AppState.getInstance().getPrimaryConfig().getCustom().isWeightEnabled()?View.VISIBLE:View.GONE);
            activityLayout.setVisibility(AppState.getInstance().getPrimaryConfig().getCustom().isActivityEnabled()?View.VISIBLE:View.GONE);
        }
    }

    @Override
    public void onStateChanged(EditText editText, boolean hasfocus, boolean animated) {
        View hintButton = null;
        if (editText.equals(glucoseInput))
            hintButton = glucometerButton;
        else if (editText.equals(fastInsulinInput))
            hintButton = fastInsulinButton;
        else if (editText.equals(slowInsulinInput))
            hintButton = slowInsulinButton;

        if (hintButton != null) {
            if (animated) {
                hintButton.animate()
                        .alpha(hasfocus ? 1f : 0.5f)
                        .setDuration(300);
            } else {
                hintButton.setAlpha(hasfocus ? 1f : 0.5f);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // The chooser returns the Product as a Serializable extra named 'product'; a
                // cancelled pick keeps the previous choice.
                glucometerProduct = (Product) data.getSerializableExtra("product");
                com.bumptech.glide.Glide.with(RecordFragment.this)
                        .load(glucometerProduct.getImageUrl())
                        .into(glucometerButton);
            }

            return;
        }

        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                fastPenProduct = (Product) data.getSerializableExtra("product");
                com.bumptech.glide.Glide.with(RecordFragment.this)
                        .load(fastPenProduct.getImageUrl())
                        .into(fastInsulinButton);
            }

            return;
        }

        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                slowPenProduct = (Product) data.getSerializableExtra("product");
                com.bumptech.glide.Glide.with(RecordFragment.this)
                        .load(slowPenProduct.getImageUrl())
                        .into(slowInsulinButton);
            }

            return;
        }

        // Pass event to the takePictureDialog
        if (pendingPicker != null && pendingPicker.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        // CGM data returned by the scan app
        if (requestCode == 4) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            try {
                StringBuilder text = new StringBuilder();
                // Reads the whole content Uri returned by the scan app into one string, line by
                // line.
                try (BufferedReader br = new BufferedReader(new InputStreamReader(getContext().getContentResolver().openInputStream(data.getData())))) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        text.append(line);
                        text.append('\n');
                    }
                }

                // Delete the data that has been read
                getContext().getContentResolver().delete(data.getData(), null, null);

                // The text must be a JSON array of CgmRecord objects, and each date value is
                // passed to new Date(long) as epoch milliseconds.
                Gson gson = new Gson();
                // Gson returns null for an empty body, which makes the loop below throw. Any
                // failure here is caught below: nothing is sent and the error dialog is shown.
                CgmRecord[] recordsFromBridge = gson.fromJson(text.toString(), CgmRecord[].class);

                ArrayList<DiabRecordToCreate> records = new ArrayList<>();

                // Each reading becomes a record holding only date, glucose and the fixed product
                // id 85. Unlike the CSV path, no spacing or duplicate filter is applied here.
                for (CgmRecord recordFromBridge : recordsFromBridge) {
                    DiabRecordToCreate r = new DiabRecordToCreate();
                    r.setDate(new Date(recordFromBridge.getDate()));
                    r.setGlycemia((float) recordFromBridge.getGlucose());
                    r.setGlucoseProductId(85);
                    r.resetMemo();
                    records.add(r);
                }

                // An empty array sends nothing and shows no dialog.
                if (!records.isEmpty()) {
                    Log.d("RECORDS", records.toString());
                    new AddRecordsRequest(records, () -> onCgmSynced(),
                        (reason) -> DialogManager.obtainInstance().showError()
                    );
                }
            } catch (Exception e) {
                // Read, delete, parse and build errors all end here with the generic error dialog.
                DialogManager.obtainInstance().showError();
            }

            return;
        }

        // CSV file picked by the user
        if (requestCode == 5) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            Uri csvUri = data.getData();
            // A missing Uri or a detached context ends the import without any message.
            if(csvUri != null) {
                try {
                    if(getContext() != null) {
                        // Closing the CSVReader in the try-with-resources below also closes this
                        // reader and its stream.
                        final InputStream csvInputStream = getContext().getContentResolver().openInputStream(csvUri);
                        final Reader reader = new InputStreamReader(csvInputStream, StandardCharsets.UTF_8);
                        List<GlucoseReading> glucoseReadingList = new ArrayList<>();
                        try (final CSVReader csvReader = new CSVReader(reader)) {
                            // Skips the two lines before the data rows.
                            csvReader.skip(2);

                            String[] row;
                            while ((row = csvReader.readNext()) != null) {
                                // Column 2 holds the date and column 4 the glucose value. In this
                                // pattern, "M" accepts one or two digit months and "HH" is the 0–23
                                // hour field.
                                SimpleDateFormat format = new SimpleDateFormat("dd-M-yyyy HH:mm");
                                // Date column
                                String dateText = row[2];
                                // Glucose column
                                String glucoseText = row[4];

                                // Add only valid glucose value and ignore scan given without glucose data
                                if (!row[4].isEmpty()) {
                                    // A row with a bad date, a non-integer glucose or fewer than
                                    // five columns throws here. The outer catch only prints the
                                    // trace, so the whole file is dropped and nothing is sent.
                                    Date date = format.parse(dateText);
                                    GlucoseReading glucoseReading = new GlucoseReading(date, Integer.parseInt(glucoseText));
                                    glucoseReadingList.add(glucoseReading);
                                }
                            }
                        }

                        // Order by date ascended
                        Collections.sort(glucoseReadingList, (o1, o2) -> o1.getDate().compareTo(o2.getDate()));

                        // Keeps readings spaced more than five whole minutes after the last kept
                        // one, dropping any that isDuplicate rejects. The earliest reading only
                        // sets the baseline and is not sent. Example with times 10:00, 10:04,
                        // 10:06, 10:12: 10:00 is the baseline and 10:04 (4 min) is skipped. 10:06
                        // (6 min) is kept and becomes the baseline, and 10:12 (6 min) is kept.
                        GlucoseReading previousReading = null;

                        ArrayList<DiabRecordToCreate> records = new ArrayList<>();
                        for (GlucoseReading glucoseReading : glucoseReadingList) {
                            if (previousReading != null) {
                                // Only add records from more than 5 min
                                long diffMs = glucoseReading.getDate().getTime() - previousReading.getDate().getTime();
                                // Integer division truncates, so a gap of 5 min 59 s gives 5 and
                                // is skipped; the gap must reach six full minutes.
                                long diffMin = diffMs / 60 / 1000;
                                // A rejected duplicate does not move the baseline, so the next
                                // reading is still measured from the last kept one.
                                if (diffMin > 5 && !isDuplicate(glucoseReading.getDate(), AppState.getInstance().getProfiles())) {
                                    DiabRecordToCreate r = new DiabRecordToCreate();
                                    r.setDate(glucoseReading.getDate());
                                    r.setGlycemia((float) glucoseReading.getGlucose());
                                    r.setGlucoseProductId(85);
                                    r.resetMemo();
                                    records.add(r);
                                    previousReading = glucoseReading;
                                }
                            }
                            // Sets the baseline from the first reading only; after that, the
                            // baseline changes only when a reading is kept.
                            if (previousReading == null) {
                                previousReading = glucoseReading;
                            }
                        }

                        // Sync only when record have data & no duplicate
                        if (!records.isEmpty()) {
                            // All kept readings go in one request; success tracks the event and
                            // closes the dialog, and failure shows the error dialog.
                            new AddRecordsRequest(records, () -> onCsvSynced(),
                                    (reason) -> DialogManager.obtainInstance().showError()
                            );
                        }
                    }
                } catch (final Exception exception) {
                    exception.printStackTrace();
                }
            }

            return;
        }
    }

    /**
     * Builds one record from the form, converting glucose, carbs and weight into the units the
     * record stores, and sends it unless nothing qualifying was entered.
     */
    public void save() {
        // Create content
        DiabRecordToCreate record = new DiabRecordToCreate();

        record.resetMemo();
        record.setDate(selectedDate);

        // Glycemia
        if (glucoseInput.getFloatValue() != null) {
            Float glucose = glucoseInput.getFloatValue();
            if(AppState.getInstance().getPrimaryConfig().getProfile().getGlucoseUnit() == AppState.GlucoseUnit.millimolPerLiter) {
                // mmol/L input becomes a whole mg/dL value: 5.5 / 0.0555 ≈ 99.1, rounded to 99.
                // mg/dL input is stored as typed.
                glucose = (float) Math.round(glucose / 0.0555);
            }
            record.setGlycemia(glucose);

            // The meter id is attached only when a glucose value was entered.
            if (glucometerProduct != null) {
                record.setGlucoseProductId(glucometerProduct.getId());
            }
        }

        // Carbs
        if (carbsInput.getFloatValue() != null) {
            // Converts from the profile's carb unit to grams through CarbUnitConverter.
            record.setCarbs(CarbUnitConverter.toGrams(carbsInput.getFloatValue(), AppState.getInstance().getPrimaryConfig().getProfile().getCarbUnit()));
        }

        // Meal text is stored trimmed, and an empty field is left unset; a field holding only
        // spaces passes this check and stores an empty string.
        if(!mealDescriptionInput.getText().toString().isEmpty()) {
            record.setMealDescription(mealDescriptionInput.getText().toString().trim());
        }

        // Photos keep slot order with gaps removed; with none, the pictures field stays unset.
        ArrayList<String> pictures = new ArrayList<>();
        if(picture1Url != null) {
            pictures.add(picture1Url);
        }
        if(picture2Url != null) {
            pictures.add(picture2Url);
        }
        if(picture3Url != null) {
            pictures.add(picture3Url);
        }
        if(pictures.size() > 0) {
            record.setPictures(pictures);
        }

        // Fast insulin
        if (fastInsulinInput.getFloatValue() != null) {
            record.setFastInsulin(fastInsulinInput.getFloatValue());

            // The pen id is attached only when a fast pen is selected.
            if (fastPenProduct != null) {
                record.setFastInsulinProductId(fastPenProduct.getId());
            }

            if (fastPenProduct == null) {
                record.setFastInsulin(fastInsulinInput.getFloatValue());
                if (fastPenProduct != null) {
                    record.setFastInsulinProductId(fastPenProduct.getId());
                }
            }
        }

        // Slow insulin
        if (slowInsulinInput.getFloatValue() != null) {
            record.setSlowInsulin(slowInsulinInput.getFloatValue());

            // The pen id is attached only when a slow pen is selected.
            if (slowPenProduct != null) {
                record.setSlowInsulinProductId(slowPenProduct.getId());
            }
        }

        // Activity
        if (activityInput.getIntValue() != null) {
            // This form sets activity minutes only; steps stay unset.
            record.setActivityMinutes(activityInput.getIntValue());
        }

        // Weight and BMI
        if (weightInput.getFloatValue() != null && AppState.getInstance().getPrimaryConfig().getProfile() != null) {
            // Requires a profile, whose height feeds the BMI.
            float height = AppState.getInstance().getPrimaryConfig().getProfile().getHeight();

            // Weight
            float weightEntered = weightInput.getFloatValue();
            // Weight is stored in kilograms: a 'lbs' profile converts through ImperialConverter,
            // and any other unit keeps the number as entered.
            record.setWeight(
                    AppState.getInstance().getPrimaryConfig().getProfile().getWeightUnit().equals("lbs")?ImperialConverter.lbsToKg(weightEntered):weightEntered
            );

            // BMI
            if (record.getWeight() != null) {
                // BMI uses the profile height with the stored kilogram weight.
                record.setBmi(ImperialConverter.calculateBmi(height, record.getWeight()));
            }
        }

        // Send content
        if (!record.isComplete() && (
                record.getGlycemia() != null ||
                record.getFastInsulin() != null ||
                record.getSlowInsulin() != null ||
                record.getCarbs() != null ||
                record.getActivitySteps() != null ||
                record.getActivityMinutes() != null ||
                record.getWeight() != null ||
                record.getBmi() != null ||
                record.getPictures() != null
        )) {
            // Reached when isComplete() is false and at least one value, the BMI or a photo is
            // set; meal text alone does not qualify. The form is cleared only in the success
            // callback, so a failed send keeps the entries.
            new AddRecordsRequest(record, () -> { onSaveSuccess(); },
                (reason) -> DialogManager.obtainInstance().showError()
            );

        } else {
            // Shown when nothing qualifying was entered or when isComplete() returns true.
            String title = getString(R.string.oooooops);
            String message = getString(R.string.please_fill_at_least_one_data_to_save);

            DialogManager.obtainInstance().showMessage(title, message);
        }
    }

    /**
     * Called by both observers. Any notification clears the form and reloads defaults, so entries
     * typed but not saved are lost; only the profile observer also reconfigures the inputs.
     * Returns early while the fragment is detached.
     */
    public void update(Observable o, Object arg) {
        if (getActivity() == null) return;

        resetForm();

        // Profile
        if (o instanceof UserObserver) {
            // The profile observer passes the User as the argument.
            User user = (User) arg;

            // mg/dL allows whole numbers up to 999, and mmol/L allows decimals up to 45.5. A unit
            // matching neither leaves the input as it was.
            if (user.getProfile().getGlucoseUnit() == AppState.GlucoseUnit.milligramsPerDeciliter) {
                glucoseInput.setSuffix(" " + AppState.GlucoseUnit.milligramsPerDeciliter.toString());
                glucoseInput.setCanHaveDecimal(false);
                glucoseInput.setMaxValue(999f);

            } else if (user.getProfile().getGlucoseUnit() == AppState.GlucoseUnit.millimolPerLiter) {
                glucoseInput.setSuffix(" " + AppState.GlucoseUnit.millimolPerLiter.toString());
                glucoseInput.setCanHaveDecimal(true);
                glucoseInput.setMaxValue(45.5f);
            }


            // Grams accept whole numbers and the ex unit allows decimals; save() turns either into
            // grams.
            if (user.getProfile().getCarbUnit() == AppState.CarbUnit.grammes) {
                carbsInput.setSuffix(" " + getString(R.string.grams_suffix));
                carbsInput.setCanHaveDecimal(false);

            } else if (user.getProfile().getCarbUnit() == AppState.CarbUnit.ex) {
                carbsInput.setSuffix(" " + getString(R.string.ex_suffix));
                carbsInput.setCanHaveDecimal(true);
            }

            // Sets the suffix only; save() does the lbs-to-kg conversion.
            weightInput.setSuffix(" " + getString(user.getProfile().getWeightUnit().equals("lbs")?R.string.lbs:R.string.kg));

            // Both import containers follow the profile's enable flag, read from the primary
            // config rather than from the User argument.
            freenextContainer.setVisibility(AppState.getInstance().getPrimaryConfig().getProfile().isFreenextEnabled() ? View.VISIBLE : View.GONE);
            csvContainer.setVisibility(!AppState.getInstance().getPrimaryConfig().getProfile().isFreenextEnabled() ? View.GONE : View.VISIBLE);
        }
    }
}
