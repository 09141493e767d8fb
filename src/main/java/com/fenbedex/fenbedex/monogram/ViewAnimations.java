/*
 * Fades views in and out over a given duration, and shows or hides a panel together with its
 * dimming mask at a fixed 300 ms.
 */
package com.fenbedex.fenbedex.monogram;

import android.view.View;

public final class ViewAnimations {
  public static void fadeIn(View view, int duration) {
    // Alpha is reset to 0 first, so a fade-in always starts fully transparent even if the view was
    // partly visible.
    view.setAlpha(0f);
    view.setVisibility(View.VISIBLE);
    view.animate().alpha(1f).setDuration(duration);
  }

  public static void fadeOut(View view, int duration) {
    // The view is set to GONE only in the end action, so it stays visible for the whole fade.
    view.animate().alpha(0f).setDuration(duration).withEndAction(() -> view.setVisibility(View.GONE));
  }

  /** Shows a panel over a dimming mask. */
  public static void show(View panel, View mask) {
    fadeIn(mask, 300);
    fadeIn(panel, 300);
  }

  public static void hide(View panel, View mask) {
    fadeOut(panel, 300);
    fadeOut(mask, 300);
  }
}
