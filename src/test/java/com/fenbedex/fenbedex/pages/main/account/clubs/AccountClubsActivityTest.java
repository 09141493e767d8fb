/*
 * Checks the account's club list from two sides: the owner of the first listed club is refused
 * when trying to leave it, and a new user who joins that club can leave it. After leaving, the
 * stored club entries are empty and the empty label shows. leaveFirst always acts on row 0, so
 * both halves depend on the club under test being the first row.
 */
package com.fenbedex.fenbedex.pages.main.account.clubs;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.api.request.JoinClubRequest;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.pages.main.MainFlow;

import org.junit.Test;

public class AccountClubsActivityTest extends MainFlow {

    /**
     * Taps the leave button of the first row and confirms the dialog; the outcome depends on
     * whether the current user owns that club.
     */
    private static void leaveFirst(AccountClubsActivity clubs) {
        row(clubs.findViewById(R.id.recyclerView), 0).findViewById(R.id.btnLeave).performClick();
        clickPositive();
    }

    @Test
    public void memberLeavesOwnerIsRefused() throws Exception {
        AccountClubsActivity owned = fromAccount(main(ALICE), R.id.btnClubs);
        // The id is read now, while the owner's session is loaded, and is reused below to join
        // that same club as the new user.
        int club = AppState.getInstance().getLogs().get(0).getId();
        assertEquals("Running with T1", text(row(owned.findViewById(R.id.recyclerView), 0), R.id.labelName));
        leaveFirst(owned);
        awaitDialog(R.string.you_cannot_leave_your_own_club);

        String token = newUser("karl@example.com", "Karl");
        boolean[] joined = new boolean[1];
        // The join goes straight to the server, not through the UI; the one-element array lets the
        // lambda set a flag that the next line waits on.
        new JoinClubRequest(club, () -> joined[0] = true, error -> { }).send();
        await(() -> joined[0]);
        AccountClubsActivity clubs = fromAccount(main(token), R.id.btnClubs);
        RecyclerView list = clubs.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        leaveFirst(clubs);
        // Waiting for getLogs to become empty ties the leave to the stored state before the empty
        // label is checked.
        await(() -> AppState.getInstance().getLogs().isEmpty());
        assertEquals(View.VISIBLE, clubs.findViewById(R.id.labelEmpty).getVisibility());
    }
}
