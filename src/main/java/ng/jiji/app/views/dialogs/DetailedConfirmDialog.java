package ng.jiji.app.views.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * A confirmation with a title, a detailed text and up to two buttons; a button runs its listener
 * and closes the dialog.
 */
public class DetailedConfirmDialog {

    public static class Builder {

        private final AlertDialog.Builder builder;
        private View.OnClickListener yesListener;
        private View.OnClickListener noListener;
        private AlertDialog dialog;

        /**
         * @param cancelable whether back and a tap outside close the dialog without an answer.
         */
        public Builder(Context context, boolean cancelable) {
            this.builder = new AlertDialog.Builder(context).setCancelable(cancelable);
        }

        public Builder title(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public Builder text(CharSequence text) {
            builder.setMessage(text);
            return this;
        }

        public Builder yesButton(CharSequence caption, View.OnClickListener listener) {
            yesListener = listener;
            builder.setPositiveButton(caption, this::onButton);
            return this;
        }

        public Builder noButton(CharSequence caption, View.OnClickListener listener) {
            noListener = listener;
            builder.setNegativeButton(caption, this::onButton);
            return this;
        }

        private void onButton(DialogInterface d, int which) {
            View.OnClickListener listener = which == DialogInterface.BUTTON_POSITIVE ? yesListener : noListener;
            if (listener != null) {
                listener.onClick(dialog.getButton(which));
            }
        }

        public AlertDialog show() {
            dialog = builder.create();
            dialog.show();
            return dialog;
        }
    }
}
