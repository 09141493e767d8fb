package com.fenbedex.fenbedex.pages.main.account.preferences;

import android.widget.CompoundButton;

import i.z.d.p;

/**
 * Copies every checked-state change of one switch into the field d of its flag.
 */
final class SwitchStateListener implements CompoundButton.OnCheckedChangeListener {

    final p flag;

    SwitchStateListener(p flag) {
        this.flag = flag;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        this.flag.d = b;
    }
}
