package com.fenbedex.fenbedex.pages.main.account.preferences;

import android.widget.CompoundButton;

import kotlin.jvm.internal.Ref;

/**
 * Copies every checked-state change of one switch into the field element of its flag.
 */
final class SwitchStateListener implements CompoundButton.OnCheckedChangeListener {

    final Ref.BooleanRef flag;

    SwitchStateListener(Ref.BooleanRef flag) {
        this.flag = flag;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        this.flag.element = b;
    }
}
