/*
 * Shows one conversation's messages in a list and lets the user reply. The conversation and its
 * message list arrive as serializable intent extras, and the list is handed to MessageAdapter by
 * reference, so appending to it here changes what the adapter shows. A reply is sent with
 * AddMessageRequest and, once accepted, published through MessageHub. This activity observes
 * MessageHub from setupContent until onDestroy, and its update method is the only place in this
 * code where the list grows. The adapter hands video-call joins back here, where they are opened
 * with an ACTION_VIEW intent.
 */
package com.fenbedex.fenbedex.pages.main.account.conversations.messages;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.api.request.AddMessageRequest;
import com.fenbedex.fenbedex.manager.DialogManager;
import com.fenbedex.fenbedex.manager.AnalyticsManager;
import com.fenbedex.fenbedex.messaging.Conversation;
import com.fenbedex.fenbedex.messaging.Message2;
import com.fenbedex.fenbedex.messaging.VisioMessage;
import com.fenbedex.fenbedex.observers.MessageHub;
import com.fenbedex.fenbedex.views.base.BaseActivity;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationMessagesActivity extends BaseActivity implements Observer {

    /**
     * Its id is sent with each reply, logged to analytics and matched against incoming messages in
     * update.
     */
    private Conversation conversation;
    /**
     * Same list instance the adapter renders; it must be non-null because its size and emptiness
     * are read during setup.
     */
    private ArrayList<Message2> messages;
    private RecyclerView recyclerView;
    private EditText messageInput;
    private ImageView sendButton;
    private TextView emptyLabel;

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        AnalyticsManager.getInstance().logEvent("messageScreen:show");
        setContentView(R.layout.activity_conversation_messages);


        // The caller must put both extras under these keys; messages is dereferenced below without
        // a null check.
        conversation = (Conversation) getIntent().getSerializableExtra("conversation");
        messages = (ArrayList<Message2>) getIntent().getSerializableExtra("messages");

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new MessageAdapter(messages, new MessageAdapter.OnFileClickListener() {
            @Override
            public void onFileClick(VisioMessage message) {
                // Opens the call link in whichever app handles it. Any exception from parsing or
                // from startActivity, for example when no app can handle the URL, shows the
                // generic error dialog instead.
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(message.getVisioUrl()));
                    startActivity(browserIntent);
                } catch (Exception e) {
                    DialogManager.obtainInstance().showError();
                }
            }
        }));
        // Starts at the newest message, which is the last entry in the list.
        recyclerView.scrollToPosition(messages.size() - 1);

        messageInput = findViewById(R.id.editMessage);
        sendButton = findViewById(R.id.btnSendMessage);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only input counts as empty and only shows a prompt; the text actually
                // sent is the untrimmed input.
                if (messageInput.getText().toString().trim().isEmpty()) {
                    String title = getString(R.string.oooooops);
                    String message = getString(R.string.you_have_to_write_a_message_first);
                    DialogManager.obtainInstance().showMessage(title, message);
                    return;
                }

                new AddMessageRequest(conversation.getId(), messageInput.getText().toString(), new AddMessageRequest.AddMessageCallback() {
                    @Override
                    public void onMessageAdded(Message2 addedMessage) {
                        // Analytics errors are swallowed, so the input is still cleared and the
                        // message still published.
                        try {
                            JSONObject payload = new JSONObject();
                            payload.put("id", conversation.getId());
                            AnalyticsManager.getInstance().logEventWithProperties("messageScreen:reply:message", payload);
                        } catch (JSONException e) {
                        }

                        messageInput.setText("");
                        // The new message is not appended to the list here; it reaches the list
                        // only when MessageHub calls update.
                        MessageHub.getInstance().notifyObservers(addedMessage);
                    }
                }, new WebservicesManager.ErrorListener() {
                    @Override
                    public void onError(String message) {
                        // Any request failure gets the generic error dialog, and the typed text
                        // stays in the input so it can be resent.
                        DialogManager.obtainInstance().showError();
                    }
                }).send();
            }
        });

        emptyLabel = findViewById(R.id.labelEmpty);
        emptyLabel.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Registered last, after the views exist, because update touches emptyLabel and
        // recyclerView.
        MessageHub.getInstance().addObserver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps MessageHub from calling update on a destroyed activity.
        MessageHub.removeObserver(this);
    }

    @Override
    public void update(Observable o, Object data) {
        if (o instanceof MessageHub) {
            Message2 message = (Message2) data;
            if (message.getId() == conversation.getId()) {
                messages.add(message);
                emptyLabel.setVisibility(View.GONE);
                recyclerView.getAdapter().notifyItemInserted(messages.size() - 1);
                recyclerView.getLayoutManager().scrollToPosition(messages.size() - 1);
            }
        }
    }
}
