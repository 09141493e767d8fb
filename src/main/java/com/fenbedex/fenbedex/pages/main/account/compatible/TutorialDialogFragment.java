/*
 * Builds a dialog whose pager holds seven views inflated up front. onCreateDialog hands the page
 * list to both PageAdapter and PageChangeListener, attaches the indicator, and connects the bottom
 * buttons to this package's listener classes. The buttons move the pager, and each page change
 * decides which buttons show. A static instance slot, filled only through setInstance, is what
 * DismissClickListener closes.
 */
package com.fenbedex.fenbedex.pages.main.account.compatible;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.views.BlueViewPagerIndicator;
import com.fenbedex.fenbedex.views.ViewPager;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tutorial dialog built from an intro page followed by six step pages in a pager.
 */
public final class TutorialDialogFragment extends DialogFragment {

   public void onDestroyView() {
      super.onDestroyView();
      this.clearViewCache();
   }

   public Dialog onCreateDialog(Bundle savedInstanceState) {
      // The host layout and every page are inflated without a parent; the pages get one only when
      // PageAdapter adds them to the pager.
      View view = LayoutInflater.from(this.getContext()).inflate(R.layout.fragment_tutorial_steps, null);
      View freenext = LayoutInflater.from(this.getContext()).inflate(R.layout.fragment_tutorial_freenext, null);
      View step1 = LayoutInflater.from(this.getContext()).inflate(R.layout.fragment_tutorial_step1, null);
      View step2 = LayoutInflater.from(this.getContext()).inflate(R.layout.fragment_tutorial_step2, null);
      View step3 = LayoutInflater.from(this.getContext()).inflate(R.layout.fragment_tutorial_step3, null);
      View step4 = LayoutInflater.from(this.getContext()).inflate(R.layout.fragment_tutorial_step4, null);
      View step5 = LayoutInflater.from(this.getContext()).inflate(R.layout.fragment_tutorial_step5, null);
      View step6 = LayoutInflater.from(this.getContext()).inflate(R.layout.fragment_tutorial_step6, null);
      Context context = this.getContext();
      Intrinsics.checkNotNull(context);

      Dialog dialog = (new AlertDialog.Builder(context)).setCancelable(true).setView(view).create();
      Intrinsics.checkNotNullExpressionValue(dialog, "AlertDialog.Builder(cont…                .create()");
      Window dialogWindow = dialog.getWindow();
      Intrinsics.checkNotNull(dialogWindow);

      // Color 0 is fully transparent, so the window draws no background of its own.
      dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
      TextView btnDone = (TextView)view.findViewById(R.id.btnDone);
      TextView btnOK = (TextView)view.findViewById(R.id.btnOK);
      TextView btnPositive = (TextView)view.findViewById(R.id.btnPositive);
      TextView btnNegative = (TextView)view.findViewById(R.id.btnNegative);
      View pageIndicatorView = view.findViewById(R.id.pageIndicator);
      Intrinsics.checkNotNullExpressionValue(pageIndicatorView, "view.findViewById(R.id.pageIndicator)");
      BlueViewPagerIndicator pageIndicator = (BlueViewPagerIndicator)pageIndicatorView;
      View stepsPagerView = view.findViewById(R.id.stepsPager);
      Intrinsics.checkNotNullExpressionValue(stepsPagerView, "view.findViewById(R.id.stepsPager)");
      ViewPager viewPager = (ViewPager)stepsPagerView;
      Intrinsics.checkNotNullExpressionValue(btnOK, "btnOK");
      // The pager opens on page 0, so OK starts visible, matching what PageChangeListener sets for
      // position 0.
      btnOK.setVisibility(View.VISIBLE);
      // The order here is the page order: index 0 is the intro, index 1 is the first step that
      // btnOK jumps to, and index 6 is the last page, where Done appears.
      ArrayList<View> pages = new ArrayList<>();
      pages.add(freenext);
      pages.add(step1);
      pages.add(step2);
      pages.add(step3);
      pages.add(step4);
      pages.add(step5);
      pages.add(step6);
      // The same list backs the adapter and PageChangeListener, so the last index used for Done
      // equals the adapter's last page.
      viewPager.setAdapter(new PageAdapter(pages));
      viewPager.setOnPageChangeListener(new PageChangeListener(btnDone, pages, btnNegative, btnPositive, btnOK));
      pageIndicator.setViewPager(viewPager);
      pageIndicator.createIndicators();
      // Next and Previous move one page with bounds checks; OK jumps straight from the intro to
      // index 1.
      btnPositive.setOnClickListener(new NextClickListener(viewPager));
      btnNegative.setOnClickListener(new PreviousClickListener(viewPager));
      // Done closes this fragment, including one recreated by the system.
      btnDone.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            TutorialDialogFragment.this.dismissAllowingStateLoss();
         }
      });
      btnOK.setOnClickListener(new GoToSecondStepClickListener(viewPager));
      return dialog;
   }

   /**
    * Does nothing when viewCache is null.
    */
   public void clearViewCache() {
      if (this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   private HashMap viewCache;
   /**
    * Set only through setInstance; newInstance keeps no fragment here.
    */
   private static TutorialDialogFragment instance;
   public static final Factory Companion = new Factory((DefaultConstructorMarker)null);

   /**
    * Returns whatever setInstance last stored, or null if it was never called;
    * DismissClickListener depends on it being non-null.
    */
   public static final TutorialDialogFragment getInstance() {
      return instance;
   }

   public static final void setInstance(TutorialDialogFragment fragment) {
      instance = fragment;
   }

   public static final TutorialDialogFragment newInstance() {
      return Companion.newInstance();
   }

   /**
    * Serves a fixed list of views that are already inflated; each page key is the View itself,
    * which is why isViewFromObject compares by identity.
    */
   public final class PageAdapter extends PagerAdapter {
      private final ArrayList<View> pages;

      public boolean isViewFromObject(View view, Object object) {
         Intrinsics.checkNotNullParameter(view, "view");
         Intrinsics.checkNotNullParameter(object, "object");
         return object == view;
      }

      public int getCount() {
         return this.pages.size();
      }

      /**
       * Adds the stored View to the pager's container and returns that same View as the page key.
       * A page must have been removed by destroyItem before it can be added again, because a view
       * cannot have two parents.
       */
      public Object instantiateItem(ViewGroup container, int position) {
         Intrinsics.checkNotNullParameter(container, "container");
         container.addView((View)this.pages.get(position));
         Object page = this.pages.get(position);
         Intrinsics.checkNotNullExpressionValue(page, "pageview[position]");
         return page;
      }

      /**
       * Removes by position rather than by object; both refer to the same View because
       * instantiateItem returned it.
       */
      public void destroyItem(ViewGroup container, int position, Object object) {
         Intrinsics.checkNotNullParameter(container, "container");
         Intrinsics.checkNotNullParameter(object, "object");
         container.removeView((View)this.pages.get(position));
      }

      public PageAdapter(ArrayList<View> pageview) {
         super();
         Intrinsics.checkNotNullParameter(pageview, "pageview");
         this.pages = pageview;
      }
   }

   /**
    * Creates plain fragments and never touches the static instance.
    */
   public static final class Factory {
      public final TutorialDialogFragment newInstance() {
         return new TutorialDialogFragment();
      }

      private Factory() {
      }

      /**
       * Only delegates to the private constructor; the marker argument is ignored.
       */
      public Factory(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }
}
