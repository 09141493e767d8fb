/*
 * Text-entry dialog whose positive button reads the EditText. Blank input is rejected with a
 * message through DialogManager and the dialog stays open; otherwise the text goes to
 * TextPostListener and the dialog is dismissed.
 */
package com.fenbedex.fenbedex.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.manager.DialogManager;

public final class PostTextDialog extends BaseDialog {
    public interface TextPostListener {
        void onTextPosted(String message);
    }

    private final EditText editMessage;

    public PostTextDialog(final Context context, final TextPostListener listener) {
        super(context, R.style.Dialog);
        layoutResId = R.layout.dialog_post_text;
        initViews(context);
        final View v = rootView;
        editMessage = v.findViewById(R.id.editMessage);
        v.findViewById(R.id.btnPositive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = editMessage.getText().toString();
                // Trimming is used only for the check: "   " is rejected, while " hi " is passed
                // on with its spaces kept.
                if (message.trim().length() == 0){
                    DialogManager.Companion.getInstance().showMessage(
                            context.getString(R.string.oooooops),
                            context.getString(R.string.you_can_not_post_an_empty_message)
                    );
                    return;
                }
                // A null listener is allowed; the dialog still closes after valid input.
                if (listener != null) {
                    listener.onTextPosted(message);
                }
                dismissFade();
            }
        });
    }
}
