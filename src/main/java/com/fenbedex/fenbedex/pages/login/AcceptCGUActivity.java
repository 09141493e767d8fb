package com.fenbedex.fenbedex.pages.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.CheckBox;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.api.request.CheckPolicyRequest;
import com.fenbedex.fenbedex.manager.DialogManager;
import com.fenbedex.fenbedex.views.base.BaseActivity;

/**
 * First step of account setup (after NEED_ACCOUNT_SETUP): the terms are accepted and the
 * promotional opt-in is sent with CHECK_POLICY, then the profile form follows.
 */
public class AcceptCGUActivity extends BaseActivity {

    @Override
    protected void setupContent(Bundle bundle) {
        super.setupContent(bundle);
        setContentView(R.layout.activity_accept_cgu);
        CheckBox promo = findViewById(R.id.cbPromo);
        findViewById(R.id.tvTerms).setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.terms_of_use)))));
        findViewById(R.id.btnAccept).setOnClickListener(v -> new CheckPolicyRequest(promo.isChecked(),
                () -> startActivity(new Intent(this, CreateAccountPart1Activity.class)),
                error -> DialogManager.obtainInstance().showError()));
    }
}
