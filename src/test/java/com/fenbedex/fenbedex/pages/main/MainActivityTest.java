/*
 * Tests MainActivity's bottom tabs and its handling of a live message. The tab test selects each
 * tab from last to first and checks that only the matching fragment is shown, then checks that
 * Back from another tab returns to the dashboard. The message test creates a patient linked to the
 * seeded professional and opens a socket.io client with the professional's token. That client
 * sends a message once welcomed, and the test then checks both badges and the notification's
 * target.
 */
package com.fenbedex.fenbedex.pages.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.pages.main.account.conversations.ConversationsActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.Test;

import io.socket.client.IO;
import io.socket.client.Socket;

public class MainActivityTest extends MainFlow {
    /**
     * TABS and FRAGMENTS are parallel: entry t of one is the menu item for entry t of the other,
     * and assertShown relies on that order.
     */
    private static final int[] TABS = {R.id.menuDashboard, R.id.menuSocial, R.id.menuRecord, R.id.menuClubs, R.id.menuAccount};
    private static final int[] FRAGMENTS = {R.id.fragmentDashboard, R.id.fragmentSocial, R.id.fragmentRecord, R.id.fragmentClubs, R.id.fragmentAccount};

    @Test
    public void tabsSwitchAndBackGoesToTheDashboard() throws Exception {
        MainActivity main = main(ALICE);
        BottomNavigationView tabbar = main.findViewById(R.id.tabbar);
        // Going from the last tab down to the first selects the dashboard last, after every other
        // tab.
        for (int t = TABS.length - 1; t >= 0; t--) {
            tabbar.setSelectedItemId(TABS[t]);
            // Idling the main looper lets the fragment transactions run before visibility is
            // checked.
            idle();
            assertShown(main, t);
        }
        tabbar.setSelectedItemId(R.id.menuClubs);
        // Back from a tab other than the dashboard returns to the dashboard, and the tab bar's
        // selection follows.
        main.onBackPressed();
        idle();
        assertShown(main, 0);
        assertEquals(R.id.menuDashboard, tabbar.getSelectedItemId());
    }

    private static void assertShown(MainActivity main, int tab) {
        FragmentManager fragments = main.getSupportFragmentManager();
        // Each fragment must be visible exactly when its index is the tab, so tab 2 leaves only
        // fragmentRecord not hidden.
        for (int f = 0; f < FRAGMENTS.length; f++) assertEquals(f == tab, !fragments.findFragmentById(FRAGMENTS[f]).isHidden());
    }

    @Test
    public void newMessageShowsTheBadgesAndANotificationToTheConversations() throws Exception {
        // A fresh patient starts with no unread messages, so the badge is invisible before the
        // message arrives.
        String token = newUser("dora@example.com", "Dora");
        linkDoctor();
        MainActivity main = main(token);
        View badge = main.findViewById(R.id.badge), accountBadge = main.findViewById(R.id.badgeNotifAccount);
        assertEquals(View.INVISIBLE, badge.getVisibility());

        IO.Options options = new IO.Options();
        options.forceNew = true;
        // The socket authenticates with the seeded professional's token through the connection
        // query.
        options.query = "token=seed-token-doctor";
        options.transports = new String[]{"websocket"};
        Socket doctor = IO.socket(System.getProperty("fenbedex.server"), options);
        // The message is addressed to the session patient's profile id.
        int patient = AppState.getInstance().getPrimaryConfig().getProfile().getId();
        // The message is emitted only on WELCOME, after the server has accepted the connection.
        doctor.on("WELCOME", args -> {
            try {
                doctor.emit("ADD_MESSAGE", new JSONObject().put("contact_id", patient).put("message", "See you on Monday"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        doctor.connect();
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for the app to post at least one notification before closing the professional's
        // socket.
        await(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        doctor.close();

        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(View.VISIBLE, accountBadge.getVisibility());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The notification's content intent must open ConversationsActivity.
        assertEquals(ConversationsActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
