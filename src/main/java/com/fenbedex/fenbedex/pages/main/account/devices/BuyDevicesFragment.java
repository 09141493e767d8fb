/*
 * Builds one page of the buy carousel: a horizontal row of at most two cards, one for each
 * device-type name passed in its arguments. Each known name fills its card with an image, name and
 * description. Its buy button logs an analytics event and opens the store link from a string
 * resource with a fixed tracking query. A second link opens CompatibleActivity for the matching
 * therapy type. A name that matches none of the three branches still adds a card, but with the
 * layout's default content and no click handlers.
 */
package com.fenbedex.fenbedex.pages.main.account.devices;

import android.content.Intent;
import android.net.Uri;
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
import com.fenbedex.fenbedex.manager.AnalyticsManager;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.pages.main.account.compatible.CompatibleActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyDevicesFragment extends Fragment {

    private ArrayList<String> deviceTypes;

    /**
     * The list travels in the fragment's argument bundle under "device_type", which onCreate reads
     * back. This keeps it available when the system recreates the fragment.
     */
    public static BuyDevicesFragment newInstance(final ArrayList<String> deviceTypes) {
        BuyDevicesFragment fragment = new BuyDevicesFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("device_type", deviceTypes);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sends "deviceScreen:shop" with the device name under "device"; a JSONException drops the
     * event without notice.
     */
    private void logShopEvent(String shop) {
        try {
            JSONObject json = new JSONObject();
            json.put("device", shop);
            AnalyticsManager.AnalyticsTracker.getInstance().sendEvent("deviceScreen:shop", json);
        } catch (JSONException e) {}
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments and a missing key both end in an empty list, so onCreateView then
        // returns an empty row instead of failing.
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

        // The row fills the pager page in both directions.
        LinearLayout.LayoutParams wrapWrapLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(wrapWrapLayoutParams);

        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        // Each card has weight 1, so a fixed weight sum of 2 makes a lone card take half the width
        // instead of stretching across the page. With two cards, the default sum of their weights
        // is already 2.
        if (deviceTypes.size() < 2) {
            linearLayout.setWeightSum(2f);
        }

        // Names beyond the second are ignored, which matches the two-per-page split done by the
        // activity.
        for (int i = 0; i < deviceTypes.size() && i < 2; i++) {

            // Inflated without a parent, so the layout's root params are not applied; params are
            // set explicitly below.
            final ConstraintLayout constraintLayout = (ConstraintLayout)LayoutInflater.from(getContext()).inflate(R.layout.item_account_device, null);

            // Width 0 with weight 1 lets the row share its width by weight. The 15 dp side margins
            // are converted to pixels for the current screen density.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            params.leftMargin = AppUtils.dpToPx(15f, getContext());
            params.rightMargin = AppUtils.dpToPx(15f, getContext());

            constraintLayout.setLayoutParams(params);

            ImageView ivDevice = constraintLayout.findViewById(R.id.ivDevice);
            TextView tvDeviceName = constraintLayout.findViewById(R.id.tvDeviceName);
            TextView tvDeviceDesc = constraintLayout.findViewById(R.id.tvDeviceDesc);
            TextView btnBuy = constraintLayout.findViewById(R.id.button);
            TextView tvFind = constraintLayout.findViewById(R.id.tvFind);

            // Names are compared against the AppState.DeviceType names for clipsuline and
            // gluconext, and against the plain string "gluconext_infrared" for the third. These
            // are the same strings the activity supplies.
            if (AppState.DeviceType.clipsuline.name().equals(deviceTypes.get(i))) {
                ivDevice.setImageResource(2131165720);
                tvDeviceName.setText(R.string.clipsulin);
                tvDeviceDesc.setText(R.string.automated_recording_of_insulin_units);

                btnBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logShopEvent(AppState.DeviceType.clipsuline.name());
                        String url = getString(R.string.c3_link);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // The tracking query is appended with "?", so the c3_link resource is
                        // expected to hold a URL with no query of its own. The same holds for the
                        // other two links below.
                        i.setData(Uri.parse(url + "?utm_source=app&utm_medium=android&utm_campaign=buy_now"));
                        startActivity(i);
                    }
                });
                tvFind.setText(R.string.find_out_which_insulin_pens_are_compatible);
                tvFind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clipsuline maps to the pen therapy type; both gluconext variants below
                        // map to glucometer.
                        Intent intent = new Intent(getActivity(), CompatibleActivity.class);
                        intent.putExtra("type", AppState.TherapyType.pen);
                        startActivity(intent);
                    }
                });
            } else if (AppState.DeviceType.gluconext.name().equals(deviceTypes.get(i))) {
                ivDevice.setImageResource(2131165723);
                tvDeviceName.setText(R.string.gluconext);
                tvDeviceDesc.setText(R.string.automated_recording_of_blood_glucose_levels);

                btnBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logShopEvent(AppState.DeviceType.gluconext.name());
                        String url = getString(R.string.ga1_link);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url + "?utm_source=app&utm_medium=android&utm_campaign=buy_now"));
                        startActivity(i);
                    }
                });
                tvFind.setText(R.string.find_out_which_glucometers_are_compatible);
                tvFind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), CompatibleActivity.class);
                        intent.putExtra("type", AppState.TherapyType.glucometer);
                        startActivity(intent);
                    }
                });
            } else if ("gluconext_infrared".equals(deviceTypes.get(i))) {
                ivDevice.setImageResource(2131165725);
                tvDeviceName.setText(R.string.gluconext_infrared);
                tvDeviceDesc.setText(R.string.automated_recording_of_blood_glucose_levels);

                btnBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logShopEvent("gluconext_infrared");
                        String url = getString(R.string.gi1_link);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url + "?utm_source=app&utm_medium=android&utm_campaign=buy_now"));
                        startActivity(i);
                    }
                });
                tvFind.setText(R.string.find_out_which_glucometers_are_compatible);
                tvFind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), CompatibleActivity.class);
                        intent.putExtra("type", AppState.TherapyType.glucometer);
                        startActivity(intent);
                    }
                });
            }

            // The card is added even when no branch matched.
            linearLayout.addView(constraintLayout);
        }

        return linearLayout;
    }
}
