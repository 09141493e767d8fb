/*
 * Covers the messages entry of the account tab. For the seeded account it opens the first
 * conversation, checks that an empty message is refused, and sends one. It then finds the join
 * button of a video call among the rows. For a new user the same entry leads to the doctor
 * invitation screen, which checks its inputs before sending an invitation code and finishes once
 * the pending dialog is accepted.
 */
package com.fenbedex.fenbedex.pages.main.account.conversations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.pages.main.MainActivity;
import com.fenbedex.fenbedex.pages.main.MainFlow;

import org.junit.Test;

public class ConversationsTest extends MainFlow {

    @Test
    public void conversationRepliesRefusesEmptyAndJoinsTheVisio() throws Exception {
        MainActivity main = main(ALICE);
        assertEquals(main.getString(R.string.my_messages), text(main, R.id.btnMessagesTv));
        ConversationsActivity conversations = fromAccount(main, R.id.btnMessages);
        row(conversations.findViewById(R.id.recyclerView), 0).findViewById(R.id.btnConversation).performClick();
        Activity messages = open(next(conversations));
        RecyclerView list = messages.findViewById(R.id.recyclerView);
        // The count is taken before sending so the test can wait for exactly one more item.
        int count = list.getAdapter().getItemCount();
        click(messages, R.id.btnSendMessage);
        awaitDialog(R.string.you_have_to_write_a_message_first);
        type(messages, R.id.editMessage, "Thank you, see you on Monday");
        click(messages, R.id.btnSendMessage);
        await(() -> list.getAdapter().getItemCount() == count + 1);
        // A successful send also clears the input field.
        assertEquals("", text(messages, R.id.editMessage));

        View visio = null;
        // Rows are scanned from the top until one carries a join button; the loop has no upper
        // bound, so such a row must exist in the conversation.
        for (int i = 0; visio == null; i++) visio = row(list, i).findViewById(R.id.btnJoin);
        visio.performClick();
        assertEquals("https://visio.example/room/alice", next(messages).getDataString());
    }

    @Test
    public void doctorInvitedByCodeOthersRefused() throws Exception {
        // For a user with no linked doctor, the messages button opens the invitation screen
        // instead of the conversation list.
        InviteDoctoreActivity invite = fromAccount(main(newUser("lea@example.com", "Lea")), R.id.btnMessages);
        click(invite, R.id.inviteButton);
        // With both the email and the code empty, the refusal uses the empty-feed message.
        awaitDialog(R.string.your_feed_is_empty_at_this_moment);
        // An email without a domain part is refused with the wrong-email message.
        type(invite, R.id.emailInput, "claire.martin");
        click(invite, R.id.inviteButton);
        awaitDialog(R.string.wrong_email);
        // The email is cleared so that only the code is sent.
        type(invite, R.id.emailInput, "");
        type(invite, R.id.codeInput, "DOC-4242");
        click(invite, R.id.inviteButton);
        Dialog pending = awaitDialog(R.string.pending_invitation);
        // Inviting again with the same code gives the already-accepted message. Pressing positive
        // on the first, pending dialog then finishes the screen.
        click(invite, R.id.inviteButton);
        awaitDialog(R.string.invite_doctor_already_accept);
        pending.findViewById(R.id.btnPositive).performClick();
        assertTrue(invite.isFinishing());
    }
}
