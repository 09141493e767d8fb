/*
 * Plays one friendship round across four new users. The last user sends requests to the other
 * three through the search screen and withdraws one of them. One receiver accepts and another
 * declines. The sender then unfollows the accepted friend and finds no row left for any of the
 * three. friends opens the list screen for a given token, and rowOf finds a row by its displayed
 * username once the list is visible.
 */
package com.fenbedex.fenbedex.pages.main.account.friends;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.pages.main.MainActivity;
import com.fenbedex.fenbedex.pages.main.MainFlow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AccountFriendsActivityTest extends MainFlow {

    /** The row showing that user, or null. */
    private static View rowOf(Activity friends, String name) {
        RecyclerView list = friends.findViewById(R.id.recyclerView);
        // The list stays hidden until it is loaded; waiting for it to be visible keeps rows from
        // being read too early.
        await(() -> list.getVisibility() == View.VISIBLE);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView label = row(list, i).findViewById(R.id.labelUsername);
            // Rows without a username label are skipped. Returning null when no row matches is
            // what the removal waits compare against.
            if (label != null && name.contentEquals(label.getText())) return row(list, i);
        }
        return null;
    }

    private static ActivityController<AccountFriendsActivity> friends(String token) throws Exception {
        MainActivity main = main(token);
        main.findViewById(R.id.btnFriends).performClick();
        // Robolectric builds and fully sets up the activity from the started intent. The sender
        // keeps the controller so the screen can later be paused and resumed.
        return Robolectric.buildActivity(AccountFriendsActivity.class, next(main)).setup();
    }

    @Test
    public void requestsSentAcceptedDeclinedCancelledAndFriendUnfollowed() throws Exception {
        String nils = newUser("nils@example.com", "Nils"), olga = newUser("olga@example.com", "Olga");
        newUser("pia@example.com", "Pia");
        String mona = newUser("mona@example.com", "Mona");
        ActivityController<AccountFriendsActivity> controller = friends(mona);
        AccountFriendsActivity friends = controller.get();
        // Each request opens a fresh search screen; the single result is tapped, and the screen
        // finishes once the request is made.
        for (String name : new String[]{"Nils", "Olga", "Pia"}) {
            click(friends, R.id.btnAddFriend);
            Activity search = open(next(friends));
            type(search, R.id.searchInput, name);
            click(search, R.id.btnSearch);
            ListView found = search.findViewById(R.id.listView);
            await(() -> found.getCount() == 1);
            found.performItemClick(null, 0, 0);
            await(search::isFinishing);
        }
        // The pause and resume cycle lets the screen reload before the sent requests are looked
        // for as rows.
        controller.pause().resume();
        // Unfollowing a pending request, once confirmed, removes its row.
        rowOf(friends, "Pia").findViewById(R.id.btnUnfollow).performClick();
        clickPositive();
        await(() -> rowOf(friends, "Pia") == null);

        AccountFriendsActivity nilsFriends = friends(nils).get();
        rowOf(nilsFriends, "Mona").findViewById(R.id.btnFollow).performClick();
        // Accepting turns that row's follow button into an unfollow button.
        await(() -> rowOf(nilsFriends, "Mona").findViewById(R.id.btnUnfollow) != null);
        AccountFriendsActivity olgaFriends = friends(olga).get();
        rowOf(olgaFriends, "Mona").findViewById(R.id.btnDecline).performClick();
        // Declining removes the requester's row from the receiver's list.
        await(() -> rowOf(olgaFriends, "Mona") == null);

        AccountFriendsActivity monaFriends = friends(mona).get();
        // Once accepted, the sender's list shows the accepting user as a friend.
        assertNotNull(rowOf(monaFriends, "Nils"));
        rowOf(monaFriends, "Nils").findViewById(R.id.btnUnfollow).performClick();
        clickPositive();
        await(() -> rowOf(monaFriends, "Nils") == null);
        AccountFriendsActivity after = friends(mona).get();
        // A freshly opened screen confirms that none of the three users remains.
        for (String name : new String[]{"Nils", "Olga", "Pia"}) assertNull(rowOf(after, name));
    }
}
