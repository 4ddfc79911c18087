package ng.jiji.app.pages.chat.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ng.jiji.bl_entities.chat.ChatMessageSuggestion;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a tapped chat suggestion into a message. A suggestion without fields is ready at once; one
 * with fields (such as the price of an offer) first asks for their values, prefilled with the
 * suggested ones, and puts them in place of the "{field}" marks of its template.
 */
public class ChatSuggestionsDelegate {

    public interface IQuickMessageReadyListener {
        void onQuickMessageReady(ChatMessageSuggestion quickMessageItem, String text, JSONObject fields);
    }

    private final Activity activity;
    private final IQuickMessageReadyListener listener;

    public ChatSuggestionsDelegate(Activity activity, IQuickMessageReadyListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void onQuickMessageClicked(ChatMessageSuggestion suggestion) {
        JSONObject fields = suggestion.getFields();
        if (fields == null || fields.length() == 0) {
            listener.onQuickMessageReady(suggestion, suggestion.getTemplate(), null);
            return;
        }

        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        final List<String> names = new ArrayList<>();
        final List<EditText> inputs = new ArrayList<>();
        for (Iterator<String> it = fields.keys(); it.hasNext(); ) {
            String name = it.next();
            EditText input = new EditText(activity);
            input.setHint(name);
            Object value = fields.opt(name);
            if (value instanceof Number) {
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            input.setText(value == null || value == JSONObject.NULL ? "" : String.valueOf(value));
            form.addView(input);
            names.add(name);
            inputs.add(input);
        }

        new AlertDialog.Builder(activity)
                .setTitle(suggestion.getLabel())
                .setView(form)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    JSONObject values = new JSONObject();
                    String text = suggestion.getTemplate() == null ? "" : suggestion.getTemplate();
                    for (int i = 0; i < names.size(); i++) {
                        String value = inputs.get(i).getText().toString().trim();
                        try {
                            values.put(names.get(i), value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        text = text.replace("{" + names.get(i) + "}", value);
                    }
                    listener.onQuickMessageReady(suggestion, text, values);
                })
                .show();
    }
}
