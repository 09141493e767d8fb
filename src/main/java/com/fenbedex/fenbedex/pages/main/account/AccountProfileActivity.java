/*
 * Shows and edits the signed-in user's profile: photo, names, birthdate, gender, diabetes type,
 * pen link, glucose target range and unit, carb, weight and height units, height and year of
 * diagnosis. setupContent binds every view and click listener first and only then calls
 * populateProfile. populateProfile fills the fields from the stored profile and picks each toggle
 * pair by calling performClick, so those listeners must already be attached. Toggle choices live
 * only in the views' selected state, while birthdate, diabetesType, bodyMeasure and photoUrl are
 * kept in fields. The save button validates the names and the glucose range, packs everything into
 * an UpdateProfileRequest2 and goes back once it completes.
 */
package com.fenbedex.fenbedex.pages.main.account;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.app.AppUtils;
import com.fenbedex.fenbedex.common.DiabetesType;
import com.fenbedex.fenbedex.dialog.DatePickerDialog2;
import com.fenbedex.fenbedex.dialog.HeightPickerDialog;
import com.fenbedex.fenbedex.dialog.ObjectPickerDialog;
import com.fenbedex.fenbedex.dialog.TakePictureDialog;
import com.fenbedex.fenbedex.dialog.YearPickerDialog;
import com.fenbedex.fenbedex.manager.AnalyticsManager;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.manager.DialogManager;
import com.fenbedex.fenbedex.monogram.ImperialConverter;
import com.fenbedex.fenbedex.profile.UserProfile;
import com.fenbedex.fenbedex.api.request.UpdateProfileRequest2;
import com.fenbedex.fenbedex.views.MyEditText;
import com.fenbedex.fenbedex.views.base.BaseActivity;
import com.fenbedex.fenbedex.webservices.WebservicesManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccountProfileActivity extends BaseActivity {

    /**
     * Holds the last name: save sends its trimmed text as lastname, and populateProfile fills it
     * from getLastName.
     */
    private EditText nameEdit;
    private EditText firstnameEdit;
    /**
     * Optional field: save sends its trimmed text without any check, so an empty nickname is
     * accepted.
     */
    private EditText nicknameEdit;
    /**
     * Only displays the date; save reads the birthdate field, never this text.
     */
    private TextView birthdateButton;
    private TextView manButton;
    private TextView womanButton;
    /**
     * Its height is switched between 48dp and 96dp; the taller size leaves room for
     * diabetTypeOtherEdit below the type button.
     */
    private LinearLayout diabetTypeContainer;
    private TextView diabetTypeButton;
    /**
     * Save sends this text as diabetesTypeOther every time, whether or not a known type is chosen.
     */
    private EditText diabetTypeOtherEdit;
    /**
     * Save reads penYesButton's selected state as enablePenLink, and populateProfile selects this
     * pair from isRemindersEnabled.
     */
    private TextView penYesButton;
    private TextView penNoButton;
    /**
     * Both edits hold text in whichever glucose unit is currently selected; the unit buttons reset
     * their allowed range and decimal setting and convert their contents.
     */
    private MyEditText glucoseLowEdit;
    private MyEditText glucoseHighEdit;
    private TextView mgDlButton;
    private TextView mmolLButton;
    private TextView gramsButton;
    private TextView exButton;
    private TextView kgButton;
    private TextView lbsButton;
    /**
     * Its text is the year itself, so save can parse it with Integer.parseInt; it must hold only
     * digits by the time save runs.
     */
    private TextView yearDiagnosisButton;
    /**
     * Shows bodyMeasure either raw or as feet and inches, depending on the unit pair; the text is
     * never read back.
     */
    private TextView heightButton;
    private TextView cmButton;
    private TextView inchButton;

    private TextView saveButton;

    /**
     * Across every toggle pair the chosen button is selected and bold and the other is unselected
     * and regular; save reads only isSelected, so the typefaces affect display alone.
     */
    private Typeface regularTypeface;

    private Typeface boldTypeface;

    /**
     * Starts as the stored birthdate, is replaced by the date picker, and is passed back to that
     * picker as its initial date.
     */
    private Date birthdate;
    /**
     * Null means the free-text "other" case, which save sends as code -1.
     */
    private DiabetesType diabetesType;
    /**
     * Treated as centimetres: the cm display shows it raw and the inch display runs it through
     * cmToFeetInches. The height picker overwrites it.
     */
    private float bodyMeasure;

    /**
     * A new dialog is made on each photo-button tap and kept here so onActivityResult can hand it
     * the result; it stays null until the first tap.
     */
    private TakePictureDialog imagePicker;
    /**
     * Null until a picture is chosen, then the local file path; it is sent with the save request
     * and cleared to an empty string after a successful save.
     */
    private String photoUrl;
    private ImageView blurImage;
    private ImageView profileImage;
    private ImageView editPhotoButton;

    /**
     * Created lazily on the first height tap and reused afterwards through update().
     */
    private HeightPickerDialog heightDialog;

    /**
     * The unchecked warning comes from the raw MultiTransformation built in the picture listener.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void setupContent(Bundle savedState) {
        super.setupContent(savedState);

        // Logged each time setupContent runs, not each time the screen comes back to the front.
        AnalyticsManager.getInstance().trackEvent("profileScreen:show");

        setContentView(R.layout.activity_account_profile);

        // Both fonts must be loaded before any toggle listener runs, because populateProfile's
        // performClick calls use them at the end of this method.
        regularTypeface = ResourcesCompat.getFont(getApplicationContext(), R.font.raleway_regular);
        boldTypeface = ResourcesCompat.getFont(getApplicationContext(), R.font.raleway_semi_bold);

        blurImage = findViewById(R.id.imgProfileBlur);
        profileImage = findViewById(R.id.imgProfile);

        editPhotoButton = findViewById(R.id.btnEditProfilePicture);
        editPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagePicker = new TakePictureDialog(AccountProfileActivity.this, 600, new TakePictureDialog.PictureListener() {
                    @Override
                    public void onPictureSelected(String filePath) {
                        // The path is stored for the next save, while both image views update
                        // right away, so the new photo is visible before it is saved.
                        photoUrl = filePath;

                        // The background view gets a blurred, brightened copy and profileImage
                        // gets the plain image, the same pair of loads populateProfile makes for
                        // the stored picture URL.
                        MultiTransformation multi = new MultiTransformation<>(new jp.wasabeef.glide.transformations.BlurTransformation(40, 5),
                                new jp.wasabeef.glide.transformations.gpu.BrightnessFilterTransformation(0.2f));

                        Glide.with(AccountProfileActivity.this)
                                .load(filePath)
                                .apply(RequestOptions.bitmapTransform(multi))
                                .into(blurImage);

                        Glide.with(AccountProfileActivity.this)
                                .load(filePath)
                                .into(profileImage);
                    }
                });

                imagePicker.showBounce();
            }
        });

        nameEdit = findViewById(R.id.editName);
        firstnameEdit = findViewById(R.id.editFirstname);
        nicknameEdit = findViewById(R.id.editNickname);

        birthdateButton = findViewById(R.id.btnBirthdate);
        birthdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = getString(R.string.date_of_birth);
                String message = getString(R.string.please_select_your_current_birthdate);
                String okText = getString(R.string.ok);
                String cancelText = getString(R.string.cancel);

                // The dialog opens on the current birthdate; cancel closes it and changes nothing.
                DatePickerDialog2 dialog = new DatePickerDialog2(AccountProfileActivity.this,
                        birthdate,
                        title,
                        message,
                        okText, new DatePickerDialog2.DateSelectListener() {
                    @Override
                    public void onDateSelected(Date date) {
                        birthdate = date;
                        // Two-digit day and month followed by the four-digit year, the same
                        // pattern populateProfile uses, so the text looks the same however the
                        // date was set.
                        birthdateButton.setText(new SimpleDateFormat("dd/MM/yyyy").format(birthdate));
                    }
                },
                        cancelText, view1 -> {});

                dialog.showBounce();
            }
        });

        manButton = findViewById(R.id.btnMan);
        // The listener refers to womanButton, which is assigned a few lines later; this only works
        // because it runs on a click, after setupContent has finished.
        manButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                manButton.setSelected(true);
                manButton.setTypeface(boldTypeface);
                womanButton.setSelected(false);
                womanButton.setTypeface(regularTypeface);
            }
        });

        womanButton = findViewById(R.id.btnWoman);
        womanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                manButton.setSelected(false);
                manButton.setTypeface(regularTypeface);
                womanButton.setSelected(true);
                womanButton.setTypeface(boldTypeface);
            }
        });

        diabetTypeContainer = findViewById(R.id.diabetTypeContainer);
        diabetTypeButton = findViewById(R.id.btnDiabetType);
        diabetTypeButton.setOnClickListener(new View.OnClickListener() {

            // Grows the container to show the free-text field when no known type is picked
            private void updateDiabetType(String other, Object object) {
                // The picker returns one of the diabetesTypes entries as a plain Object, so it is
                // cast back here.
                DiabetesType databased = (DiabetesType)object;

                // The picked code is looked up again in the stored records. A hit shows that
                // record's label and shrinks the container to 48dp. A miss shows the "other" text
                // and grows it to 96dp; this is the case for the appended entry with code -1,
                // unless the records hold that code.
                diabetesType = AppUtils.findDiabetesType(databased.getCode(),
                        AppState.getInstance().getRecords());

                if (diabetesType != null) {
                    diabetTypeButton.setText(diabetesType.getLabelResId());

                    int paddingHeight = AppUtils.dpToPx(48f, getApplicationContext());
                    AppUtils.animateHeight(diabetTypeContainer, paddingHeight, 300);
                }
                else {
                    diabetTypeButton.setText(other);

                    int paddingHeight = AppUtils.dpToPx(96f, getApplicationContext());
                    AppUtils.animateHeight(diabetTypeContainer, paddingHeight, 300);
                }
            }

            @Override
            public void onClick(View view) {
                final String other = getString(R.string.other);
                final String title = getString(R.string.diabet_type);
                final String message = getString(R.string.please_select_your_diabet_type);
                final String positiveText = getString(R.string.ok);
                final String negativeText = getString(R.string.cancel);

                // The "other" entry is rebuilt on every tap and exists only in this dialog's list,
                // never in AppState's records.
                DiabetesType otherType = new DiabetesType();
                otherType.setCode(-1);
                otherType.setName(other);

                // A copy is taken so that appending "other" leaves the shared records list
                // unchanged.
                ArrayList<DiabetesType> diabetesTypes = new ArrayList<>(AppState.getInstance().getRecords());
                diabetesTypes.add(otherType);

                int indexForSelected = 0;

                // The index is taken from the records list, whose order matches the copy minus its
                // last entry. For example, with three records and the second one chosen, the index
                // is 1. With no type chosen, the index is 3, the appended "other".
                if (diabetesType != null) {
                    indexForSelected = AppState.getInstance().getRecords().indexOf(AppUtils.findDiabetesType(diabetesType.getCode(),
                            AppState.getInstance().getRecords()));
                }
                else {
                    indexForSelected = diabetesTypes.size() - 1;
                }

                ObjectPickerDialog dialog = new ObjectPickerDialog(AccountProfileActivity.this,
                        diabetesTypes,
                        indexForSelected,
                        title,
                        message,
                        positiveText,
                        selected -> updateDiabetType(other, selected),
                        negativeText,
                        view1 -> {});

                dialog.showBounce();
            }
        });

        diabetTypeOtherEdit = findViewById(R.id.editDiabetTypeOther);

        penYesButton = findViewById(R.id.btnPenYes);
        penYesButton.setOnClickListener(this::onPenYesClicked);
        penNoButton = findViewById(R.id.btnPenNo);
        penNoButton.setOnClickListener(this::onPenNoClicked);

        glucoseLowEdit = findViewById(R.id.editGlucoseLow);
        glucoseHighEdit = findViewById(R.id.editGlucoseHigh);

        mgDlButton = findViewById(R.id.btnMgDl);
        mgDlButton.setOnClickListener(this::onMgDlClicked);
        mmolLButton = findViewById(R.id.btnMmolL);
        mmolLButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read before the selection changes, so tapping the unit that is already selected
                // does not convert the values a second time.
                boolean wasSelected = mmolLButton.isSelected();
                mgDlButton.setSelected(false);
                mgDlButton.setTypeface(regularTypeface);
                mmolLButton.setSelected(true);
                mmolLButton.setTypeface(boldTypeface);

                // Millimoles allow 0 to 55.5 with decimals, while onMgDlClicked sets whole numbers
                // from 1 to 999.
                glucoseLowEdit.setMinValue(0.0f);
                glucoseLowEdit.setMaxValue(55.5f);
                glucoseHighEdit.setMinValue(0.0f);
                glucoseHighEdit.setMaxValue(55.5f);

                glucoseLowEdit.setCanHaveDecimal(true);
                glucoseHighEdit.setCanHaveDecimal(true);

                // Commas become dots because Float.parseFloat accepts only a dot; empty text is
                // skipped, since parsing an empty string throws.
                if (!wasSelected && glucoseLowEdit.getText().toString().length() != 0) {
                    glucoseLowEdit.setValue(AppUtils.toMmolPerLiter(Float.parseFloat(glucoseLowEdit.getText().toString().replace(',', '.'))));
                }

                if (!wasSelected && glucoseHighEdit.getText().toString().length() != 0) {
                    glucoseHighEdit.setValue(AppUtils.toMmolPerLiter(Float.parseFloat(glucoseHighEdit.getText().toString().replace(',', '.'))));
                }
            }
        });

        gramsButton = findViewById(R.id.btnG);
        gramsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exButton.setSelected(false);
                exButton.setTypeface(regularTypeface);
                gramsButton.setSelected(true);
                gramsButton.setTypeface(boldTypeface);
            }
        });

        exButton = findViewById(R.id.btnEX);
        exButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gramsButton.setSelected(false);
                gramsButton.setTypeface(regularTypeface);
                exButton.setSelected(true);
                exButton.setTypeface(boldTypeface);
            }
        });

        kgButton = findViewById(R.id.btnKg);
        kgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lbsButton.setSelected(false);
                lbsButton.setTypeface(regularTypeface);
                kgButton.setSelected(true);
                kgButton.setTypeface(boldTypeface);
            }
        });

        lbsButton = findViewById(R.id.btnLbs);
        lbsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kgButton.setSelected(false);
                kgButton.setTypeface(regularTypeface);
                lbsButton.setSelected(true);
                lbsButton.setTypeface(boldTypeface);
            }
        });

        heightButton = findViewById(R.id.tvHeight);
        // The listener reads cmButton, which is assigned further down; it is only ever reached on
        // a click, after setup.
        heightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap builds the dialog with the unit string "cm" or "inch" and the
                // current bodyMeasure; later taps push the current unit and value into the same
                // dialog.
                if (heightDialog == null) {
                    heightDialog = new HeightPickerDialog(AccountProfileActivity.this,
                            cmButton.isSelected() ? "cm" : "inch",
                            bodyMeasure,
                            new HeightPickerDialog.HeightSelectListener() {
                        @Override
                        public void onHeightSelected(String measureName, float measureValue) {
                            // The label text comes from the dialog as given, while the number goes
                            // into bodyMeasure, which save sends.
                            heightButton.setText(measureName);
                            bodyMeasure = measureValue;
                        }
                    },
                            view1 -> {});
                } else {
                    heightDialog.update(cmButton.isSelected() ? "cm" : "inch", bodyMeasure);
                }

                heightDialog.showBounce();
            }
        });

        cmButton = findViewById(R.id.btnCm);
        cmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inchButton.setSelected(false);
                inchButton.setTypeface(regularTypeface);
                cmButton.setSelected(true);
                cmButton.setTypeface(boldTypeface);

                // Shows the raw float, so 175 appears as "175.0".
                heightButton.setText(String.valueOf(bodyMeasure));
            }
        });

        inchButton = findViewById(R.id.btnInch);
        inchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmButton.setSelected(false);
                cmButton.setTypeface(regularTypeface);
                inchButton.setSelected(true);
                inchButton.setTypeface(boldTypeface);

                // The display is converted, but bodyMeasure stays in centimetres.
                heightButton.setText(ImperialConverter.cmToFeetInches(bodyMeasure));
            }
        });

        glucoseLowEdit.setFocusChangeListener(new MyEditText.MyEditTextFocusListener() {
            @Override
            public void onFocusChange(View view, boolean getFocus){

                // Acts only when the field loses focus and both fields parse. A low above the high
                // is clamped down, so low 180 with high 120 becomes 120.
                if (!getFocus) {
                    if (glucoseLowEdit.getFloatValue() != null && glucoseHighEdit.getFloatValue() != null) {
                        if (glucoseLowEdit.getFloatValue() > glucoseHighEdit.getFloatValue())
                            glucoseLowEdit.setValue(glucoseHighEdit.getFloatValue());
                    }
                }
            }
        });

        glucoseHighEdit.setFocusChangeListener(new MyEditText.MyEditTextFocusListener() {
            @Override
            public void onFocusChange(View view, boolean getFocus){
                // Mirror of the low-field rule: a high below the low is raised to match it, so
                // high 60 with low 80 becomes 80.
                if (!getFocus) {
                    if (glucoseLowEdit.getFloatValue() != null && glucoseHighEdit.getFloatValue() != null) {
                        if (glucoseHighEdit.getFloatValue() < glucoseLowEdit.getFloatValue())
                            glucoseHighEdit.setValue(glucoseLowEdit.getFloatValue());
                    }
                }
            }
        });

        yearDiagnosisButton = findViewById(R.id.btnYearDiagnosis);
        yearDiagnosisButton.setOnClickListener(this::onYearDiagnosisClicked);

        saveButton = findViewById(R.id.btnSave);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and show only the first failure. Only spaces are removed
                // before the emptiness test, so a name of three spaces is rejected.
                if (TextUtils.isEmpty(nameEdit.getText().toString().replace(" ", ""))) {
                    String title = getString(R.string.oooooops);
                    String message = getString(R.string.you_have_to_fill_your_name);

                    DialogManager.obtainInstance().showMessage(title, message);
                }
                else if (TextUtils.isEmpty(firstnameEdit.getText().toString().replace(" ",""))) {
                    String title = getString(R.string.oooooops);
                    String message = getString(R.string.you_have_to_fill_your_firstname);

                    DialogManager.obtainInstance().showMessage(title, message);
                }
                else if (glucoseLowEdit.getFloatValue() == null || glucoseHighEdit.getFloatValue() == null) {
                    String title = getString(R.string.oooooops);
                    String message = getString(R.string.you_have_to_fill_your_target_range);

                    DialogManager.obtainInstance().showMessage(title, message);
                }
                else if (glucoseLowEdit.getFloatValue() > glucoseHighEdit.getFloatValue()) {
                    String title = getString(R.string.oooooops);
                    String message = getString(R.string.error_on_setting_target_range);

                    DialogManager.obtainInstance().showMessage(title, message);
                }
                else {
                    String lastname = nameEdit.getText().toString().trim();
                    String firstname = firstnameEdit.getText().toString().trim();
                    String nickname = nicknameEdit.getText().toString().trim();
                    boolean enablePenLink = penYesButton.isSelected();
                    // Each unit comes from one button's selected state, so whichever button is not
                    // tested is the fallback.
                    AppState.GlucoseUnit glucoseUnit = mgDlButton.isSelected() ? AppState.GlucoseUnit.milligramsPerDeciliter : AppState.GlucoseUnit.millimolPerLiter;
                    AppState.CarbUnit carbUnit = gramsButton.isSelected() ? AppState.CarbUnit.grammes : AppState.CarbUnit.ex;
                    // Requires digits in the year text, as set by populateProfile or the year
                    // picker.
                    int yearDiagnosis = Integer.parseInt(yearDiagnosisButton.getText().toString());
                    AppState.Gender gender = manButton.isSelected() ? AppState.Gender.MAN : AppState.Gender.WOMAN;
                    // The range is sent as strings in the current unit, with commas turned into
                    // dots.
                    String targetLow = glucoseLowEdit.getText().toString().replace(',', '.');
                    String targetHigh = glucoseHighEdit.getText().toString().replace(',', '.');

                    // Uses the same -1 code as the dialog's "other" entry when no known type is
                    // chosen.
                    int diabetesTypeCode = diabetesType == null ? -1 : diabetesType.getCode();
                    String diabetesTypeOther = diabetTypeOtherEdit.getText().toString();

                    // Falls back to cm and kg unless inch or lbs is selected.
                    String bodyRatioUnit = inchButton.isSelected() ? "inch" : "cm";
                    String weightUnit = lbsButton.isSelected() ? "lbs" : "kg";

                    // On success the event is tracked, photoUrl is cleared and the screen closes.
                    // On error the generic error dialog appears, the message is not used and the
                    // edits stay on screen.
                    new UpdateProfileRequest2(photoUrl, firstname, lastname, nickname, birthdate, enablePenLink, glucoseUnit, carbUnit, yearDiagnosis, gender, targetLow, targetHigh, diabetesTypeCode, diabetesTypeOther, bodyMeasure, bodyRatioUnit, weightUnit, new UpdateProfileRequest2.DoneCallback() {
                        @Override
                        public void onComplete() {
                            AnalyticsManager.getInstance().trackEvent("profileScreen:update:profile");

                            photoUrl = "";
                            onBackPressed();
                        }
                    }, new WebservicesManager.ErrorListener() {
                        @Override
                        public void onError(String message) {
                            DialogManager.obtainInstance().showError();
                        }
                    });
                }
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Must stay last: populateProfile's performClick calls rely on every listener above being
        // attached.
        this.populateProfile(AppState.getInstance().getUser().getProfile());
    }

    /**
     * Pen pair: only the selected state is read, as enablePenLink on save.
     */
    private void onPenYesClicked(View v) {
        penYesButton.setSelected(true);
        penYesButton.setTypeface(boldTypeface);
        penNoButton.setSelected(false);
        penNoButton.setTypeface(regularTypeface);
    }

    private void onPenNoClicked(View v) {
        penYesButton.setSelected(false);
        penYesButton.setTypeface(regularTypeface);
        penNoButton.setSelected(true);
        penNoButton.setTypeface(boldTypeface);
    }

    /**
     * Mirror of the mmol listener: it switches to whole numbers from 1 to 999 and converts
     * existing text only when mg/dL was not already selected.
     */
    private void onMgDlClicked(View v){
        boolean wasSelected = mgDlButton.isSelected();
        mgDlButton.setSelected(true);
        mgDlButton.setTypeface(boldTypeface);
        mmolLButton.setSelected(false);
        mmolLButton.setTypeface(regularTypeface);

        glucoseLowEdit.setMinValue(1.0f);
        glucoseLowEdit.setMaxValue(999.0f);
        glucoseHighEdit.setMinValue(1.0f);
        glucoseHighEdit.setMaxValue(999.0f);

        glucoseLowEdit.setCanHaveDecimal(false);
        glucoseHighEdit.setCanHaveDecimal(false);

        // Empty text is skipped so parseFloat never sees an empty string; a comma typed as a
        // decimal separator is turned into a dot first.
        if (!wasSelected && glucoseLowEdit.getText().toString().length() != 0) {
            glucoseLowEdit.setValue(AppUtils.toMgPerDeciliter(Float.parseFloat(glucoseLowEdit.getText().toString().replace(',', '.'))));
        }
        if (!wasSelected && glucoseHighEdit.getText().toString().length() != 0)
            glucoseHighEdit.setValue(AppUtils.toMgPerDeciliter(Float.parseFloat(glucoseHighEdit.getText().toString().replace(',', '.'))));
    }
    /**
     * The picker opens on the year already shown, or gets -1 when the text is empty or holds
     * anything but digits.
     */
    private void onYearDiagnosisClicked(View v){
        String title = getString(R.string.what_is_your_year_of_diagnosis);
        String hint = getString(R.string.enter_a_year);
        String okText = getString(R.string.ok);
        String cancelText = getString(R.string.cancel);
        int currentYear;

        String year = yearDiagnosisButton.getText().toString();

        if (!TextUtils.isEmpty(year) && TextUtils.isDigitsOnly(year)){
            currentYear = Integer.valueOf(year);
        }else{
            currentYear = -1;
        }

        YearPickerDialog dialog = new YearPickerDialog(this, currentYear, title, hint, okText,
                selectedYear -> setYearDiagnosis(selectedYear),
                cancelText, view1 -> {});

        dialog.showBounce();
    }

    /**
     * The picked year is stored only as button text, which save later parses.
     */
    private void setYearDiagnosis(String year){
        yearDiagnosisButton.setText(year);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker gets the result first and ends handling when it reports it consumed it;
        // otherwise, or before any photo tap, the result goes to the base class.
        if (imagePicker != null && imagePicker.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes straight into the views and fields, so it needs setupContent's bindings and listeners
     * in place first.
     */
    public void populateProfile(UserProfile userProfile) {
        MultiTransformation multi = new MultiTransformation<>(new jp.wasabeef.glide.transformations.BlurTransformation(40, 5),
                new jp.wasabeef.glide.transformations.gpu.BrightnessFilterTransformation(0.2f));

        Glide.with(this)
                .load(userProfile.getPictureURL())
                .apply(RequestOptions.bitmapTransform(multi))
                .into(blurImage);

        Glide.with(this)
                .load(userProfile.getPictureURL())
                .into(profileImage);

        nameEdit.setText(userProfile.getLastName());
        firstnameEdit.setText(userProfile.getFirstName());
        nicknameEdit.setText(userProfile.getNickname());

        // Both the field and the shown text are set, so the date picker's first open starts from
        // the stored date.
        birthdate = userProfile.getBirthDate();
        birthdateButton.setText(new SimpleDateFormat("dd/MM/yyyy").format(birthdate));

        // performClick runs the listeners, which set both the selection and the typefaces in one
        // step.
        if (userProfile.getGender() == AppState.Gender.MAN) {
            manButton.performClick();
        }
        else {
            womanButton.performClick();
        }

        // A known type shows its label and sets the container to 48dp at once, without animation.
        // An unknown one shows "other" with its stored description and leaves the layout's own
        // height.
        diabetesType = AppUtils.findDiabetesType(userProfile.getDiabetesType(), AppState.getInstance().getRecords());

        if (diabetesType != null) {
            diabetTypeButton.setText(diabetesType.getLabelResId());

            int paddingHeight = AppUtils.dpToPx(48f, getApplicationContext());
            diabetTypeContainer.getLayoutParams().height = paddingHeight;
        }
        else {
            String other = getString(R.string.other);
            diabetTypeButton.setText(other);

            diabetTypeOtherEdit.setText(userProfile.getDiabeteTypeOtherDescription());
        }

        if (userProfile.isRemindersEnabled()) {
            penYesButton.performClick();
        }
        else {
            penNoButton.performClick();
        }

        // The unit is clicked before the values are set: on first load the fields are empty, so
        // the click converts nothing. Then the stored values overwrite the text, which therefore
        // stays in the stored unit.
        if (userProfile.getBloodGlucoseUnit() == AppState.GlucoseUnit.milligramsPerDeciliter) {
            mgDlButton.performClick();
        }
        else {
            mmolLButton.performClick();
        }
        float glucoseLow = userProfile.getBodyStats().getLow();
        float glucoseHigh = userProfile.getBodyStats().getHigh();
        // In mg/dL the float is cut to an int, so 99.6 shows as "99" and 70.0 as "70"; in mmol/L
        // the float string keeps its decimals, such as "3.9".
        if (userProfile.getBloodGlucoseUnit() == AppState.GlucoseUnit.milligramsPerDeciliter) {
            glucoseLowEdit.setText(""+(int)glucoseLow);
            glucoseHighEdit.setText(""+(int)glucoseHigh);
        } else {
            glucoseLowEdit.setText(""+glucoseLow);
            glucoseHighEdit.setText(""+glucoseHigh);
        }
        // Only an exact "kg" selects kilograms; any other value, null included, selects pounds.
        if (TextUtils.equals(userProfile.getWeightUnit(), "kg"))
            kgButton.performClick();
        else
            lbsButton.performClick();

        // The profile's age value is written as the diagnosis year; the same text is written again
        // at the end of this method.
        yearDiagnosisButton.setText("" + userProfile.getAge());



        // Needs a non-null height unit; anything other than exactly "cm" is shown in feet and
        // inches.
        boolean isCm = userProfile.getHeightUnit().equals("cm");

        bodyMeasure = userProfile.getHeight();
        heightButton.setText(isCm ? String.valueOf(bodyMeasure) : ImperialConverter.cmToFeetInches(bodyMeasure));

        // The click also rewrites the height text, with the same result as the line above.
        if (isCm) {
            cmButton.performClick();
        }
        else {
            inchButton.performClick();
        }

        // Grams only for CarbUnit.grammes; every other value selects ex.
        if (userProfile.getCarbsUnit() == AppState.CarbUnit.grammes){
            gramsButton.performClick();
        }else{
            exButton.performClick();
        }
        yearDiagnosisButton.setText(""+userProfile.getAge());
    }
}
