/*
 * Base activity that builds its content only on a fresh launch. onCreate calls the setupContent
 * hook, which subclasses override, but on a restore from saved state it starts the splash screen
 * instead and skips setupContent.
 */
package com.fenbedex.fenbedex.views.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import com.fenbedex.fenbedex.pages.splash.SplashScreenActivity;

import kotlin.jvm.internal.Intrinsics;

@SuppressLint("Registered")
public class BaseActivity extends DeviceSyncActivity {
    protected String className;

    public BaseActivity() {
        String name = getClass().getName();
        Intrinsics.checkNotNullExpressionValue(name, "this.javaClass.name");
        this.className = name;
    }

    protected void setupContent(Bundle bundle) {
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (bundle != null) {
            // A restored instance restarts the app from the splash screen in a fresh task
            startActivity(new Intent(this, SplashScreenActivity.class).addFlags(268468224));
            overridePendingTransition(-1, -1);
            return;
        }
        // The hook receives null here, because onCreate reaches this line only when there is no
        // saved state.
        setupContent(null);
    }
}
