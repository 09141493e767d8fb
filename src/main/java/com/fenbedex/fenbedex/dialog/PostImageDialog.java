/*
 * Shows an image that Glide loads from the type string, along with a message field. The confirm
 * button passes that same string and the typed message to a PostSelectListener, then fades the
 * dialog out.
 */
package com.fenbedex.fenbedex.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenbedex.fenbedex.R;

public final class PostImageDialog extends BaseDialog {

    private final EditText messageField;

    public interface PostSelectListener {
        void onPostSelected(String imageURL, String message);
    }

    public PostImageDialog(Context context, final String type, final PostSelectListener listener) {
        super(context, R.style.Dialog);

        layoutResId = R.layout.dialog_post_image;

        initViews(context);

        ImageView imagePost = rootView.findViewById(R.id.image);
        Glide.with(context).load(type).into(imagePost);

        View v = rootView.findViewById(R.id.editMessage);
        messageField = (EditText)v;

        // Looked up on the dialog rather than rootView; this works because initViews has already
        // set the content view.
        TextView btnPositive = findViewById(R.id.confirmButton);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                String message = messageField.getText().toString();

                if (listener != null) {
                    // An empty message is reported as null rather than as an empty string.
                    listener.onPostSelected(type, message.length() == 0 ? null : message);
                }

                dismissFade();
            }
        });
    }
}
