/*
 * Builds one page of the set-up video screen: a horizontal row holding at most two device cards,
 * one per device key passed in through newInstance. onCreate reads the keys from the arguments,
 * and onCreateView inflates a card for each key and fills in the image, name and description for
 * the three known keys. Each card's button logs an analytics event through trackDeviceClick and
 * then opens that device's video playlist link in a viewing app.
 */
package com.fenbedex.fenbedex.pages.main.account.watch_set_up_video;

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
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.manager.AnalyticsManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceVideoFragment extends Fragment {
    /**
     * Device keys for this page, read from the arguments in onCreate; a missing list inside the
     * arguments becomes an empty list, so no card is drawn.
     */
    private ArrayList<String> deviceTypes;

    /**
     * The list goes into the fragment arguments rather than a field so the system can hand it back
     * when it recreates the fragment.
     */
    public static DeviceVideoFragment newInstance(ArrayList<String> deviceTypes) {
        DeviceVideoFragment fragment = new DeviceVideoFragment();
        Bundle b = new Bundle();
        b.putStringArrayList("device_type", deviceTypes);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Sends the watch event with a JSON payload holding one "device" entry set to the key; a
     * JSONException while building it is ignored, so no event goes out but the caller still opens
     * the video.
     */
    private void trackDeviceClick(String which) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("device", which);
            AnalyticsManager.getInstance().sendEvent("watchVideosScreen:watch", obj);
        } catch (JSONException e) {

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            deviceTypes = getArguments().getStringArrayList("device_type");
            if (deviceTypes == null) deviceTypes = new ArrayList<>();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Each card has weight 1, so two cards split the row in half; with one card the weight sum
        // of 2 keeps it at half width instead of stretching it across the whole row.
        if (deviceTypes.size() < 2) layout.setWeightSum(2f);
        // Keys past the second are ignored; the activity splits its list into pairs, so each page
        // gets at most two.
        for (int i = 0; i < deviceTypes.size() && i < 2; i++) {
            // Inflated without a parent, so the root's layout params from the XML are not applied
            // and are set by hand below.
            ConstraintLayout v = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_account_device, null);
            // Width 0 with weight 1 lets the row share its width between the cards by weight.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = AppUtils.dpToPx(15f, getContext());
            params.rightMargin = AppUtils.dpToPx(15f, getContext());
            v.setLayoutParams(params);

            // Each card looks up its image, name, description and button views by id in the
            // inflated layout.
            ImageView iv = v.findViewById(R.id.ivDevice);
            TextView tvName = v.findViewById(R.id.tvDeviceName);
            TextView tvDesc = v.findViewById(R.id.tvDeviceDesc);
            TextView tvButton = v.findViewById(R.id.button);
            tvButton.setText(R.string.watch_now);

            // A key matching none of the three branches still gets a card, but only the button
            // label is set and the button has no click action.
            if (AppState.DeviceType.clipsuline.name().equals(deviceTypes.get(i))) {
                iv.setImageResource(R.drawable.clipsulin);
                tvName.setText(R.string.clipsulin);
                tvDesc.setText(R.string.automated_recording_of_insulin_units);
                // The listener logs the key first, then starts an ACTION_VIEW intent for the
                // device's playlist link.
                tvButton.setOnClickListener(v1 -> {
                    trackDeviceClick(AppState.DeviceType.clipsuline.name());
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/playlist?list=PLv28OUAaFq-Yc0b5NQVHwnsUB6WOEG7Ob")));
                });
            } else if (AppState.DeviceType.gluconext.name().equals(deviceTypes.get(i))) {
                iv.setImageResource(R.drawable.gluconext);
                tvName.setText(R.string.gluconext);
                tvDesc.setText(R.string.automated_recording_of_blood_glucose_levels);
                tvButton.setOnClickListener(v1 -> {
                    trackDeviceClick(AppState.DeviceType.gluconext.name());
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/playlist?list=PLv28OUAaFq-ayiu4F98n-rigJhP9UYESw")));
                });
            } else if ("gluconext_infrared".equals(deviceTypes.get(i))) {
                iv.setImageResource(R.drawable.gluconext_infrared);
                tvName.setText(R.string.gluconext_infrared);
                tvDesc.setText(R.string.automated_recording_of_blood_glucose_levels);
                tvButton.setOnClickListener(v1 -> {
                    trackDeviceClick("gluconext_infrared");
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/playlist?list=PLv28OUAaFq-Y2XbN3AAn3X9K01Vk27vLg")));
                });
            }

            layout.addView(v);
        }

        return layout;
    }
}
