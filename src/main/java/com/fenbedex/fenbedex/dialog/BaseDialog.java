/*
 * Provides the shared setup and the animated show and dismiss behaviour for the app's popup
 * dialogs. A subclass sets layoutResId and the positive and negative listeners, then calls
 * initViews. initViews inflates the layout, finds the background, popup and two button views by
 * id, and wires the buttons. Showing goes through showWithEntrance, which prepares popupView and
 * starts its animation from an OnShowListener. Closing goes through dismissWithTransition, which
 * hides the keyboard, animates popupView and calls dismiss when the animation ends. Button taps
 * run the caller's listener and then dismissFade, which a subclass may override to change the
 * exit.
 */
package com.fenbedex.fenbedex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;

import com.fenbedex.fenbedex.R;

public class BaseDialog extends Dialog {

    /**
     * Inflated layout root; subclasses look up their own widgets in it after initViews.
     */
    protected View rootView;
    /**
     * Every entrance and exit animation moves, scales or fades this view, so the layout must
     * contain R.id.popup.
     */
    protected View popupView;
    protected View backgroundView;

    /**
     * Must be set by the subclass before initViews, which inflates it.
     */
    protected int layoutResId;
    /**
     * initViews reads these once, so assigning them later does not change the buttons.
     */
    protected View.OnClickListener positiveListener;
    protected View.OnClickListener negativeListener;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public enum Transition {
        FADE, BOTTOM_DISAPPEAR
    }

    public enum Entrance {
        BOUNCE, BOTTOM_APPEAR
    }

    protected void initViews(Context context) {
        rootView = LayoutInflater.from(context).inflate(layoutResId, null);
        backgroundView = rootView.findViewById(R.id.background);
        popupView = rootView.findViewById(R.id.popup);

        View btnConfirm = rootView.findViewById(R.id.btnPositive);
        View btnDelete = rootView.findViewById(R.id.btnNegative);
        bindButton(btnConfirm, positiveListener);
        bindButton(btnDelete, negativeListener);

        setContentView(rootView);
        // Back presses and outside touches do not close the dialog, so it closes through the
        // buttons or an explicit dismiss.
        setCancelable(false);
    }

    /**
     * Close the dialog with Transition.FADE
     */
    public void dismissFade() {
        dismissWithTransition(Transition.FADE);
    }

    /**
     * Close the dialog with a {@link Transition}
     *
     * @param trans can be {@link Transition#FADE}, {@link Transition#BOTTOM_DISAPPEAR}
     */
    public void dismissWithTransition(final Transition trans) {
        // Hides the soft keyboard first so it does not stay on screen after an input field's
        // dialog closes.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getRootView().getWindowToken(), 0);

        // Any other value, including null, starts no animation and leaves the dialog open.
        if (trans == Transition.FADE) {
            popupView.animate()
                    .alpha(0f)
                    .setInterpolator(new LinearInterpolator())
                    .setDuration(200)
                    .withEndAction(this::dismiss);
        } else if (trans == Transition.BOTTOM_DISAPPEAR) {
            // Slides the popup down by its own height, then dismisses when the slide ends.
            popupView.animate()
                    .translationY(popupView.getHeight())
                    .setInterpolator(new AccelerateInterpolator())
                    .setDuration(200)
                    .withEndAction(this::dismissDialog);
        }
    }

    private void dismissDialog() {
        dismiss();
    }

    protected void bindButton(View button, final View.OnClickListener listener) {
        if (button != null) {
            // The listener is captured now, so initViews must run after the listener fields are
            // set. A later setOnClickListener on the same button replaces this wrapper.
            button.setOnClickListener(v -> onButtonClick(listener, v));
        }
    }

    private void onButtonClick(View.OnClickListener listener, View button) {
        if (listener != null) {
            listener.onClick(button);
        }
        // Dispatched virtually, so a subclass override such as a slide-down exit also applies to
        // button taps.
        dismissFade();
    }

    /**
     * Show with Entrance.BOUNCE.
     */
    public void showBounce() {
        showWithEntrance(Entrance.BOUNCE);
    }

    /**
     * Show the dialog with a {@link Entrance}
     *
     * @param entr {@link Entrance#BOUNCE}, {@link Entrance#BOTTOM_APPEAR}
     */
    public void showWithEntrance(final Entrance entr) {
        OnShowListener listener;
        if (entr == Entrance.BOUNCE) {
            // The start state is set before show, so the first drawn frame is already enlarged and
            // invisible.
            popupView.setScaleX(1.3f);
            popupView.setScaleY(1.3f);
            popupView.setAlpha(0);
            listener = dialogInterface -> onShowBounce(dialogInterface);
        } else if (entr == Entrance.BOTTOM_APPEAR) {
            listener = dialogInterface -> onShowSlideUp(dialogInterface);
        } else {
            return;
        }
        setOnShowListener(listener);
        show();
    }

    private void onShowBounce(DialogInterface dialogInterface) {
        // Fades in while shrinking from 1.3 to 0.95, then resetPopupScale settles at 1, giving a
        // bounce; each step lasts 200 ms.
        popupView.animate()
                .alpha(1f)
                .scaleX(0.95f)
                .scaleY(0.95f)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(200)
                .withEndAction(this::resetPopupScale);
    }

    private void onShowSlideUp(DialogInterface dialogInterface) {
        popupView.setTranslationY(popupView.getHeight());
        popupView.animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(200);
    }

    private void resetPopupScale() {
        popupView.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(200);
    }
}
