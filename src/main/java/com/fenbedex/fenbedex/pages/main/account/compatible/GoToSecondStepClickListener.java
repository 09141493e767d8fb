/*
 * Jumps the pager straight to index 1, which in TutorialDialogFragment is the first step page
 * after the intro page.
 */
package com.fenbedex.fenbedex.pages.main.account.compatible;

import android.view.View;

import com.fenbedex.fenbedex.views.ViewPager;

final class GoToSecondStepClickListener implements View.OnClickListener {
   final ViewPager viewPager;

   public final void onClick(View it) {
      this.viewPager.setCurrentItem(1);
   }

   GoToSecondStepClickListener(ViewPager viewPager) {
      this.viewPager = viewPager;
   }
}
