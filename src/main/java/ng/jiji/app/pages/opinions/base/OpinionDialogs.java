/*
 * Opens full-screen dialogs for typing reply text. One is prefilled with an existing reply's
 * comment; the other starts empty for a new reply to a parent opinion. Both report an item and the
 * typed text through one callback interface. This happens either when the keyboard's action key
 * fires or when the done button is pressed.
 */
package ng.jiji.app.pages.opinions.base;

import android.content.Context;
import android.view.inputmethod.EditorInfo;

import ng.jiji.app.R;
import ng.jiji.app.views.dialogs.CustomFullScreenDialog;
import ng.jiji.bl_entities.opinion.OpinionItem;

public class OpinionDialogs {

    /**
     * Receives the reply being edited, or the parent being answered, together with the text read
     * from the dialog.
     */
    public interface OnOpinionReplyTextEdited {
        void onReplyTextEdited(OpinionItem item, String text);
    }

    public static void showEditReply(Context context, OpinionItem item, OnOpinionReplyTextEdited handler) {
        CustomFullScreenDialog.Builder builder = new CustomFullScreenDialog.Builder(context, R.layout.dialog_edit_opinion_reply);
        // The dialog is taken from the builder before show, so the listeners below can read its
        // text field and dismiss it.
        final CustomFullScreenDialog dialog = builder.getDialog();
        builder
                .dialogBackground(R.drawable.dialog_transparent)
                .textInput(R.id.text, item.getComment(),
                        (v, actionId, event) -> {
                            // Go, search, send, next and done all count as submitting. Any other
                            // action id returns false and leaves the event to the editor's default
                            // handling.
                            boolean ok = actionId == EditorInfo.IME_ACTION_GO
                                    || actionId == EditorInfo.IME_ACTION_SEARCH
                                    || actionId == EditorInfo.IME_ACTION_SEND
                                    || actionId == EditorInfo.IME_ACTION_NEXT
                                    || actionId == EditorInfo.IME_ACTION_DONE;
                            if (ok) {
                                handler.onReplyTextEdited(item, dialog.text);
                                dialog.dismiss();
                            }
                            return ok;
                }).button(R.id.done, v -> {
                    // The done button passes the text to the handler; this listener itself does
                    // not dismiss the dialog.
                    handler.onReplyTextEdited(item, dialog.text);
                }).button(R.id.dialog_container, v -> {
                    // do nothing
                })
                .show();
    }

    public static void showCreateReply(Context context, OpinionItem parent, OnOpinionReplyTextEdited handler) {
        CustomFullScreenDialog.Builder builder = new CustomFullScreenDialog.Builder(context, R.layout.dialog_edit_opinion_reply);
        final CustomFullScreenDialog dialog = builder.getDialog();
        builder
                .dialogBackground(R.drawable.dialog_transparent)
                .textInput(R.id.text, "",
                        (v, actionId, event) -> {
                            boolean ok = actionId == EditorInfo.IME_ACTION_GO
                                    || actionId == EditorInfo.IME_ACTION_SEARCH
                                    || actionId == EditorInfo.IME_ACTION_SEND
                                    || actionId == EditorInfo.IME_ACTION_NEXT
                                    || actionId == EditorInfo.IME_ACTION_DONE;
                            if (ok) {
                                // Same flow as in showEditReply, but the callback is given the
                                // parent opinion rather than a reply.
                                handler.onReplyTextEdited(parent, dialog.text);
                                dialog.dismiss();
                            }
                            return ok;
                }).button(R.id.done, v -> {
                    handler.onReplyTextEdited(parent, dialog.text);
                }).button(R.id.dialog_container, v -> {
                    // do nothing
                })
                .show();
    }
}
