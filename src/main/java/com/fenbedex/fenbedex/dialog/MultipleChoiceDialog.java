/*
 * Shows a vertical list of action buttons built from Action objects. Each button takes its title,
 * a blue or red text colour for the DEFAULT or DESTRUCTIVE type, and its own click listener.
 * Tapping a button runs that listener and then closes the dialog. dismissFade and showBounce are
 * overridden, so this class and BaseDialog's button handling both slide the popup up from the
 * bottom and back down instead of fading or bouncing.
 */
package com.fenbedex.fenbedex.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.app.AppUtils;
import com.fenbedex.fenbedex.common.Action;

import java.util.ArrayList;

public final class MultipleChoiceDialog extends BaseDialog {

    public MultipleChoiceDialog(Context context, ArrayList<Action> actions) {
        super(context, R.style.Dialog);

        layoutResId = R.layout.dialog_multiple_choice;
        initViews(context);

        LinearLayout container = rootView.findViewById(R.id.container);
        Typeface tfBd = ResourcesCompat.getFont(context, R.font.raleway_regular);
        for (int i = 0, l = actions.size(); i < l; i++) {
            Action action = actions.get(i);
            String title = action.getTitle();
            Action.ActionType type = action.getType();
            View.OnClickListener listener = action.getListener();

            TextView button = new TextView(context);
            button.setText(title);
            // Other action types keep the TextView's default colour.
            if (type == Action.ActionType.DEFAULT) {
                button.setTextColor(context.getColor(R.color.blue));
            }
            else if (type == Action.ActionType.DESTRUCTIVE) {
                button.setTextColor(context.getColor(R.color.red));
            }
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            button.setTypeface(tfBd);
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(v -> {
                // The listener is called without a null check, so every Action is expected to
                // carry one.
                listener.onClick(v);
                dismissFade();
            });

            // Backgrounds round the list's outer corners: a lone button gets all corners,
            // otherwise the first gets the top, the last the bottom and the middle ones none.
            // Three actions give top, divider, none, divider, bottom.
            if (actions.size() == 1) {
                button.setBackgroundResource(R.drawable.background_action_all);
            }
            else if (i == 0) {
                button.setBackgroundResource(R.drawable.background_action_top);
            }
            else {
                // A 1 dp divider is added before every button except the first.
                View divider = new View(context);
                divider.setBackgroundColor(context.getColor(R.color.grayLighter));
                container.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1, context)));
                button.setBackgroundResource(i == actions.size() - 1 ? R.drawable.background_action_bottom : R.drawable.background_action_none);
            }

            container.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(50, context)));
        }
    }

    @Override
    public void dismissFade() {
        super.dismissWithTransition(Transition.BOTTOM_DISAPPEAR);
    }

    @Override
    public void showBounce() {
        showWithEntrance(Entrance.BOTTOM_APPEAR);
    }
}
