/*
 * Lets the user edit or delete one existing logbook record passed in through the launching intent
 * under "record". setupContent wires every button and input, then fills the inputs from the
 * record, converting stored glucose, carbs and weight values into the units set in the user's
 * profile. Device buttons start ChooseBrandActivity for a result and picture buttons open a
 * TakePictureDialog; onActivityResult routes both kinds of result back into the product and
 * picture fields. Saving rebuilds a DiabRecordToCreate from the inputs, converts values back to
 * storage units and sends an UpdateRecordRequest; deleting sends a DeleteRecordRequest after a
 * confirmation dialog.
 */
package com.fenbedex.fenbedex.pages.main.dashboard.book;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.api.request.DeleteRecordRequest;
import com.fenbedex.fenbedex.api.request.UpdateRecordRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.dialog.DateTimePickerDialog;
import com.fenbedex.fenbedex.dialog.TakePictureDialog;
import com.fenbedex.fenbedex.e.h.Product;
import com.fenbedex.fenbedex.profile.User;
import com.fenbedex.fenbedex.manager.AnalyticsManager;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.manager.DialogManager;
import com.fenbedex.fenbedex.models.datas.DiabRecord;
import com.fenbedex.fenbedex.models.datas.DiabRecordToCreate;
import com.fenbedex.fenbedex.monogram.CarbUnitConverter;
import com.fenbedex.fenbedex.monogram.ImperialConverter;
import com.fenbedex.fenbedex.pages.synchronize.ChooseBrandActivity;
import com.fenbedex.fenbedex.views.EditTextWithSuffix;
import com.fenbedex.fenbedex.views.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the suffix-input listener only to fade the device button next to the glucose, fast
 * insulin and slow insulin inputs; the carbs, activity and weight inputs never register it.
 */
public class EditRecordActivity extends BaseActivity implements EditTextWithSuffix.EditTextWithSuffixListener
{
    /**
     * The record date that will be saved.
     */
    private Date recordDate;

    /**
     * The device button (to open a list of device).
     */
    private ImageView glucoseDeviceButton;
    /**
     * Pen buttons for fast and slow insulin; like the glucose button, each tap either clears the
     * chosen product or opens the brand picker.
     */
    private ImageView fastInsulinDeviceButton;
    private ImageView slowInsulinDeviceButton;
    /**
     * The picture button (to open the camera / image library).
     */
    private ImageView picture1Button;
    private ImageView picture2Button;
    private ImageView picture3Button;
    /**
     * Holds the most recently opened picture dialog so onActivityResult can forward camera or
     * library results to it; opening another picture slot replaces it.
     */
    private TakePictureDialog imagePicker;
    /**
     * The button to save the record.
     */
    private TextView saveButton;

    /**
     * Datas to display in the UI.
     */
    private TextView dateText;
    private EditTextWithSuffix glucoseEdit;
    private EditTextWithSuffix carbsEdit;
    private EditText mealDescription;
    private EditTextWithSuffix fastInsulinEdit;
    private EditTextWithSuffix slowInsulinEdit;
    private EditTextWithSuffix activityEdit;
    private EditTextWithSuffix weightEdit;

    /**
     * Datas of the record to save.
     */
    private Product glucoseProduct = null;
    /**
     * Picture URL per slot; null means the slot shows the add-picture placeholder, and only
     * non-null URLs are sent on save.
     */
    private String picture1Url = null;
    private String picture2Url = null;
    private String picture3Url = null;
    /**
     * Chosen pens; their ids are sent only when the matching insulin amount is filled in.
     */
    private Product fastInsulinProduct = null;
    private Product slowInsulinProduct = null;

    /**
     * The original record given as a parameter.
     */
    private DiabRecord record;

    /**
     * Wires all listeners first and reads the record at the end; this order works because the
     * listeners only read record and the other fields when tapped. The final block then fills
     * every input and the product and picture fields from the record.
     */
    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        setContentView(R.layout.activity_edit_record);

        // Set 'save' button
        saveButton = findViewById(R.id.btnSave);

