/*
 * Moves the pager back one page per tap and stays put on the first page.
 */
package com.fenbedex.fenbedex.pages.main.account.compatible;

import android.view.View;

import com.fenbedex.fenbedex.views.ViewPager;

final class PreviousClickListener implements View.OnClickListener {
   final ViewPager viewPager;

   public final void onClick(View it) {
      int currentPage = this.viewPager.getCurrentItem();
      // The guard keeps index 0 from becoming -1.
      if (currentPage > 0) {
         this.viewPager.setCurrentItem(this.viewPager.getCurrentItem() - 1);
      }

   }

   PreviousClickListener(ViewPager viewPager) {
      this.viewPager = viewPager;
   }
}
