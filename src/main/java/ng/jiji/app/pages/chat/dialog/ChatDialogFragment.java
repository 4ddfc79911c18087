package ng.jiji.app.pages.chat.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.bl_entities.chat.ChatMessageSuggestion;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A first message to the seller, typed over the advert page (its parent, an IChatDialogDelegate).
 * Sending opens the chat, which sends the message.
 */
public class ChatDialogFragment extends DialogFragment {

    private static final String ARG_MESSAGE = "message";
    private static final String ARG_SUGGESTION = "suggestion";

    /** The text to start with and the suggestion it came from; either may be null. */
    public void setInitialMessage(String message, ChatMessageSuggestion suggestion) {
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        if (suggestion != null) {
            try {
                JSONObject json = new JSONObject()
                        .putOpt("label", suggestion.getLabel())
                        .putOpt("template", suggestion.getTemplate())
                        .putOpt("type", suggestion.getType())
                        .putOpt("fields", suggestion.getFields())
                        .putOpt("values", suggestion.getValues());
                args.putString(ARG_SUGGESTION, json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        final EditText text = new EditText(requireContext());
        text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        text.setHint(R.string.chat_hint);
        text.setText(args.getString(ARG_MESSAGE));
        final String suggestion = args.getString(ARG_SUGGESTION);

        return new AlertDialog.Builder(requireContext())
                .setView(text)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.chat_send, (dialog, which) ->
                        openChat(text.getText().toString().trim(), suggestion))
                .create();
    }

    private void openChat(String message, String suggestion) {
        if (!(getParentFragment() instanceof IChatDialogDelegate)) {
            return;
        }
        IChatDialogDelegate delegate = (IChatDialogDelegate) getParentFragment();
        PageRequest request = delegate.createChatRequest();
        try {
            JSONObject params = request.getParams() == null ? new JSONObject() : request.getParams();
            if (!message.isEmpty()) {
                params.put("message", message);
            }
            if (suggestion != null) {
                JSONObject json = new JSONObject(suggestion);
                params.put("suggestion", json);
                params.putOpt("suggestion_values", json.optJSONObject("values"));
            }
            request.setParams(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        delegate.open(request);
    }
}
