/*
 * Shows a fixed BMI information layout that closes with a fade when Back or its positive button is
 * pressed.
 */
package com.fenbedex.fenbedex.pages.main.dashboard.general;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.fenbedex.fenbedex.R;

public final class BmiInfoActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        finish();

        // Runs after finish so the closing screen fades out instead of using the default
        // transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bmi_info);

        // The button goes through onBackPressed, so both ways out share one finish-and-fade path.
        findViewById(R.id.btnPositive).setOnClickListener(view -> onBackPressed());
    }

}
