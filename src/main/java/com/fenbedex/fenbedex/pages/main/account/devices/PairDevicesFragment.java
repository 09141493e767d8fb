/*
 * Builds one page of the pair carousel: a horizontal row of at most two cards, each showing the
 * image and name for a device-type name from its arguments. It follows the same layout rules as
 * the buy page, but uses item_account_pair_device and sets no click handlers. An unknown name
 * still adds a card with the layout's default content.
 */
package com.fenbedex.fenbedex.pages.main.account.devices;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.app.AppUtils;
import com.fenbedex.fenbedex.manager.AppState;

import java.util.ArrayList;

public class PairDevicesFragment extends Fragment {

    private ArrayList<String> deviceTypes;

    /**
     * The names are stored in the argument bundle under "device_type" so they survive the fragment
     * being recreated.
     */
    public static PairDevicesFragment newInstance(final ArrayList<String> deviceTypes) {
        PairDevicesFragment fragment = new PairDevicesFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("device_type", deviceTypes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments or a missing key give an empty list, so onCreateView returns an empty
        // row.
        if (getArguments() != null) {
            deviceTypes = getArguments().getStringArrayList("device_type");
        }

        if (deviceTypes == null)
            deviceTypes = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        LinearLayout linearLayout = new LinearLayout(getContext());

        LinearLayout.LayoutParams wrapWrapLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(wrapWrapLayoutParams);

        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        // Each card is weighted 1, so a fixed sum of 2 keeps a single card at half the row width.
        // Two cards reach that sum on their own.
        if (deviceTypes.size() < 2) {
            linearLayout.setWeightSum(2f);
        }

        // At most two cards are drawn per page, and extra names are ignored.
        for (int i = 0; i < deviceTypes.size() && i < 2; i++) {

            // No parent is given at inflation, so the params set below are the only ones applied.
            final ConstraintLayout constraintLayout = (ConstraintLayout)LayoutInflater.from(getContext()).inflate(R.layout.item_account_pair_device, null);

            // Width 0 with weight 1 splits the row by weight, with 15 dp margins converted to
            // pixels on each side.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            params.leftMargin = AppUtils.dpToPx(15f, getContext());
            params.rightMargin = AppUtils.dpToPx(15f, getContext());

            constraintLayout.setLayoutParams(params);

            ImageView ivDevice = constraintLayout.findViewById(R.id.ivDevice);
            TextView tvDeviceName = constraintLayout.findViewById(R.id.tvDeviceName);

            // Names are matched against the enum names for clipsuline and gluconext and the
            // literal "gluconext_infrared", as supplied by the activity's list.
            if (AppState.DeviceType.clipsuline.name().equals(deviceTypes.get(i))) {
                ivDevice.setImageResource(2131165721);
                tvDeviceName.setText(R.string.clipsulin);
            } else if (AppState.DeviceType.gluconext.name().equals(deviceTypes.get(i))) {
                ivDevice.setImageResource(2131165724);
                tvDeviceName.setText(R.string.gluconext);
            } else if ("gluconext_infrared".equals(deviceTypes.get(i))) {
                ivDevice.setImageResource(2131165726);
                tvDeviceName.setText(R.string.gluconext_infrared);
            }

            // The card is added whether or not a branch matched.
            linearLayout.addView(constraintLayout);
        }

        return linearLayout;
    }
}
