/*
 * Closes the tutorial dialog held in TutorialDialogFragment's static instance when its view is
 * tapped.
 */
package com.fenbedex.fenbedex.pages.main.account.compatible;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import kotlin.jvm.internal.Intrinsics;

final class DismissClickListener implements View.OnClickListener {
   public final void onClick(View it) {
      DialogFragment fragment = TutorialDialogFragment.getInstance();
      // Throws if setInstance was never called or was last given null, because nothing would be
      // left to dismiss.
      Intrinsics.checkNotNull(fragment);

      fragment.dismiss();
   }

   public static final DismissClickListener INSTANCE = new DismissClickListener();

   private DismissClickListener() {
   }
}
