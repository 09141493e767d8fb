/*
 * Multi-select dialog over every ClubType value. It builds one toggleable row per value,
 * preselects those found in currentCategories, and keeps selectedCategories in step with the rows'
 * selected state. The positive button refuses an empty selection with a message through
 * DialogManager. Otherwise it passes the list to CategoriesListener and dismisses. The negative
 * button's click is wired through BaseDialog via negativeListener.
 */
package com.fenbedex.fenbedex.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.app.AppUtils;
import com.fenbedex.fenbedex.manager.DialogManager;
import com.fenbedex.fenbedex.manager.AppState.ClubType;

import java.util.ArrayList;

public final class SelectClubCategoriesDialog extends BaseDialog {
    public interface CategoriesListener {
        void onCategoriesSelected(ArrayList<ClubType> categories);
    }

    /**
     * Row clicks mutate this list after construction, and this same list instance is handed to the
     * listener.
     */
    private final ArrayList<ClubType> selectedCategories = new ArrayList<>();

    public SelectClubCategoriesDialog(final Context context, String title, String subtitle,
                                      String positiveText, String negativeText,
                                      View.OnClickListener onClicNegative,
                                      ArrayList<ClubType> currentCategories,
                                      final CategoriesListener listener) {
        super(context, R.style.Dialog);
        layoutResId = R.layout.dialog_select_club_categories;
        negativeListener = onClicNegative;
        initViews(context);
        final TextView labelTitle = rootView.findViewById(R.id.title);
        final TextView labelSubtitle = rootView.findViewById(R.id.subtitle);
        labelTitle.setText(title);
        labelSubtitle.setText(subtitle);

        LinearLayout container = rootView.findViewById(R.id.container);
        // Each value gets a 1 dp separator followed by its row, so a separator also sits above the
        // first row and none follows the last.
        for (ClubType category : ClubType.values()) {
            View separator = new View(context);
            separator.setBackgroundResource(R.color.grayLight);
            container.addView(
                    separator,
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            AppUtils.dpToPx(1, context)
                    )
            );
            View v = LayoutInflater.from(context).inflate(R.layout.item_club_category_selector, container, false);
            // This local shadows the dialog's rootView field inside the loop. After the loop,
            // rootView again means the dialog's view, which is where the buttons are looked up.
            final LinearLayout rootView = v.findViewById(R.id.rootView);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The state is toggled first and then read back: now selected adds the
                    // category, now deselected removes one occurrence of it.
                    rootView.setSelected(!rootView.isSelected());
                    if (rootView.isSelected()) {
                        selectedCategories.add(category);
                    } else {
                        selectedCategories.remove(category);
                    }
                }
            });
            TextView labelCategory = v.findViewById(R.id.label);
            labelCategory.setText(category.getClubNameRes(category.getCode()));
            container.addView(v);

            // Preselection sets the row state and the list directly instead of going through the
            // click handler, so both start in agreement. currentCategories must be non-null. Each
            // ClubType is visited once, so a duplicate entry in currentCategories still adds that
            // value only once.
            if (currentCategories.contains(category)) {
                rootView.setSelected(true);
                selectedCategories.add(category);
            }
        }

        final TextView btnPositive = rootView.findViewById(R.id.btnPositive);
        btnPositive.setText(positiveText);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedCategories.isEmpty()) {
                    DialogManager.Companion.getInstance().showMessage(
                            context.getString(R.string.oooooops),
                            context.getString(R.string.please_select_at_least_one_category)
                    );
                    return;
                }
                // Unlike the other dialogs in this package, listener is called here without a null
                // check, so callers must supply one.
                listener.onCategoriesSelected(selectedCategories);
                dismissFade();
            }
        });

        final TextView btnNegative = rootView.findViewById(R.id.btnNegative);
        btnNegative.setText(negativeText);
    }
}
