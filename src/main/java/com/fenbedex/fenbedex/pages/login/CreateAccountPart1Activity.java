/*
 * Collects a new user's last name, first name, nickname, birth date and gender, then opens the
 * diabetes step with these values as intent extras. The birth date comes from a date picker whose
 * OK callback stores it in a field and shows it on the button. The Next button blocks only on a
 * blank last name or first name. Gender is MAN when the man button is checked and WOMAN otherwise.
 */
package com.fenbedex.fenbedex.pages.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.dialog.DatePickerDialog2;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.manager.DialogManager;
import com.fenbedex.fenbedex.views.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Account setup, identity part: names, birth date and gender, handed to CreateAccountPart2Activity
 * as extras.
 */
public class CreateAccountPart1Activity extends BaseActivity {
    /**
     * Null until the picker's OK callback runs; it is also passed to the picker as its starting
     * date and is forwarded even if it is still null.
     */
    private Date birthdate;

    @Override
    protected void setupContent(Bundle bundle) {
        super.setupContent(bundle);
        setContentView(R.layout.activity_create_account_part1);
        EditText nameEdit = findViewById(R.id.editName);
        EditText firstnameEdit = findViewById(R.id.editFirstname);
        EditText nicknameEdit = findViewById(R.id.editNickname);
        RadioButton manButton = findViewById(R.id.btnMan);
        TextView birthdateButton = findViewById(R.id.btnBirthdate);
        birthdateButton.setOnClickListener(v -> new DatePickerDialog2(this, birthdate, getString(R.string.date_of_birth),
                getString(R.string.please_select_your_current_birthdate), getString(R.string.ok), date -> {
                    birthdate = date;
                    // The pattern shows a two-digit day, a two-digit month and a four-digit year
                    // separated by slashes, formatted with the device's default locale.
                    birthdateButton.setText(new SimpleDateFormat("dd/MM/yyyy").format(date));
                }, getString(R.string.cancel), view -> {}).showBounce());

        findViewById(R.id.btnNext).setOnClickListener(v -> {
            // Names are trimmed before the empty check, so a field holding only spaces counts as
            // missing. The last name is checked before the first name, so only one message shows
            // at a time.
            if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                DialogManager.obtainInstance().showMessage(getString(R.string.oooooops), getString(R.string.you_have_to_fill_your_name));
            } else if (TextUtils.isEmpty(firstnameEdit.getText().toString().trim())) {
                DialogManager.obtainInstance().showMessage(getString(R.string.oooooops), getString(R.string.you_have_to_fill_your_firstname));
            } else {
                // The extra keys must match the getStringExtra and getSerializableExtra calls in
                // CreateAccountPart2Activity. The nickname may be empty.
                startActivity(new Intent(this, CreateAccountPart2Activity.class)
                        .putExtra("lastname", nameEdit.getText().toString().trim())
                        .putExtra("firstname", firstnameEdit.getText().toString().trim())
                        .putExtra("nickname", nicknameEdit.getText().toString().trim())
                        .putExtra("birthdate", birthdate)
                        .putExtra("gender", manButton.isChecked() ? AppState.Gender.MAN : AppState.Gender.WOMAN));
            }
        });
    }
}
