/*
 * Moves the pager forward one page per tap and stops at the last page.
 */
package com.fenbedex.fenbedex.pages.main.account.compatible;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import com.fenbedex.fenbedex.views.ViewPager;

import kotlin.jvm.internal.Intrinsics;

final class NextClickListener implements View.OnClickListener {
   final ViewPager viewPager;

   public final void onClick(View it) {
      int currentPage = this.viewPager.getCurrentItem();
      PagerAdapter adapter = this.viewPager.getAdapter();
      // Throws if no adapter has been set on the pager, since the page count comes from it.
      Intrinsics.checkNotNull(adapter);
      Intrinsics.checkNotNullExpressionValue(adapter, "viewPager.adapter!!");
      int numberOfPages = adapter.getCount();
      // With seven pages the last index is 6, so a tap on page 6 does nothing instead of asking
      // for a page 7.
      if (currentPage < numberOfPages - 1) {
         this.viewPager.setCurrentItem(this.viewPager.getCurrentItem() + 1);
      }

   }

   NextClickListener(ViewPager viewPager) {
      this.viewPager = viewPager;
   }
}
