/*
 * Switches the tutorial's four buttons each time the pager settles on a page, so the button bar
 * matches the position.
 */
package com.fenbedex.fenbedex.pages.main.account.compatible;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

final class PageChangeListener implements ViewPager.OnPageChangeListener {
   final TextView doneButton;
   /**
    * Only its size is read here, to find the last page index.
    */
   final ArrayList pages;
   final TextView negativeButton;
   final TextView positiveButton;
   final TextView okButton;

   /**
    * Scroll progress is ignored; only the final selection in onPageSelected changes the buttons.
    */
   public void onPageScrollStateChanged(int state) {
   }

   public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
   }

   /**
    * With seven pages, position 0 shows only okButton, positions 1 to 5 show negativeButton and
    * positiveButton, and position 6 shows doneButton next to those two.
    */
   public void onPageSelected(int position) {
      TextView button = this.doneButton;
      Intrinsics.checkNotNullExpressionValue(button, "btnDone");
      button.setVisibility(position == this.pages.size() - 1 ? View.VISIBLE : View.GONE);
      button = this.negativeButton;
      Intrinsics.checkNotNullExpressionValue(button, "btnNegative");
      button.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
      button = this.positiveButton;
      Intrinsics.checkNotNullExpressionValue(button, "btnPositive");
      button.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
      button = this.okButton;
      Intrinsics.checkNotNullExpressionValue(button, "btnOK");
      button.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
   }

   PageChangeListener(TextView doneButton, ArrayList pages, TextView negativeButton, TextView positiveButton, TextView okButton) {
      this.doneButton = doneButton;
      this.pages = pages;
      this.negativeButton = negativeButton;
      this.positiveButton = positiveButton;
      this.okButton = okButton;
   }
}
