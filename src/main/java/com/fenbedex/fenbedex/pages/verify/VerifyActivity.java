/*
 * Lets the user enter a four-character code sent to an email address and checks it with the
 * server. On success it stores the returned token and restarts the app from the splash screen. The
 * email comes from the launching intent's "email" extra and is shown on screen. The EditText's
 * text is copied into four digit boxes, and the confirm button is wired to confirmListener only
 * while the text is exactly four characters long. A resend link opens a dialog; when confirmed, it
 * asks the server for a new code and reports either success or a generic error.
 */
package com.fenbedex.fenbedex.pages.verify;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.api.auth.CodeAuthRequest;
import com.fenbedex.fenbedex.api.auth.GenerateCodeRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.dialog.EmailDialog;
import com.fenbedex.fenbedex.dialog.OneActionDialog;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.manager.DialogManager;
import com.fenbedex.fenbedex.pages.splash.SplashScreenActivity;
import com.fenbedex.fenbedex.views.TextViewBtnAlpha;
import com.fenbedex.fenbedex.views.base.BaseActivity;

import kotlin.text.StringsKt;

public final class VerifyActivity extends BaseActivity {
    private EditText codeInput;
    /**
     * Built once as a field, so the text watcher can attach and detach the same instance as the
     * code length changes. It sends email and the current input to CodeAuthRequest; onCreate sets
     * email before any click can reach this handler.
     */
    private final View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            String emailAddress = VerifyActivity.this.email;
            EditText input = VerifyActivity.this.codeInput;
            new CodeAuthRequest(emailAddress, input.getText().toString(), new CodeAuthRequest.CodeAuthCallback() {
                @Override
                public void onCodeAuthenticated(String token) {
                    AppState.getInstance().setToken(VerifyActivity.this.getApplicationContext(), token);
                    VerifyActivity verifyActivity = VerifyActivity.this;
                    // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK
                    verifyActivity.startActivity(new Intent(verifyActivity, SplashScreenActivity.class).addFlags(268468224));
                    VerifyActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.nothing);
                }
            }, new WebservicesManager.ErrorListener() {
                @Override
                public void onError(String error) {
                    String title;
                    String message;
                    // The two known server error codes get their own messages under the same
                    // title. Any other error, including null, shows the generic error dialog and
                    // returns early, so showMessage is skipped.
                    if ("WRONG_CODE".equals(error)) {
                        title = VerifyActivity.this.getString(R.string.oooooops);
                        message = VerifyActivity.this.getString(R.string.your_code_seems_incorrect);
                    } else if ("CODE_EXPIRED".equals(error)) {
                        title = VerifyActivity.this.getString(R.string.oooooops);
                        message = VerifyActivity.this.getString(R.string.your_code_is_expired_please_generate_a_new_code_before_continue);
                    } else {
                        DialogManager.Companion.getInstance().showGenericError(null);
                        return;
                    }
                    DialogManager.Companion.getInstance().showMessage(title, message);
                }
            }).start();
        }
    };
    private String email;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_verify);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's back arrow is wired only when an action bar exists after
        // setSupportActionBar, and it behaves like the system back button.
        if (getSupportActionBar() != null) {
            ActionBar supportActionBar = getSupportActionBar();
            supportActionBar.setDisplayShowTitleEnabled(false);
            ActionBar supportActionBar2 = getSupportActionBar();
            supportActionBar2.setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    VerifyActivity.this.onBackPressed();
                }
            });
        }
        // Read once here and then used by both the confirm handler and the resend handler.
        this.email = getIntent().getStringExtra("email");
        final TextViewBtnAlpha confirmButton = (TextViewBtnAlpha) findViewById(R.id.tvConfirm);
        final TextView num1Tv = (TextView) findViewById(R.id.tvNum1);
        final TextView num2Tv = (TextView) findViewById(R.id.tvNum2);
        final TextView num3Tv = (TextView) findViewById(R.id.tvNum3);
        final TextView num4Tv = (TextView) findViewById(R.id.tvNum4);
        TextView emailTv = (TextView) findViewById(R.id.tvEmail);
        emailTv.setText(this.email);
        this.codeInput = (EditText) findViewById(R.id.etVerify);
        final EditText editText = this.codeInput;
        // Without the input field no watcher is added, so the confirm button is never wired to
        // confirmListener.
        if (editText != null) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // Spread the typed code over the four digit boxes
                    EditText input = VerifyActivity.this.codeInput;
                    String code = input.getText().toString();
                    // All four boxes are cleared first, so deleting characters empties the boxes
                    // past the new length. Example: the text "123" fills boxes one to three with
                    // 1, 2 and 3 and leaves box four empty; characters after the fourth are not
                    // shown.
                    num1Tv.setText("");
                    num2Tv.setText("");
                    num3Tv.setText("");
                    num4Tv.setText("");
                    if (code.length() >= 1) {
                        num1Tv.setText(String.valueOf(code.charAt(0)));
                    }
                    if (code.length() >= 2) {
                        num2Tv.setText(String.valueOf(code.charAt(1)));
                    }
                    if (code.length() >= 3) {
                        num3Tv.setText(String.valueOf(code.charAt(2)));
                    }
                    if (code.length() >= 4) {
                        num4Tv.setText(String.valueOf(code.charAt(3)));
                    }
                    // Uses the length of the changed text, which matches the input's text here.
                    // Exactly four characters enables the button with a blue background, white
                    // text (-1 is opaque white) and confirmListener. Any other length restores the
                    // gray look and removes the listener, so taps do nothing.
                    if (charSequence.length() == 4) {
                        confirmButton.setBackgroundResource(R.color.blue);
                        confirmButton.setTextColor(-1);
                        confirmButton.setOnClickListener(VerifyActivity.this.confirmListener);
                        return;
                    }
                    confirmButton.setBackgroundResource(R.drawable.white_top_bottom_gray);
                    confirmButton.setTextColor(VerifyActivity.this.getResources().getColor(R.color.gray, null));
                    confirmButton.setOnClickListener(null);
                }
            });
        }
        findViewById(R.id.tvReSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // trimIndent drops the blank first and last lines and the shared leading spaces,
                // which leaves the inbox prompt on one line and the quoted email on the next. The
                // first listener resends the code and the second goes back.
                new EmailDialog(VerifyActivity.this, StringsKt.trimIndent("\n                " + VerifyActivity.this.getString(R.string.please_check_your_inbox) + "\n                \"" + VerifyActivity.this.email + "\"\n                "), new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Reuses the email from the intent. Success shows an information dialog,
                        // and any failure goes to VerifyErrorCallback's generic error.
                        new GenerateCodeRequest(VerifyActivity.this.email, new GenerateCodeRequest.GenerateCodeCallback() {
                            @Override
                            public void onCodeSent() {
                                new OneActionDialog(VerifyActivity.this, VerifyActivity.this.getString(R.string.information), VerifyActivity.this.getString(R.string.a_new_email_has_just_been_sent_to_you), VerifyActivity.this.getString(R.string.ok), null).show();
                            }
                        }, new VerifyErrorCallback()).start();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        VerifyActivity.this.onBackPressed();
                    }
                }).show();
            }
        });
    }
}
