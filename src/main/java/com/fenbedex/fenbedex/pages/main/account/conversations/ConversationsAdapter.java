/*
 * Turns each Conversation into a list row with an avatar, an unread badge, the full name and a
 * last-message preview, and reports row taps to the listener supplied by the owner. The list is
 * held by reference, so the owner can edit an entry and call notifyItemChanged to have
 * onBindViewHolder redraw it. Previews that look like a JSON document are replaced by a readable
 * document-type label.
 */
package com.fenbedex.fenbedex.pages.main.account.conversations;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.messaging.Conversation;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationsAdapter extends RecyclerView.Adapter<ConversationsAdapter.ConversationViewHolder> {

    public interface ConversationClickListener {
        void onConversationClick(Conversation conversation);
    }

    /**
     * getItemCount and onBindViewHolder read this list directly, so it must not be null.
     */
    private ArrayList<Conversation> conversations;

    /**
     * May be null, in which case taps are ignored.
     */
    private ConversationClickListener listener;

    public ConversationsAdapter(ArrayList<Conversation> conversations, ConversationClickListener listener) {
        this.conversations = conversations;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ConversationViewHolder holder, int position) {
        final Conversation conversation = this.conversations.get(position);

        Glide.with(holder.itemView.getContext()).load(conversation.getUrlPicture()).into(holder.userImage);

        // INVISIBLE keeps the badge's space, so the row layout does not shift when the badge
        // toggles.
        holder.badgeView.setVisibility(conversation.hasNewMessage() ? View.VISIBLE : View.INVISIBLE);
        holder.usernameLabel.setText(conversation.getFirstname() + " " + conversation.getLastname());

        String lastMessage = conversation.getLastMessage();
        // A missing preview or the literal text "null" becomes empty, so neither is displayed.
        lastMessage = lastMessage == null || TextUtils.equals(lastMessage, "null") ? "" : lastMessage;

        Log.d("GeneralFragment", lastMessage);
        // Any preview containing both substrings is treated as a document; for
        // {"type":"note","url_document":"..."} the label becomes "Unofficial note".
        if (lastMessage.contains("type") && lastMessage.contains("url_document")) { // Document
            String typeOfDocument = "";
            try {
                // If parsing fails, the type stays empty and falls through to the default case
                // below.
                typeOfDocument = new JSONObject(lastMessage).getString("type");
            } catch (JSONException e) {
            }

            // Unknown type codes map to an empty string, so the row shows a blank preview rather
            // than raw JSON.
            switch (typeOfDocument) {
                case "ordonnance":
                    typeOfDocument = "Prescription";
                    break;

                case "note":
                    typeOfDocument = "Unofficial note";
                    break;

                case "cr_therapeutique":
                    typeOfDocument = "Therapy session report";
                    break;

                case "cr_telesurveillance":
                    typeOfDocument = "Remote monitoring report";
                    break;

                case "prescription_telesurveillance":
                    typeOfDocument = "Remote monitoring prescription";
                    break;

                default:
                    typeOfDocument = "";
                    break;
            }

            lastMessage = typeOfDocument;
        }
        holder.lastMessageLabel.setText(lastMessage);

        // The listener is set on every bind, so a recycled holder reports the conversation it now
        // shows, not the one it was first bound to.
        holder.conversationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onConversationClick(conversation);
            }
        });
    }

    @Override
    public ConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View dataView = inflater.inflate(R.layout.item_conversation, parent, false);
        ConversationViewHolder holder = new ConversationViewHolder(dataView);
        return holder;
    }

    @Override
    public int getItemCount() {
        return this.conversations.size();
    }

    /**
     * Looks up the row's child views once per inflated row, so binding makes no findViewById
     * calls.
     */
    protected class ConversationViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout conversationButton;
        private ImageView userImage;
        private View badgeView;
        private TextView usernameLabel;
        private TextView lastMessageLabel;

        public ConversationViewHolder(View itemView) {
            super(itemView);
            this.conversationButton = itemView.findViewById(R.id.btnConversation);
            this.userImage = itemView.findViewById(R.id.imageUser);
            this.badgeView = itemView.findViewById(R.id.badge);
            this.usernameLabel = itemView.findViewById(R.id.labelUsername);
            this.lastMessageLabel = itemView.findViewById(R.id.labelLastMessage);
        }
    }
}