        // dateText must be found here, before setRecordDate runs further down, because that method
        // writes into it.
        dateText = findViewById(R.id.btnDate);
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getString(R.string.date_picker);
                String desc = getString(R.string.select_the_date_of_your_record);
                String ok = getString(R.string.ok);
                String cancel = getString(R.string.cancel);

                // The picker opens on the current recordDate, and a chosen value goes through
                // setRecordDate so the stored date and the shown text change together; no cancel
                // listener is passed.
                DateTimePickerDialog dateTimePickerDialog =
                        new DateTimePickerDialog(EditRecordActivity.this, recordDate, title, desc, ok, new DateTimePickerDialog.DateTimeSelectListener() {
                    @Override
                    public void onDateTimeSelected(Date dateTime) {
                        setRecordDate(dateTime);
                    }
                }, cancel, null);

                dateTimePickerDialog.showBounce();
            }
        });

        glucoseDeviceButton = findViewById(R.id.btnDeviceGlucose);
        // With a glucometer chosen, a tap clears it and restores the add placeholder; otherwise
        // ChooseBrandActivity opens filtered to glucometers under request code 1, which
        // onActivityResult matches.
        glucoseDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If an image is already there, cancel this one
                if (glucoseProduct != null) {
                    glucoseProduct = null;
                    glucoseDeviceButton.setImageResource(R.drawable.ic_add_bgm_padding);
                } else {
                    // Open device picker
                    startActivityForResult(new Intent(EditRecordActivity.this, ChooseBrandActivity.class)
                            .putExtra("select_product_with_type", AppState.TherapyType.glucometer), 1);
                }
            }
        });

        glucoseEdit = findViewById(R.id.editGlucose);
        glucoseEdit.setListener(this);

        // This suffix is provisional; it is set again further down once the profile's carb unit is
        // known.
        carbsEdit = findViewById(R.id.editCarbs);
        carbsEdit.setSuffix(" " + getString(R.string.grams_suffix));

        mealDescription = findViewById(R.id.editMealDescription);

        picture1Button = findViewById(R.id.btnPicture1);
        picture1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If an image is already there, cancel this one
                if (picture1Url != null) {
                    picture1Url = null;
                    picture1Button.setImageResource(R.drawable.ic_24_add_a_picture_add_record_padding);
                } else {
                    // The dialog's result comes back through onActivityResult, which forwards
                    // request codes other than 1 to 3 to this instance; the chosen URL is kept for
                    // slot 1 and previewed on the button with Glide.
                    imagePicker = new TakePictureDialog(EditRecordActivity.this, 2000, new TakePictureDialog.PictureListener() {
                        @Override
                        public void onPictureSelected(String url) {
                            picture1Url = url;
                            Glide.with(getApplicationContext()).load(url).into(picture1Button);
                        }
                    });
                    imagePicker.showBounce();
                }
            }
        });

        picture2Button = findViewById(R.id.btnPicture2);
        picture2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If an image is already there, cancel this one
                if (picture2Url != null) {
                    picture2Url = null;
                    picture2Button.setImageResource(R.drawable.ic_24_add_a_picture_add_record_padding);
                } else {
                    // Same flow as slot 1, but the result is kept in picture2Url and previewed on
                    // the second button.
                    imagePicker = new TakePictureDialog(EditRecordActivity.this, 2000, new TakePictureDialog.PictureListener() {
                        @Override
                        public void onPictureSelected(String url) {
                            picture2Url = url;
                            Glide.with(getApplicationContext()).load(url).into(picture2Button);
                        }
                    });
                    imagePicker.showBounce();
                }
            }
        });

        picture3Button = findViewById(R.id.btnPicture3);
        picture3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If an image is already there, cancel this one
                if (picture3Url != null) {
                    picture3Url = null;
                    picture3Button.setImageResource(R.drawable.ic_24_add_a_picture_add_record_padding);
                } else {
                    // Same flow as slot 1, but the result is kept in picture3Url and previewed on
                    // the third button.
                    imagePicker = new TakePictureDialog(EditRecordActivity.this, 2000, new TakePictureDialog.PictureListener() {
                        @Override
                        public void onPictureSelected(String url) {
                            picture3Url = url;
                            Glide.with(getApplicationContext()).load(url).into(picture3Button);
                        }
                    });
                    imagePicker.showBounce();
                }
            }
        });

        fastInsulinDeviceButton = findViewById(R.id.btnDeviceInsulinFast);
        // Same toggle as the glucose button, but the picker is filtered to pens and uses request
        // code 2.
        fastInsulinDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If an image is already there, cancel this one
                if (fastInsulinProduct != null) {
                    fastInsulinProduct = null;
                    fastInsulinDeviceButton.setImageResource(R.drawable.ic_add_pen_padding);
                } else {
                    // Open device picker
                    startActivityForResult(new Intent(EditRecordActivity.this, ChooseBrandActivity.class)
                            .putExtra("select_product_with_type", AppState.TherapyType.pen), 2);
                }
            }
        });

        fastInsulinEdit = findViewById(R.id.editInsulinFast);
        fastInsulinEdit.setSuffix(" " + getString(R.string.units_suffix));
        // Decimals and a maximum are applied again in configureDecimalInputs at the end of
        // setupContent.
        fastInsulinEdit.setCanHaveDecimal(true);
        fastInsulinEdit.setListener(this);

        slowInsulinDeviceButton = findViewById(R.id.btnDeviceInsulinSlow);
        // Same toggle as the fast insulin button, but with request code 3 so the result fills
        // slowInsulinProduct.
        slowInsulinDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If an image is already there, cancel this one
                if (slowInsulinProduct != null) {
                    slowInsulinProduct = null;
                    slowInsulinDeviceButton.setImageResource(R.drawable.ic_add_pen_padding);
                } else {
                    // Open device picker
                    startActivityForResult(new Intent(EditRecordActivity.this, ChooseBrandActivity.class)
                            .putExtra("select_product_with_type", AppState.TherapyType.pen), 3);
                }
            }
        });

        slowInsulinEdit = findViewById(R.id.editInsulinSlow);
        slowInsulinEdit.setSuffix(" " + getString(R.string.units_suffix));
        slowInsulinEdit.setCanHaveDecimal(true);
        slowInsulinEdit.setListener(this);
        activityEdit = findViewById(R.id.editActivity);
        activityEdit.setSuffix(" " + getString(R.string.minutes_suffix));

        weightEdit = findViewById(R.id.editWeight);
        weightEdit.setCanHaveDecimal(true);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a fresh DiabRecordToCreate instead of changing the loaded record; the
                // server id tells the update which record to replace, and each field is set only
                // when its input has a value.
                final DiabRecordToCreate diabRecord = new DiabRecordToCreate();
                diabRecord.setRecordId(record.getServerId());
                diabRecord.setDate(recordDate);
                if (glucoseEdit.getFloatValue() != null) {
                    Float measurement = glucoseEdit.getFloatValue();
                    // Convert the glucose if need
                    if (AppState.getInstance().getPrimaryConfig().getProfile().getGlucoseUnit() == AppState.GlucoseUnit.millimolPerLiter) {
                        // mmol/L input is turned back into the stored mg/dL value by dividing by
                        // 0.0555 and rounding to a whole number: 5.5 gives 5.5 / 0.0555 = 99.1,
                        // stored as 99. mg/dL input is sent unchanged.
                        measurement = (float) Math.round((double) measurement / 0.0555);
                    }
                    diabRecord.setGlycemia(measurement);

                    // The glucometer id goes with the update only when a glucose value is present.
                    if (glucoseProduct != null) {
                        diabRecord.setGlucoseProductId(glucoseProduct.getId());
                    }
                }
                if (carbsEdit.getIntValue() != null) {
                    // The entered amount is in the profile's carb unit (grams or exchanges) and
                    // CarbUnitConverter turns it into the stored amount.
                    diabRecord.setCarbs(CarbUnitConverter.convertToStorage(
                            carbsEdit.getFloatValue(), AppState.getInstance().getPrimaryConfig().getProfile().getCarbUnit()));
                }
                // An empty description leaves the field null rather than sending an empty string.
                if (!mealDescription.getText().toString().isEmpty()) {
                    diabRecord.setMealDescription(mealDescription.getText().toString());
                }
                // Filled slots are packed in order 1, 2, 3 with empty ones skipped, so a picture
                // only in slot 3 becomes the first entry.
                ArrayList<String> pictures = new ArrayList<>();
                if (picture1Url != null) {
                    pictures.add(picture1Url);
                }
                if (picture2Url != null) {
                    pictures.add(picture2Url);
                }
                if (picture3Url != null) {
                    pictures.add(picture3Url);
                }
                // An empty list is left unset so getPictures stays null for the empty check below.
                if (pictures.size() > 0) {
                    diabRecord.setPictures(pictures);
                }
                if (fastInsulinEdit.getFloatValue() != null) {
                    // As with glucose, the pen id is attached only alongside an insulin amount.
                    diabRecord.setFastInsulin(fastInsulinEdit.getFloatValue());
                    if (fastInsulinProduct != null) {
                        diabRecord.setFastInsulinProductId(fastInsulinProduct.getId());
                    }
                }
                if (slowInsulinEdit.getFloatValue() != null) {
                    diabRecord.setSlowInsulin(slowInsulinEdit.getFloatValue());
                    if (slowInsulinProduct != null) {
                        diabRecord.setSlowInsulinProductId(slowInsulinProduct.getId());
                    }
                }
                if (activityEdit.getIntValue() != null) {
                    diabRecord.setActivityMinutes(activityEdit.getIntValue());

                }
                if (weightEdit.getFloatValue() != null) {
                    // Height comes from the profile, not from this screen, and is only used for
                    // BMI.
                    float height = AppState.getInstance().getPrimaryConfig().getProfile().getHeight();
                    float weight = weightEdit.getFloatValue();
                    // If the weight unit is in pounds, convert the value to kilograms
                    if (AppState.getInstance().getPrimaryConfig().getProfile().getWeightUnit().equals("lbs")) {
                        // Pounds are converted to kilograms before storing, and BMI is then
                        // computed from the stored kilogram value and the profile height.
                        weight = ImperialConverter.lbsToKg(weight);
                    }
                    diabRecord.setWeight(weight);
                    diabRecord.setBmi(ImperialConverter.calculateBmi(height, diabRecord.getWeight()));
                }

                // If no data, do not save the record
                if (diabRecord.isComplete() || (diabRecord.getGlycemia() == null && diabRecord.getFastInsulin() == null
                        && diabRecord.getSlowInsulin() == null && diabRecord.getCarbs() == null
                        && diabRecord.getActivityMinutes() == null && diabRecord.getWeight() == null
                        && diabRecord.getPictures() == null)) {
                    // Reached when isComplete() is true or when every data field listed above is
                    // null; the meal description is not in that list, so a description on its own
                    // still takes this branch and nothing is sent.
                    final String titlePopup = getString(R.string.oooooops);
                    final String completedMessage = getString(R.string.please_fill_at_least_one_data_to_save);
                    DialogManager.obtainInstance().showMessage(titlePopup, completedMessage);
                }
                else {
                    // On success the update is logged to analytics with the record id and the
                    // screen closes through onBackPressed; a JSONException while building the
                    // event is ignored so it cannot block the close.
                    UpdateRecordRequest updateRequest = new UpdateRecordRequest(diabRecord, new UpdateRecordRequest.UpdateCallback() {
                        @Override
                        public void onDone() {
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("id", diabRecord.getRecordId());
                                AnalyticsManager.Companion.getInstance().sendEvent("logbookScreen:update:record", obj);
                            } catch (JSONException ignored) {}
                            onBackPressed();
                        }
                    }, new WebservicesManager.ErrorListener() {
                        @Override
                        public void onError(String errorKey) {
                            // Any failure shows the generic error dialog and keeps the screen open
                            // with the user's edits.
                            DialogManager.obtainInstance().showError();
                        }
                    });
                    updateRequest.start3();
                }
            }
        });

        findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getString(R.string.confirmation);
                String desc = getString(R.string.are_you_sure_that_you_want_to_delete_this_record_and_all_the_data_associated_to_it);
                String ok = getString(R.string.delete);
                String cancel = getString(R.string.cancel);

                // The delete request is built only inside the confirm button's listener; the
                // cancel button gets no listener.
                DialogManager.obtainInstance().showTwoButtonDialog(title, desc, ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes by the server id of the loaded record, so unsaved edits on
                        // screen play no part.
                        DeleteRecordRequest deleteRecordRequest = new DeleteRecordRequest(record.getServerId(), new DeleteRecordRequest.DeleteRecordCallback() {
                            @Override
                            public void onComplete() {
                                try {
                                    JSONObject obj = new JSONObject();
                                    obj.put("id", record.getServerId());
                                    AnalyticsManager.Companion.getInstance().sendEvent("logbookScreen:del:record", obj);
                                } catch (JSONException ignored) {}
                                // Unlike a successful update, a completed delete ends the activity
                                // with finish() after logging the analytics event.
                                finish();
                            }
                        }, new WebservicesManager.ErrorListener() {
                            @Override
                            public void onError(String errorKey) {
                                DialogManager.obtainInstance().showError();
                            }
                        });
                        deleteRecordRequest.start3();
                    }
                }, cancel, null);
            }
        });

        findViewById(R.id.btnCalendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getString(R.string.date_picker);
                String desc = getString(R.string.select_the_date_of_your_record);
                String ok = getString(R.string.ok);
                String cancel = getString(R.string.cancel);

                DateTimePickerDialog dateTimePickerDialog =
                        new DateTimePickerDialog(EditRecordActivity.this, recordDate, title, desc, ok, new DateTimePickerDialog.DateTimeSelectListener() {
                            @Override
                            public void onDateTimeSelected(Date dateTime) {
                                setRecordDate(dateTime);
                            }
                        }, cancel, null);

                dateTimePickerDialog.showBounce();
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The activity needs a DiabRecord under "record"; every step below dereferences it.
        record = (DiabRecord) getIntent().getSerializableExtra("record");
        User profile = AppState.getInstance().getPrimaryConfig();

        // Set date
        setRecordDate(record.getDate());

        // Determine the glucose suffix and decimal status
        if (profile.getProfile().getGlucoseUnit() == AppState.GlucoseUnit.milligramsPerDeciliter) {
            // mg/dL values are entered as whole numbers and mmol/L values with decimals; with any
            // other unit neither branch runs and the input keeps its layout defaults.
            glucoseEdit.setSuffix(" " + AppState.GlucoseUnit.milligramsPerDeciliter.toString());
            glucoseEdit.setCanHaveDecimal(false);
        }
        else if (profile.getProfile().getGlucoseUnit() == AppState.GlucoseUnit.millimolPerLiter) {
            glucoseEdit.setSuffix(" " + AppState.GlucoseUnit.millimolPerLiter.toString());
            glucoseEdit.setCanHaveDecimal(true);
        }
        // Add glucose measurement
        if (record.getMeasurement() != null) {
            // The stored rate is in mg/dL; for mmol/L it is multiplied by 0.0555 and rounded to
            // one decimal: 99 gives 5.4945, times 10 is 54.945, rounded to 55, shown as 5.5.
            float glucose = record.getMeasurement().getRate();
            if (profile.getProfile().getGlucoseUnit() == AppState.GlucoseUnit.milligramsPerDeciliter) {
                glucoseEdit.setValue(glucose);
            }
            else if (profile.getProfile().getGlucoseUnit() == AppState.GlucoseUnit.millimolPerLiter) {
                glucoseEdit.setValue(Math.round(glucose * 0.0555 * 10d) / 10f);
            }
            // Restoring the product means a save without touching the device button keeps the same
            // glucometer.
            glucoseProduct = record.getMeasurement().getProduct();
            if (glucoseProduct != null) {
                Glide.with(getApplicationContext()).load(glucoseProduct.getPictureUrl()).into(glucoseDeviceButton);
            }
        }
        else {
            // A record without a measurement leaves the glucose input empty, so saving sends no
            // glycemia.
            glucoseEdit.setValue(null);
        }

        //Determine if the carbs should be in grams or in carbohydrates exchange
        if (profile.getProfile().getCarbUnit() == AppState.CarbUnit.grammes) {
            // Grams are whole numbers; any other carb unit uses the exchange suffix and allows
            // decimals.
            carbsEdit.setSuffix(" " + getString(R.string.grams_suffix));
            carbsEdit.setCanHaveDecimal(false);
        }
        else {
            carbsEdit.setSuffix(" " + getString(R.string.ex_suffix));
            carbsEdit.setCanHaveDecimal(true);
        }
        // Add carbs data
        if (record.getMeal() != null) {
            // The stored grams are converted into the profile's carb unit, the reverse of
            // convertToStorage on save.
            float carbsValue = CarbUnitConverter.convertFromStorage(record.getMeal().getGrams(), AppState.getInstance().getPrimaryConfig().getProfile().getCarbUnit());
            carbsEdit.setValue(carbsValue);
        }
        mealDescription.setText(record.getMealDescription() == null ? "" : record.getMealDescription());

        // Add insulin fast data
        if (record.getActivity() != null) {
            // The fast insulin input is filled from getActivity() and restores its pen product; a
            // missing value clears the input.
            fastInsulinEdit.setValue(record.getActivity().getUnits());
            fastInsulinProduct = record.getActivity().getProduct();
            if (fastInsulinProduct != null) {
                Glide.with(getApplicationContext()).load(fastInsulinProduct.getPictureUrl()).into(fastInsulinDeviceButton);
            }
        }
        else {
            fastInsulinEdit.setValue(null);
        }
        // Add insulin slow data
        if (record.getInsulin() != null) {
            // The slow insulin input is filled from getInsulin(), in the same way as fast insulin.
            slowInsulinEdit.setValue(record.getInsulin().getUnits());
            slowInsulinProduct = record.getInsulin().getProduct();
            if (slowInsulinProduct != null) {
                Glide.with(getApplicationContext()).load(slowInsulinProduct.getPictureUrl()).into(slowInsulinDeviceButton);
            }
        }
        else {
            slowInsulinEdit.setValue(null);
        }
        // Minutes are cast to float because setValue takes a float; a missing activity time clears
        // the input.
        activityEdit.setValue(record.getDataActivityTime() != null ? (float) record.getDataActivityTime().getMinutes() : null);

        // Add pictures if existing
        if (record.getItems() != null) {
            // Up to the first three items fill slots 1 to 3 by index; any further items are not
            // shown, and since only slot URLs are sent, they are left out of the next save.
            if (record.getItems().size() >= 3) {
                picture3Url = record.getItems().get(2).getPictureUrl();
                Glide.with(getApplicationContext()).load(picture3Url).into(picture3Button);
            }
            if (record.getItems().size() >= 2) {
                picture2Url = record.getItems().get(1).getPictureUrl();
                Glide.with(getApplicationContext()).load(picture2Url).into(picture2Button);
            }
            if (record.getItems().size() >= 1) {
                picture1Url = record.getItems().get(0).getPictureUrl();
                Glide.with(getApplicationContext()).load(picture1Url).into(picture1Button);
            }
        }

        // Add weight data
        weightEdit.setValue(record.getWeight());
        // The suffix follows the profile's weight unit string, "lbs" or otherwise kg.
        weightEdit.setSuffix(" " + getString(profile.getProfile().getWeightUnit().equals("lbs") ? R.string.lbs : R.string.kg));

        // Runs last, after all values are set, so its limits and decimal settings are the ones in
        // force for the insulin inputs.
        configureDecimalInputs();
    }

    /**
     * Method to set up the date selector and save the date that can be submitted when saving the event.
     * @param newDate    The date (or time) that must now be saved as the record time, and displayed in the header.
     */
    private void setRecordDate(Date newDate) {
        // Stored first so both the save button and the next picker use the new date.
        recordDate = newDate;

        // Date formatter (6h33)
        SimpleDateFormat dateFormatter = new SimpleDateFormat("EEEE d MMMM yyyy 'at' HH:mm");
        // The formatter uses the device's default locale, so weekday and month names are localized
        // while the quoted 'at' stays literal.
        String newDateTxt = dateFormatter.format(newDate);
        // Capitalize the first letter
        newDateTxt = newDateTxt.substring(0, 1).toUpperCase() + newDateTxt.substring(1);
        // The weekday comes first in the pattern, so uppercasing the first character capitalizes
        // it in locales whose day names are lowercase.
        dateText.setText(newDateTxt);
    }

    /**
     * Method to add non-standard features to the insulin text inputs (limits and allowing decimals).
     */
    private void configureDecimalInputs() {
        // Add limits to fast and slow inputs
        fastInsulinEdit.setMaxValue(200);
        // Both insulin inputs get the same cap of 200 units.
        slowInsulinEdit.setMaxValue(200);
        // Allow decimals on fast and slow inputs
        fastInsulinEdit.setCanHaveDecimal(true);
        slowInsulinEdit.setCanHaveDecimal(true);
    }

    /**
     * Matches the input by equals against the three inputs that registered this listener; any
     * other EditText leaves deviceToUpdate null and nothing changes. The device button is fully
     * opaque while its input is being edited and dimmed to half opacity otherwise, faded over 300
     * ms when shouldAnimate is true and set at once when it is false.
     */
    @Override
    public void onStateChanged(EditText editText, boolean isEditing, boolean shouldAnimate) {
        View deviceToUpdate = null;
        if (editText.equals(glucoseEdit)) {
            deviceToUpdate = glucoseDeviceButton;
        }
        else if (editText.equals(fastInsulinEdit)) {
            deviceToUpdate = fastInsulinDeviceButton;
        }
        else if (editText.equals(slowInsulinEdit)) {
            deviceToUpdate = slowInsulinDeviceButton;
        }

        if (deviceToUpdate != null) {
            if (shouldAnimate) {
                deviceToUpdate.animate().alpha(!isEditing ? 0.5f : 1f).setDuration(300);
            }
            else {
                deviceToUpdate.setAlpha(!isEditing ? 0.5f : 1f);
            }
        }
    }

    /**
     * Request codes 1, 2 and 3 come from the glucose, fast pen and slow pen buttons; a result
     * other than RESULT_OK keeps the previous choice. Any other code goes to the last picture
     * dialog, and if that dialog reports it handled the result the method returns without calling
     * super; otherwise super receives it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // If the intent was correctly done
            if (resultCode == RESULT_OK) {
                // With RESULT_OK the picker must have put a Product under "product"; its picture
                // replaces the add placeholder on the button.
                glucoseProduct = (Product) data.getSerializableExtra("product");
                Glide.with(getApplicationContext()).load(glucoseProduct.getPictureUrl()).into(glucoseDeviceButton);
            }
        }
        else if (requestCode == 2) {
            // If the intent was correctly done
            if (resultCode == RESULT_OK) {
                // Same handling for request code 2, filling the fast insulin pen.
                fastInsulinProduct = (Product) data.getSerializableExtra("product");
                Glide.with(getApplicationContext()).load(fastInsulinProduct.getPictureUrl()).into(fastInsulinDeviceButton);
            }
        }
        else if (requestCode == 3) {
            // If the intent was correctly done
            if (resultCode == RESULT_OK) {
                // Same handling for request code 3, filling the slow insulin pen.
                slowInsulinProduct = (Product) data.getSerializableExtra("product");
                Glide.with(getApplicationContext()).load(slowInsulinProduct.getPictureUrl()).into(slowInsulinDeviceButton);
            }
        }
        else if (imagePicker != null && imagePicker.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
