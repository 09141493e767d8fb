/*
 * Supplies one shared click listener that does nothing, used as the time picker's cancel action so
 * cancelling leaves the label unchanged.
 */
package com.fenbedex.fenbedex.pages.main.account;

import android.view.View;

final class NoOpClickListener  implements View.OnClickListener {

    public static final NoOpClickListener INSTANCE;

    @Override
    public final void onClick(View it) {
    }

    static {
        NoOpClickListener instance = new NoOpClickListener();
        INSTANCE = instance;
    }
}
