/*
 * Shows the set-up video screen: a pager whose pages each hold a DeviceVideoFragment for up to two
 * device keys, with a dot indicator and a back button. setupContent logs the screen view, splits
 * videoKeys into consecutive pairs and hands one fragment per pair to the pager adapter, keyed by
 * page index.
 */
package com.fenbedex.fenbedex.pages.main.account.watch_set_up_video;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.manager.AnalyticsManager;
import com.fenbedex.fenbedex.views.base.BaseActivity;
import com.fenbedex.fenbedex.views.viewpager.BlueViewPagerIndicator;
import com.fenbedex.fenbedex.views.viewpager.SparseFragmentPagerAdapter;

import java.util.ArrayList;

public class WatchSetUpVideoActivity extends BaseActivity {
    /**
     * Order decides the pairing: keys 0 and 1 share the first page and key 2 sits alone on the
     * second.
     */
    private final ArrayList<String> videoKeys = new ArrayList<String>() {{
        add(AppState.DeviceType.clipsuline.name());
        add(AppState.DeviceType.gluconext.name());
        add("gluconext_infrared");
    }};

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        // The screen view is logged once for each call to setupContent.
        AnalyticsManager.getInstance().trackEvent("watchVideosScreen:show");
        setContentView(R.layout.activity_watch_set_up_video);

        // Two devices per page, rounded up
        int pageCount = videoKeys.size() % 2 == 0 ? videoKeys.size() / 2 : videoKeys.size() / 2 + 1;

        ViewPager pager = findViewById(R.id.buyViewPager);
        pager.setAdapter(new SparseFragmentPagerAdapter(getSupportFragmentManager(), new SparseArray<Fragment>() {{
            for (int i = 0; i < pageCount; i++) {
                // Copied into a final local because the anonymous list initializer below can only
                // capture effectively final variables, and i changes on each pass.
                final int x = i;
                put(i, DeviceVideoFragment.newInstance(new ArrayList<String>() {{
                    // Takes indices 2x and 2x+1 and stops at the end of the list, so with three
                    // keys page 1 gets only index 2.
                    for (int j = x * 2; j < x * 2 + 2 && j < videoKeys.size(); j++) {
                        add(videoKeys.get(j));
                    }
                }}));
            }
        }}));
        // The indicator receives the pager after the adapter is set, and then builds its dots.
        BlueViewPagerIndicator indicator = findViewById(R.id.buyPageIndicator);
        indicator.setViewPager(pager);
        indicator.populateDots();

        findViewById(R.id.btnBack).setOnClickListener((l) -> onBackPressed());

    }


}
