package ng.jiji.app.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

/**
 * A dialog that fills the screen with a given layout. Its buttons run their listener and close it;
 * a text input keeps the dialog's text up to date.
 */
public class CustomFullScreenDialog extends Dialog {

    /**
     * The current text of the dialog's text input.
     */
    public String text = "";

    private CustomFullScreenDialog(Context context, int layout) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public static class Builder {

        private final CustomFullScreenDialog dialog;

        public Builder(Context context, int layout) {
            this.dialog = new CustomFullScreenDialog(context, layout);
        }

        public CustomFullScreenDialog getDialog() {
            return dialog;
        }

        public Builder dialogBackground(int drawable) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(drawable);
            }
            return this;
        }

        public Builder textInput(int viewId, String initialText, TextView.OnEditorActionListener actionListener) {
            TextView input = dialog.findViewById(viewId);
            dialog.text = initialText == null ? "" : initialText;
            input.setText(dialog.text);
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    dialog.text = s.toString();
                }
            });
            input.setOnEditorActionListener(actionListener);
            return this;
        }

        public Builder button(int viewId, View.OnClickListener listener) {
            dialog.findViewById(viewId).setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            });
            return this;
        }

        public CustomFullScreenDialog show() {
            dialog.show();
            return dialog;
        }
    }
}
