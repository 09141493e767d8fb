/*
 * Shows the user's conversation list and reloads it from GetContactsRequest whenever the activity
 * resumes. A conversation opens only after its messages have been fetched. setupContent binds the
 * views and registers the activity with MessageHub, and onDestroy removes that registration.
 * loadConversations resets the screen, then either stores the result and swaps in a new
 * ConversationsAdapter or shows the retry container. update edits the stored list in place and
 * refreshes one row, so it does nothing until a load has succeeded.
 */
package com.fenbedex.fenbedex.pages.main.account.conversations;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.api.request.GetContactsRequest;
import com.fenbedex.fenbedex.api.request.GetConversationRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.manager.AnalyticsManager;
import com.fenbedex.fenbedex.manager.DialogManager;
import com.fenbedex.fenbedex.messaging.Conversation;
import com.fenbedex.fenbedex.messaging.Message2;
import com.fenbedex.fenbedex.messaging.TextMessage;
import com.fenbedex.fenbedex.observers.MessageHub;
import com.fenbedex.fenbedex.pages.main.account.conversations.messages.ConversationMessagesActivity;
import com.fenbedex.fenbedex.views.ImageViewBtnAlpha;
import com.fenbedex.fenbedex.views.base.BaseActivity;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public final class ConversationsActivity extends BaseActivity implements Observer {

    private RecyclerView recyclerView;
    private ProgressBar loader;
    private TextView emptyLabel;
    private LinearLayout errorContainer;
    private TextView retryButton;

    /**
     * Holds the last successfully loaded list and is null before the first success. The same
     * instance is handed to the adapter, so edits made in update appear once the row is notified.
     */
    private ArrayList<Conversation> conversations;

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        AnalyticsManager.Companion.getInstance().logEvent("conversationsScreen:show");

        setContentView(R.layout.activity_conversations);

        this.recyclerView = this.findViewById(R.id.recyclerView);
        // A RecyclerView lays out no rows until it has a layout manager; this one gives a vertical
        // list.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.loader = this.findViewById(R.id.loader);
        this.emptyLabel = this.findViewById(R.id.labelEmpty);
        this.errorContainer = this.findViewById(R.id.errorContainer);
        this.retryButton = this.findViewById(R.id.btnRetry);
        this.retryButton.setOnClickListener(view -> loadConversations());
        final ImageViewBtnAlpha addConversationButton = this.findViewById(R.id.btnInviteDoctor);
        addConversationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Coming back from the invite screen triggers onResume, which reloads the list.
                startActivity(new Intent(ConversationsActivity.this, InviteDoctoreActivity.class));
            }
        });
        this.retryButton.setOnClickListener(view -> loadConversations());

        this.findViewById(R.id.btnBack).setOnClickListener(view -> onBackPressed());

        // Registered here and removed in onDestroy, so MessageHub can call update while the
        // activity is alive.
        MessageHub.getInstance().addObserver(this);
    }

    public void loadConversations() {
        if (this.loader != null) {
            this.loader.setVisibility(View.VISIBLE);
        }
        // Every result view is hidden first, so a retry or resume never shows the previous outcome
        // next to the loader.
        this.emptyLabel.setVisibility(View.GONE);
        this.errorContainer.setVisibility(View.GONE);
        this.recyclerView.setVisibility(View.GONE);

        final GetContactsRequest getContactsRequest = new GetContactsRequest(conversations -> {
            this.conversations = conversations;
            if (this.loader != null) {
                this.loader.setVisibility(View.GONE);
            }
            // An empty result shows the label, but the list is still made visible, with an adapter
            // of zero rows.
            if (conversations.isEmpty()) {
                this.emptyLabel.setVisibility(View.VISIBLE);
            }
            this.recyclerView.setVisibility(View.VISIBLE);
            // A fresh adapter is built on each load; passing false to swapAdapter keeps the
            // existing row views for reuse instead of removing them.
            this.recyclerView.swapAdapter(new ConversationsAdapter(conversations, new ConversationsAdapter.ConversationClickListener() {
                @Override
                public void onConversationClick(Conversation conversation) {
                    // Tapping a row first fetches that conversation's messages, then opens
                    // ConversationMessagesActivity with the conversation and the message list as
                    // extras.
                    new GetConversationRequest(conversation.getId(), new GetConversationRequest.GetConversationCallback() {
                        @Override
                        public void onSuccess(ArrayList<Message2> messages) {
                            startActivity(new Intent(ConversationsActivity.this, ConversationMessagesActivity.class)
                                    .putExtra("conversation", conversation)
                                    .putExtra("messages", messages));
                        }
                    }, new WebservicesManager.ErrorListener() {
                        @Override
                        public void onError(String error) {
                            // On failure nothing opens; the error is logged and any shown dialog
                            // is faded out.
                            Log.d("error ", error == null ? "null" : error);
                            DialogManager.Companion.getInstance().fadeOutAndDismiss();
                        }
                    }).send();
                }
            }), false);
        }, error -> {
            if (this.loader != null) {
                this.loader.setVisibility(View.GONE);
            }
            this.errorContainer.setVisibility(View.VISIBLE);
        });
        getContactsRequest.execute(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops MessageHub from delivering messages to a destroyed activity.
        MessageHub.removeObserver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list reloads on every return to the foreground, which keeps badges and previews
        // current after leaving a conversation.
        this.loadConversations();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof MessageHub && this.conversations != null) {
            final Message2 message = (Message2) data;
            for (int i = 0; i < this.conversations.size(); i++) {
                // A row changes only when the message id equals that conversation's id and the
                // message is a TextMessage. The first such row is updated and the loop stops;
                // other message types leave the list unchanged.
                if (message.getId() == this.conversations.get(i).getId()) {
                    if (message instanceof TextMessage) {
                        this.conversations.get(i).setLastMessage(((TextMessage) message).getMessage());
                        this.conversations.get(i).setLastMessageDate(message.getDate());
                        this.conversations.get(i).setHasNewMessage(true);
                        // Rebinding just this row shows the new preview text and makes the badge
                        // visible.
                        this.recyclerView.getAdapter().notifyItemChanged(i);
                        return;
                    }
                }
            }
        }
    }
}
