/*
 * Lets the user invite a doctor by email or by code. Submitting with both fields empty shows an
 * error message. Otherwise an InviteDoctorRequest is sent with both values and the device
 * language. Success shows a dialog whose OK button leaves the screen, and server errors are mapped
 * to messages by substring. Every view lookup on submit goes through getCachedView, which stores
 * each findViewById result in a lazily created map.
 */
package com.fenbedex.fenbedex.pages.main.account.conversations;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.api.request.InviteDoctorRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.manager.DialogManager;
import com.fenbedex.fenbedex.views.EditTextNoFocus;
import com.fenbedex.fenbedex.views.base.BaseActivity;

import java.util.HashMap;
import java.util.Locale;

public final class InviteDoctoreActivity extends BaseActivity {

    /**
     * HashMap cache for views
     */
    private HashMap mViews;

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        setContentView(R.layout.activity_invite_doctor);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView btn_submit = (TextView) getCachedView(R.id.inviteButton);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final EditTextNoFocus editEmail = (EditTextNoFocus) getCachedView(R.id.emailInput);
                // Either field alone is enough; with a code entered and the email blank, an empty
                // email string is still sent.
                if (editEmail.getText().length() == 0 && (( EditTextNoFocus) getCachedView(R.id.codeInput)).getText().length() == 0) {
                    DialogManager.Companion.getInstance().showMessage(getString(R.string.oooooops), getString(R.string.your_feed_is_empty_at_this_moment));
                } else {
                    // Values are sent as typed, with no trimming or format checks.
                    String doctorEmail = String.valueOf(editEmail.getText());
                    String doctorCode = String.valueOf(((EditTextNoFocus) getCachedView(R.id.codeInput)).getText());
                    // getLanguage gives the ISO language code, for example "fr" on a device set to
                    // French.
                    new InviteDoctorRequest(doctorEmail, doctorCode, Locale.getDefault().getLanguage(),
                            new InviteDoctorRequest.InviteDoctorCallback() {
                                @Override
                                public void onInvited() {
                                    DialogManager.Companion.getInstance().showDialog(getString(R.string.information),
                                            getString(R.string.pending_invitation),
                                            getString(R.string.ok), new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // OK returns to the previous screen, such as the
                                                    // conversation list, which reloads on resume.
                                                    onBackPressed();
                                                }
                                            });
                                }
                            }, new WebservicesManager.ErrorListener() {
                                @Override
                                public void onError(String param) {
                                    // The checks run in this order. Both input codes share the
                                    // wrong-email text, and any unrecognised error string is shown
                                    // to the user unchanged.
                                    if (param.contains("WRONG_INPUT") || param.contains("WRONG_MAIL")) {
                                        DialogManager.Companion.getInstance().showMessage(getString(R.string.oooooops), getString(R.string.wrong_email));
                                    } else if (param.contains("REQUEST_ALREADY_SENT")) {
                                        DialogManager.Companion.getInstance().showMessage(getString(R.string.oooooops), getString(R.string.invite_doctor_already_accept));
                                    } else {
                                        DialogManager.Companion.getInstance().showMessage(getString(R.string.oooooops), param);
                                    }
                                }
                            }).send();
                }
            }
        });
    }

    /**
     * Get view form cache if exist, create it otherwise.
     * Uses the view from the Activity layout
     */
    public View getCachedView(int viewId) {
        // The map is created on first use, and its keys are the boxed view ids.
        if (mViews == null) {
            mViews = new HashMap();
        }
        View view = (View) mViews.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            // A lookup that finds nothing is stored as null, so it is retried on the next call.
            mViews.put(viewId, view);
        }
        return view;
    }
}
