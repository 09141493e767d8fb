/*
 * Shows a five-step pump tutorial in a dialog, with its texts and pictures picked from the type
 * argument. onCreateDialog reads the type, binds every view field and only then calls showStepOne,
 * so no step method may run before it. Each step method rewrites the info text, the image and all
 * five dots, then rebinds the Previous and Next buttons to its neighbouring steps, so the current
 * step is known only through which listeners are attached. On step five the Next button reads OK
 * and closes the dialog.
 */
package com.fenbedex.fenbedex.pages.main.account.compatible;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenbedex.fenbedex.R;

public class PumpTutorialDialog extends DialogFragment {

    // 96 shows the Omnipod steps, any other type the Ypsomed steps
    private int type;

    private ImageView image;

    /**
     * One dot per step; the current step's dot gets circle_dark_blue and the other four get
     * circle_white.
     */
    private View mDot0, mDot1, mDot2, mDot3, mDot4;
    /**
     * mPreviousButton and mNextButton are the layout's btnNegative and btnPositive; their click
     * listeners are replaced on every step change.
     */
    private TextView mPreviousButton, mNextButton, mInfo;

    /**
     * Also the entry point from onCreateDialog, so it is the only step that makes the info text
     * and image visible, and the later steps rely on that. The Previous button is hidden here, so
     * any listener left on it from step two cannot be tapped.
     */
    private void showStepOne() {
        mInfo.setVisibility(View.VISIBLE);
        image.setVisibility(View.VISIBLE);
        // Type 96 picks omnipod_1 and libre4; any other type picks ypsomed_1 and
        // tutorial_ypsomed_t1.
        mInfo.setText((type == 96) ? R.string.omnipod_1 : R.string.ypsomed_1);
        image.setImageResource((type == 96) ? R.drawable.libre4 : R.drawable.tutorial_ypsomed_t1);
        mDot0.setBackgroundResource(R.drawable.circle_dark_blue);
        mDot1.setBackgroundResource(R.drawable.circle_white);
        mDot2.setBackgroundResource(R.drawable.circle_white);
        mDot3.setBackgroundResource(R.drawable.circle_white);
        mDot4.setBackgroundResource(R.drawable.circle_white);
        mNextButton.setText(R.string.next);
        mPreviousButton.setVisibility(View.GONE);
        // setOnClickListener replaces the old listener, so Next moves exactly one step forward
        // from the step shown.
        mNextButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        showStepTwo();
                    }
                });
    }

    /**
     * Reached from step one's Next or step three's Previous; it shows the Previous button again
     * because step one hid it.
     */
    private void showStepTwo() {
        mInfo.setText((type == 96) ? R.string.omnipod_2 : R.string.ypsomed_2);
        image.setImageResource((type == 96) ? R.drawable.omnipod2 : R.drawable.tutorial_ypsomed_t2);
        mDot0.setBackgroundResource(R.drawable.circle_white);
        mDot1.setBackgroundResource(R.drawable.circle_dark_blue);
        mDot2.setBackgroundResource(R.drawable.circle_white);
        mDot3.setBackgroundResource(R.drawable.circle_white);
        mDot4.setBackgroundResource(R.drawable.circle_white);
        mPreviousButton.setVisibility(View.VISIBLE);
        mNextButton.setText(R.string.next);
        mPreviousButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        showStepOne();
                    }
                });

        mNextButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        showStepThree();
                    }
                });
    }

    private void showStepThree() {
        mInfo.setText((type == 96) ? R.string.omnipod_3 : R.string.ypsomed_3);
        image.setImageResource((type == 96) ? R.drawable.omnipod3 : R.drawable.tutorial_ypsomed_t3);
        mDot0.setBackgroundResource(R.drawable.circle_white);
        mDot1.setBackgroundResource(R.drawable.circle_white);
        mDot2.setBackgroundResource(R.drawable.circle_dark_blue);
        mDot3.setBackgroundResource(R.drawable.circle_white);
        mDot4.setBackgroundResource(R.drawable.circle_white);
        mPreviousButton.setVisibility(View.VISIBLE);
        mPreviousButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        showStepTwo();
                    }
                });

        mNextButton.setText(R.string.next);
        mNextButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        showStepFour();
                    }
                });
    }

    private void showStepFour() {
        mInfo.setText((type == 96) ? R.string.omnipod_4 : R.string.ypsomed_4);
        image.setImageResource((type == 96) ? R.drawable.omnipod4 : R.drawable.tutorial_ypsomed_t4);
        mDot0.setBackgroundResource(R.drawable.circle_white);
        mDot1.setBackgroundResource(R.drawable.circle_white);
        mDot2.setBackgroundResource(R.drawable.circle_white);
        mDot3.setBackgroundResource(R.drawable.circle_dark_blue);
        mDot4.setBackgroundResource(R.drawable.circle_white);
        mPreviousButton.setVisibility(View.VISIBLE);
        mPreviousButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        showStepThree();
                    }
                });

        // Step five relabels this button OK, so stepping back from five to four must set the text
        // to next again.
        mNextButton.setText(R.string.next);
        mNextButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        showStepFive();
                    }
                });
    }

    /**
     * Last step: Next is relabelled OK and dismisses the dialog instead of advancing.
     */
    private void showStepFive() {
        mInfo.setText((type == 96) ? R.string.omnipod_5 : R.string.ypsomed_5);
        image.setImageResource((type == 96) ? R.drawable.omnipod5 : R.drawable.tutorial_ypsomed_t5);
        mDot0.setBackgroundResource(R.drawable.circle_white);
        mDot1.setBackgroundResource(R.drawable.circle_white);
        mDot2.setBackgroundResource(R.drawable.circle_white);
        mDot3.setBackgroundResource(R.drawable.circle_white);
        mDot4.setBackgroundResource(R.drawable.circle_dark_blue);
        mPreviousButton.setVisibility(View.VISIBLE);
        mPreviousButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        showStepFour();
                    }
                });

        mNextButton.setText(R.string.ok);
        mNextButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        // Closes this DialogFragment; nothing records the step, so a new
                        // onCreateDialog starts again at step one.
                        dismiss();
                    }
                });
    }

    /**
     * The type goes into the arguments so it survives the fragment being recreated.
     */
    public static PumpTutorialDialog newInstance(int type) {
        Bundle args = new Bundle();
        // The key "type" must match the one read in onCreateDialog.
        args.putInt("type", type);
        PumpTutorialDialog dialog = new PumpTutorialDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Expects the fragment to come from newInstance: without arguments args is null, and if
        // the key is absent getInt returns 0, which selects the Ypsomed content.
        type = args.getInt("type");
        // Inflated without a parent because AlertDialog.Builder.setView attaches it to the dialog
        // later.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.activity_pump_tutorial, null);
        mInfo = (TextView) view.findViewById(R.id.tvInfo);
        image = (ImageView) view.findViewById(R.id.image);
        mDot0 = view.findViewById(R.id.vDot0);
        mDot1 = view.findViewById(R.id.vDot1);
        mDot2 = view.findViewById(R.id.vDot2);
        mDot3 = view.findViewById(R.id.vDot3);
        mDot4 = view.findViewById(R.id.vDot4);
        mPreviousButton = (TextView) view.findViewById(R.id.btnNegative);
        mNextButton = (TextView) view.findViewById(R.id.btnPositive);
        // Empty listeners swallow taps on these areas
        view.findViewById(R.id.vTop).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {

                    }
                });
        view.findViewById(R.id.vTop2).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {

                    }
                });

        // Runs after every field is bound, since the step methods use all of them.
        showStepOne();

        // setCancelable(true) lets the back button close the dialog at any step, not only through
        // OK on step five.
        Dialog dialog = new AlertDialog.Builder(getContext()).setCancelable(true).setView(view).create();
        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }
}
