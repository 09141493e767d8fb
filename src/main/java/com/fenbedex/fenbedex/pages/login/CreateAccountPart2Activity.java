/*
 * Completes the profile that the identity step started, then submits it. A picker offers the
 * diabetes types from AppState plus an extra "other" entry, and picking "other" reveals a
 * free-text field. Save checks the target range, then the diagnosis year and height, then the
 * type, and shows a message for the first gap it finds. Only when all are present does it read the
 * radio choices and send CreateProfileRequest. On success it clears the task and restarts at the
 * splash screen; on failure it shows the generic error dialog.
 */
package com.fenbedex.fenbedex.pages.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.api.request.CreateProfileRequest;
import com.fenbedex.fenbedex.common.DiabetesType;
import com.fenbedex.fenbedex.dialog.ObjectPickerDialog;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.manager.DialogManager;
import com.fenbedex.fenbedex.pages.splash.SplashScreenActivity;
import com.fenbedex.fenbedex.views.base.BaseActivity;

import java.util.ArrayList;
import java.util.Date;

/**
 * Account setup, diabetes part: type, pen, units, target range, year of diagnosis and height. Save
 * sends SET_PROFILE with the identity from CreateAccountPart1Activity and restarts at the splash.
 */
public class CreateAccountPart2Activity extends BaseActivity {
    /**
     * Null until a type is picked; Save shows a message instead of sending while it is null.
     */
    private DiabetesType diabetesType;

    @Override
    protected void setupContent(Bundle bundle) {
        super.setupContent(bundle);
        setContentView(R.layout.activity_create_account_part2);
        TextView diabetTypeButton = findViewById(R.id.btnDiabetType);
        EditText diabetTypeOtherEdit = findViewById(R.id.editDiabetTypeOther);
        diabetTypeButton.setOnClickListener(v -> {
            // "other" carries code -1, the code CreateProfileRequest replaces by the free text.
            DiabetesType otherType = new DiabetesType();
            otherType.setCode(-1);
            otherType.setName(getString(R.string.other));
            // The list is copied, so appending the "other" entry leaves AppState's list unchanged;
            // a fresh "other" entry is built on each tap.
            ArrayList<DiabetesType> diabetesTypes = new ArrayList<>(AppState.getInstance().getRecords());
            diabetesTypes.add(otherType);
            new ObjectPickerDialog(this, diabetesTypes, 0, getString(R.string.diabet_type), getString(R.string.please_select_your_diabet_type),
                    getString(R.string.ok), selected -> {
                        diabetesType = (DiabetesType) selected;
                        diabetTypeButton.setText(diabetesType.getLabelResId());
                        // The free-text field is shown only for the "other" code and is hidden
                        // again when a real type is picked afterwards.
                        diabetTypeOtherEdit.setVisibility(diabetesType.getCode() == -1 ? View.VISIBLE : View.GONE);
                    }, getString(R.string.cancel), view -> {}).showBounce();
        });
        EditText glucoseLowEdit = findViewById(R.id.editGlucoseLow);
        EditText glucoseHighEdit = findViewById(R.id.editGlucoseHigh);
        EditText yearDiagnosisEdit = findViewById(R.id.editYearDiagnosis);
        EditText heightEdit = findViewById(R.id.editHeight);

        findViewById(R.id.btnSave).setOnClickListener(v -> {
            // Unlike the previous step, these fields are not trimmed before the empty check.
            if (TextUtils.isEmpty(glucoseLowEdit.getText()) || TextUtils.isEmpty(glucoseHighEdit.getText())) {
                DialogManager.obtainInstance().showMessage(getString(R.string.oooooops), getString(R.string.you_have_to_fill_your_target_range));
            } else if (TextUtils.isEmpty(yearDiagnosisEdit.getText()) || TextUtils.isEmpty(heightEdit.getText())) {
                DialogManager.obtainInstance().showMessage(getString(R.string.oooooops), getString(R.string.please_fill_every_field));
            } else if (diabetesType == null) {
                DialogManager.obtainInstance().showMessage(getString(R.string.oooooops), getString(R.string.please_select_your_diabet_type));
            } else {
                // The identity values come from CreateAccountPart1Activity's extras; the birth
                // date may be null, and the date and gender are cast back from their Serializable
                // form.
                Intent identity = getIntent();
                // Each unit is a two-way choice read from a single radio button: mg/dL if btnMgDl
                // is checked, otherwise mmol/L; grammes if btnG is checked, otherwise ex; cm or
                // inch; kg or lbs. The target range is sent as the raw text, the year is parsed as
                // an int and the height as a float. NEW_TASK together with CLEAR_TASK removes the
                // setup screens, so pressing back cannot return to the forms.
                new CreateProfileRequest(null, identity.getStringExtra("firstname"), identity.getStringExtra("lastname"),
                        identity.getStringExtra("nickname"), (Date) identity.getSerializableExtra("birthdate"),
                        ((RadioButton) findViewById(R.id.btnPenYes)).isChecked(),
                        ((RadioButton) findViewById(R.id.btnMgDl)).isChecked() ? AppState.GlucoseUnit.milligramsPerDeciliter : AppState.GlucoseUnit.millimolPerLiter,
                        ((RadioButton) findViewById(R.id.btnG)).isChecked() ? AppState.CarbUnit.grammes : AppState.CarbUnit.ex,
                        Integer.parseInt(yearDiagnosisEdit.getText().toString()), (AppState.Gender) identity.getSerializableExtra("gender"),
                        glucoseLowEdit.getText().toString(), glucoseHighEdit.getText().toString(),
                        diabetesType == null ? -1 : diabetesType.getCode(), diabetTypeOtherEdit.getText().toString(),
                        Float.parseFloat(heightEdit.getText().toString()),
                        ((RadioButton) findViewById(R.id.btnCm)).isChecked() ? "cm" : "inch",
                        ((RadioButton) findViewById(R.id.btnKg)).isChecked() ? "kg" : "lbs",
                        () -> startActivity(new Intent(this, SplashScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)),
                        error -> DialogManager.obtainInstance().showError());
            }
        });
    }
}
