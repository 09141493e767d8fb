/*
 * Walks the user through a five-step pump tutorial, each step setting the title text, illustration
 * and which of five dots is highlighted. The intent's "type" extra, defaulting to 0, picks between
 * the omnipod_ and ypsomed_ resources at every step. Steps are linked only through the button
 * listeners each show method installs: positive moves forward, negative moves back, and the fifth
 * step's positive button finishes. Tapping the background also finishes, with the exit transition
 * turned off.
 */
package com.fenbedex.fenbedex.pages.main.account.compatible;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenbedex.fenbedex.R;

public class PumpTutorialActivity extends AppCompatActivity {
    // product id 96 shows the Omnipod tutorial, any other id the Ypsomed one
    private int pumpType;
    private TextView titleText, negativeButton, positiveButton;
    private ImageView illustration;
    /**
     * One dot per step; each step method gives exactly one of them circle_dark_blue and the other
     * four circle_white.
     */
    private View firstDot, secondDot, thirdDot, fourthDot, fifthDot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no extra the value is 0, which is not 96, so the ypsomed_ resources are used.
        pumpType = getIntent().getIntExtra("type", 0);

        setContentView(R.layout.activity_pump_tutorial);
        titleText = findViewById(R.id.tvInfo);
        illustration = findViewById(R.id.image);
        firstDot = findViewById(R.id.vDot0);
        secondDot = findViewById(R.id.vDot1);
        thirdDot = findViewById(R.id.vDot2);
        fourthDot = findViewById(R.id.vDot3);
        fifthDot = findViewById(R.id.vDot4);
        negativeButton = findViewById(R.id.btnNegative);
        positiveButton = findViewById(R.id.btnPositive);

        // Closes the tutorial on a tap of the background view; overridePendingTransition(0, 0)
        // right after finish removes the exit animation.
        findViewById(R.id.background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PumpTutorialActivity.this.finish();
                PumpTutorialActivity.this.overridePendingTransition(0, 0);
            }
        });
        // Empty listeners make vTop and vTop2 clickable, so taps on them are consumed there and do
        // nothing.
        findViewById(R.id.vTop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.vTop2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        showStep1();
    }

    /**
     * Also makes the title and image visible, which the later steps rely on without setting it
     * again; the back button is hidden because there is no earlier step.
     */
    private void showStep1(){
        titleText.setVisibility(View.VISIBLE);
        illustration.setVisibility(View.VISIBLE);
        titleText.setText(pumpType == 96 ? R.string.omnipod_1 : R.string.ypsomed_1);
        illustration.setImageResource(pumpType == 96 ? R.drawable.libre4 : R.drawable.tutorial_ypsomed_t1);
        firstDot.setBackgroundResource(R.drawable.circle_dark_blue);
        secondDot.setBackgroundResource(R.drawable.circle_white);
        thirdDot.setBackgroundResource(R.drawable.circle_white);
        fourthDot.setBackgroundResource(R.drawable.circle_white);
        fifthDot.setBackgroundResource(R.drawable.circle_white);

        positiveButton.setText(R.string.next);
        negativeButton.setVisibility(View.GONE);
        // Each step replaces both button listeners, so only the current step's targets respond;
        // coming back here from step 2 restores the forward link to step 2.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStep2();
            }
        });
    }

    private void showStep2(){
        titleText.setText(pumpType == 96 ? R.string.omnipod_2 : R.string.ypsomed_2);
        illustration.setImageResource(pumpType == 96 ? R.drawable.omnipod2 : R.drawable.tutorial_ypsomed_t2);
        firstDot.setBackgroundResource(R.drawable.circle_white);
        secondDot.setBackgroundResource(R.drawable.circle_dark_blue);
        thirdDot.setBackgroundResource(R.drawable.circle_white);
        fourthDot.setBackgroundResource(R.drawable.circle_white);
        fifthDot.setBackgroundResource(R.drawable.circle_white);

        // Made visible again here because step 1 hides it.
        negativeButton.setVisibility(View.VISIBLE);
        positiveButton.setText(R.string.next);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStep1();
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStep3();
            }
        });
    }

    /**
     * Back returns to step 2 and Next goes to step 4, following the same one-step-each-way rule as
     * the other steps.
     */
    private void showStep3(){
        titleText.setText(pumpType == 96 ? R.string.omnipod_3 : R.string.ypsomed_3);
        illustration.setImageResource(pumpType == 96 ? R.drawable.omnipod3 : R.drawable.tutorial_ypsomed_t3);
        firstDot.setBackgroundResource(R.drawable.circle_white);
        secondDot.setBackgroundResource(R.drawable.circle_white);
        thirdDot.setBackgroundResource(R.drawable.circle_dark_blue);
        fourthDot.setBackgroundResource(R.drawable.circle_white);
        fifthDot.setBackgroundResource(R.drawable.circle_white);

        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStep2();
            }
        });
        positiveButton.setText(R.string.next);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStep4();
            }
        });
    }

    private void showStep4(){
        titleText.setText(pumpType == 96 ? R.string.omnipod_4 : R.string.ypsomed_4);
        illustration.setImageResource(pumpType == 96 ? R.drawable.omnipod4 : R.drawable.tutorial_ypsomed_t4);
        firstDot.setBackgroundResource(R.drawable.circle_white);
        secondDot.setBackgroundResource(R.drawable.circle_white);
        thirdDot.setBackgroundResource(R.drawable.circle_white);
        fourthDot.setBackgroundResource(R.drawable.circle_dark_blue);
        fifthDot.setBackgroundResource(R.drawable.circle_white);

        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStep3();
            }
        });
        positiveButton.setText(R.string.next);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStep5();
            }
        });
    }

    /**
     * The last step keeps the Next label, but its positive button finishes the activity instead of
     * advancing.
     */
    private void showStep5(){
        titleText.setText(pumpType == 96 ? R.string.omnipod_5 : R.string.ypsomed_5);
        illustration.setImageResource(pumpType == 96 ? R.drawable.omnipod5 : R.drawable.tutorial_ypsomed_t5);
        firstDot.setBackgroundResource(R.drawable.circle_white);
        secondDot.setBackgroundResource(R.drawable.circle_white);
        thirdDot.setBackgroundResource(R.drawable.circle_white);
        fourthDot.setBackgroundResource(R.drawable.circle_white);
        fifthDot.setBackgroundResource(R.drawable.circle_dark_blue);

        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStep4();
            }
        });
        positiveButton.setText(R.string.next);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PumpTutorialActivity.this.finish();
                PumpTutorialActivity.this.overridePendingTransition(0, 0);
            }
        });
    }
}
