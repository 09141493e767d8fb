/*
 * Renders a conversation's messages in a RecyclerView. It picks one of six row layouts for each
 * message from the message's concrete class and, for text and file messages, from whether the
 * sender is the signed-in user. getItemViewType turns that choice into a ViewType ordinal,
 * onCreateViewHolder inflates the matching layout into a holder that caches its views, and
 * onBindViewHolder maps the holder's type back to the enum and fills it from the message. The item
 * list is held by reference, so the owner may append to it and then notify the adapter. Clicks on
 * a video-call row's join button are passed out through OnFileClickListener.
 */
package com.fenbedex.fenbedex.pages.main.account.conversations.messages;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.messaging.FileMessage;
import com.fenbedex.fenbedex.messaging.ImageMessage;
import com.fenbedex.fenbedex.messaging.Message2;
import com.fenbedex.fenbedex.messaging.TextMessage;
import com.fenbedex.fenbedex.messaging.VisioMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds, exchanged with RecyclerView as their ordinals. Create and bind both decode
     * through the ordinal, so reordering the constants stays consistent but changes the ints. For
     * example, DATE is 2 and VISIO is 5.
     */
    private enum ViewType {
        TEXT_MINE,
        TEXT_OTHER,
        DATE,
        FILE_MINE,
        FILE_OTHER,
        VISIO
    }

    /**
     * Day name, day, month name and year, in the device's default locale, for date rows.
     */
    private SimpleDateFormat dateFormatter;
    /**
     * 24-hour hour and minute, shown on every row kind except date rows.
     */
    private SimpleDateFormat timeFormatter;
    /**
     * The caller's own list, not a copy, so rows added by the owner appear once the adapter is
     * notified.
     */
    private ArrayList<Message2> items;
    private MessageAdapter.OnFileClickListener listener;

    public MessageAdapter(ArrayList<Message2> items, MessageAdapter.OnFileClickListener listener) {
        this.items = items;
        this.listener = listener;
        this.dateFormatter = new SimpleDateFormat("EEEE dd MMMM yyyy");
        this.timeFormatter = new SimpleDateFormat("HH:mm");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        ViewType viewType;
        Message2 message = items.get(position);
        if (message instanceof ImageMessage) {
            viewType = ViewType.DATE;
        } else if (message instanceof VisioMessage) {
            viewType = ViewType.VISIO;
        } else {
            // The current user is read on every call, so the mine/other split follows whichever
            // user AppState holds when the row is laid out.
            if (message.getSender().getUserId() == AppState.getInstance().getPrimaryConfig().getUser().getId()) {
                if (message instanceof TextMessage) {
                    viewType = ViewType.TEXT_MINE;
                } else if (message instanceof FileMessage) {
                    viewType = ViewType.FILE_MINE;
                } else {
                    return super.getItemViewType(position);
                }
            } else {
                if (message instanceof TextMessage) {
                    viewType = ViewType.TEXT_OTHER;
                } else if (message instanceof FileMessage) {
                    viewType = ViewType.FILE_OTHER;
                } else {
                    return super.getItemViewType(position);
                }
            }
        }

        return viewType.ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Message2 message = items.get(position);
        // The holder's stored type, not a fresh classification, chooses the binder. The message is
        // cast to the class that produced that type, so a VISIO holder receives a VisioMessage.
        switch (ViewType.values()[holder.getItemViewType()]) {
            case TEXT_MINE:
                bindTextMineView((TextMineViewHolder) holder, (TextMessage) message);
                break;
            case TEXT_OTHER:
                bindTextOtherView((TextOtherViewHolder) holder, (TextMessage) message);
                break;
            case FILE_MINE:
                bindFileMineView((FileMineViewHolder) holder, (FileMessage) message);
                break;
            case FILE_OTHER:
                bindFileOtherView((FileOtherViewHolder) holder, (FileMessage) message);
                break;
            case VISIO:
                bindVisioView((VisioViewHolder) holder, (VisioMessage) message);
                break;
            case DATE:
                bindDateView((DateViewHolder) holder, (ImageMessage) message);
                break;
        }
    }

    /**
     * ImageMessage rows show only the message date, formatted as a full day heading.
     */
    private void bindDateView(DateViewHolder holder, ImageMessage message) {
        holder.dateLabel.setText(dateFormatter.format(message.getDate()));
    }

    /**
     * Both avatars are loaded through Glide into the holder's image views. The click listener is
     * replaced on every bind, so a recycled holder's join button reports the message it currently
     * shows.
     */
    private void bindVisioView(VisioViewHolder holder, final VisioMessage message) {
        Glide.with(holder.itemView.getContext()).load(message.sender.getAvatarUrl()).into(holder.senderImage);
        Glide.with(holder.itemView.getContext()).load(AppState.getInstance().getPrimaryConfig().getUser().getPictureUrl()).into(holder.meImage);
        holder.hourLabel.setText(timeFormatter.format(message.date));
        holder.joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFileClick(message);
            }
        });
    }

    private void bindFileOtherView(FileOtherViewHolder holder, FileMessage message) {
        // With these empty defaults, a body that fails to parse ends up with no label text and no
        // link.
        String fileUrl = "";
        String fileType = "";
        // The file message body is a JSON object holding the document type and its URL
        try {
            JSONObject json = new JSONObject(message.fileUrl);
            // type is read before url_document, so a body with a type but no url_document still
            // gets a label, only without a link.
            fileType = json.getString("type");
            fileUrl = json.getString("url_document");
        } catch (JSONException e) {

        }

        String text = "";
        // Known document types map to English labels, and any other type leaves the text empty.
        // For example, a type of cr_therapeutique gives Therapy session report.
        switch (fileType) {
            case "ordonnance":
                text = "Prescription";
                break;
            case "note":
                text = "Unofficial note";
                break;
            case "cr_therapeutique":
                text = "Therapy session report";
                break;
            case "cr_telesurveillance":
                text = "Remote monitoring report";
                break;
            case "prescription_telesurveillance":
                text = "Remote monitoring prescription";
                break;
        }

        SpannableString link = new SpannableString(text);
        // The link covers the whole label. It is attached only when the label is non-empty and the
        // URL is http or https; anything else stays plain text.
        if (!text.isEmpty() && URLUtil.isNetworkUrl(fileUrl)) {
            link.setSpan(new URLSpan(fileUrl), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.messageLabel.setText(link);
        // The movement method is what makes a tap on the URLSpan open the link; it is set on every
        // bind.
        holder.messageLabel.setMovementMethod(LinkMovementMethod.getInstance());


        // The sender name is the first and last name joined by a single space.
        holder.titleLabel.setText(message.sender.getFirstName() + " " + message.sender.getLastName());
        holder.hourLabel.setText(timeFormatter.format(message.date));
        Glide.with(holder.itemView.getContext()).load(message.sender.getAvatarUrl()).into(holder.profileImage);

    }

    /**
     * Own file rows fill only the time; the file body's type and URL are not read here.
     */
    private void bindFileMineView(FileMineViewHolder holder, FileMessage message) {
        holder.hourLabel.setText(timeFormatter.format(message.date));
    }

    /**
     * Other people's text rows add the sender's name and avatar to the text and time.
     */
    private void bindTextOtherView(TextOtherViewHolder holder, TextMessage message) {
        holder.messageLabel.setText(message.message);
        holder.nameLabel.setText(message.sender.getFirstName() + " " + message.sender.getLastName());
        holder.hourLabel.setText(timeFormatter.format(message.date));
        Glide.with(holder.itemView.getContext()).load(message.sender.getAvatarUrl()).into(holder.profileImage);
    }

    /**
     * Own text rows show only the text and the time, without a name or avatar.
     */
    private void bindTextMineView(TextMineViewHolder holder, TextMessage message) {
        holder.messageLabel.setText(message.message);
        holder.hourLabel.setText(timeFormatter.format(message.date));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ViewType.TEXT_MINE.ordinal()) {
            return new TextMineViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_conversation_message_text_mine, parent, false));
        } else if (viewType == ViewType.TEXT_OTHER.ordinal()) {
            return new TextOtherViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_conversation_message_text_other, parent, false));
        } else if (viewType == ViewType.FILE_MINE.ordinal()) {
            return new FileMineViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_conversation_message_file_mine, parent, false));
        } else if (viewType == ViewType.FILE_OTHER.ordinal()) {
            return new FileOtherViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_conversation_message_file_other, parent, false));
        } else if (viewType == ViewType.VISIO.ordinal()) {
            return new VisioViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_conversation_message_visio, parent, false));
        } else if (viewType == ViewType.DATE.ordinal()) {
            return new DateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_conversation_message_date, parent, false));
        }
        return null;
    }

    /**
     * Each holder looks up its views once, when it is created, so binding only sets their content.
     */
    protected class TextMineViewHolder extends RecyclerView.ViewHolder {

        private TextView messageLabel;
        private TextView hourLabel;

        public TextMineViewHolder(View view) {
            super(view);
            messageLabel = view.findViewById(R.id.labelMessage);
            hourLabel = view.findViewById(R.id.labelHour);
        }
    }

    protected class TextOtherViewHolder  extends RecyclerView.ViewHolder {

        private TextView nameLabel;
        private TextView messageLabel;
        private TextView hourLabel;
        private ImageView profileImage;

        public TextOtherViewHolder(View view) {
            super(view);
            nameLabel = view.findViewById(R.id.labelName);
            messageLabel = view.findViewById(R.id.labelMessage);
            hourLabel = view.findViewById(R.id.labelHour);
            profileImage = view.findViewById(R.id.imgProfile);
        }
    }

    /**
     * Keeps only the hour label, which is all bindFileMineView fills.
     */
    protected class FileMineViewHolder  extends RecyclerView.ViewHolder {

        private TextView hourLabel;

        public FileMineViewHolder(View view) {
            super(view);
            TextView messageLabel = view.findViewById(R.id.labelMessage);
            hourLabel = view.findViewById(R.id.labelHour);
        }
    }

    protected class FileOtherViewHolder  extends RecyclerView.ViewHolder {

        private TextView titleLabel;
        private TextView messageLabel;
        private TextView hourLabel;
        private ImageView profileImage;

        public FileOtherViewHolder(View view) {
            super(view);
            titleLabel = view.findViewById(R.id.labelTitle);
            messageLabel = view.findViewById(R.id.labelMessage);
            hourLabel = view.findViewById(R.id.labelHour);
            profileImage = view.findViewById(R.id.imgProfile);
        }
    }

    /**
     * Holds both avatars, the call time and the join control used by bindVisioView.
     */
    protected class VisioViewHolder extends RecyclerView.ViewHolder {

        private TextView hourLabel;
        private ImageView senderImage;
        private ImageView meImage;
        private TextView joinButton;

        public VisioViewHolder(View view) {
            super(view);
            hourLabel = view.findViewById(R.id.labelHour);
            senderImage = view.findViewById(R.id.imgSender);
            meImage = view.findViewById(R.id.imgMe);
            joinButton = view.findViewById(R.id.btnJoin);
        }
    }

    /**
     * Used for ImageMessage rows and filled by bindDateView.
     */
    protected class DateViewHolder extends RecyclerView.ViewHolder {

        private TextView dateLabel;

        public DateViewHolder(View view) {
            super(view);
            dateLabel = view.findViewById(R.id.labelDate);
        }
    }

    /**
     * Called only from a video-call row's join button, with that row's VisioMessage;
     * ConversationMessagesActivity opens its URL.
     */
    public interface OnFileClickListener {
        void onFileClick(VisioMessage message);
    }
}
