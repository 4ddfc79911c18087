/*
 * Drives the in-page chat block, which has a real input, a dummy input, a send button and a row of
 * suggestion chips. Taps on send and on chips pass through onClick, which tags the send view with
 * the typed text and then forwards the tap to the single listener. Taps on the dummy input go to
 * the listener directly. interceptMessageInput swaps the real input for the dummy one, and
 * fillSuggestions rebuilds the chip row or hides it.
 */
package ng.jiji.app.pages.advert.sections;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ng.jiji.app.R;
import ng.jiji.bl_entities.chat.ChatMessageSuggestion;
import ng.jiji.views.cells.TypedViewHolder;

public class InpageChatViewHolder
    extends TypedViewHolder
    implements View.OnClickListener
{
    private static final int SUGGESTION_ITEM_LAYOUT = R.layout.block_chat_message_suggestion;

    static final int LAYOUT = R.layout.block_advert_inpage_chat_block;

    private final View.OnClickListener listener;
    private final LinearLayout suggestionsParent;
    private final View suggestionsPanel;
    private final TextView inPageChatInput;
    /**
     * Shown instead of the real input after interceptMessageInput; its taps reach the listener
     * without passing through onClick.
     */
    private final TextView dummyChatInput;

    InpageChatViewHolder(View itemView, View.OnClickListener listener, View.OnFocusChangeListener inputFocusListener) {
        super(itemView, LAYOUT);

        suggestionsPanel = itemView.findViewById(R.id.suggestions_block);
        suggestionsParent = itemView.findViewById(R.id.chat_suggestions);

        itemView.findViewById(R.id.chatSend).setOnClickListener(this);
        inPageChatInput = itemView.findViewById(R.id.chatBox);
        inPageChatInput.setOnFocusChangeListener(inputFocusListener);
        // A tap also reports focus gained, so the focus listener hears about taps on an input that
        // already has focus.
        inPageChatInput.setOnClickListener(v -> inputFocusListener.onFocusChange(v, true));
        dummyChatInput = itemView.findViewById(R.id.dummyChatBox);
        dummyChatInput.setOnClickListener(listener);
        this.listener = listener;
    }

    public void interceptMessageInput() {
        dummyChatInput.setVisibility(View.VISIBLE);
        inPageChatInput.setVisibility(View.GONE);
    }

    public void fillSuggestions(List<ChatMessageSuggestion> suggestions) {
        // Null or empty hides the panel and returns before any chip views are removed or added.
        if (suggestions == null || suggestions.isEmpty()) {
            suggestionsPanel.setVisibility(View.GONE);
            return;
        }

        suggestionsParent.removeAllViews();
        // Ten density-independent pixels; at density 2.0 this is 20 px.
        int offset = (int)(itemView
                .getResources()
                .getDisplayMetrics()
                .density * 10);
        LayoutInflater inflater = LayoutInflater.from(suggestionsParent.getContext());
        boolean firstItem = true;
        for (ChatMessageSuggestion suggestion : suggestions) {
            String template = suggestion.getTemplate();
            String value = suggestion.getLabel();
            // Each missing text falls back to the other, and when both exist the label is
            // displayed; for example, label Hi with template Hello there shows Hi.
            if (value == null) {
                value = template;
            } else if (template == null) {
                template = value;
            } else {
                // the label is shown when present
                template = value;
            }
            // value is null only when both the label and the template are null, and such a
            // suggestion gets no chip.
            if (value == null)
                continue;
            TextView view = (TextView)inflater.inflate(
                    SUGGESTION_ITEM_LAYOUT, suggestionsParent, false);
            view.setText(template);
            // The suggestion itself becomes the tag, so the listener can read it back from the
            // clicked view.
            view.setTag(suggestion);
            view.setOnClickListener(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // The first chip gets the offset on both sides and later chips only on the right,
            // giving equal gaps plus a leading margin.
            if (firstItem) {
                lp.setMargins(offset, 0, offset, 0);
                firstItem = false;
            } else {
                lp.setMargins(0, 0, offset, 0);
            }
            view.setLayoutParams(lp);
            suggestionsParent.addView(view);
        }
        suggestionsPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // For send, the current text is stored as the view's tag before forwarding, so the
        // listener reads the message from the tag; if reading the text fails, the tag is an empty
        // string.
        if (view.getId() == R.id.chatSend) {
            String chatMsg;
            try {
                chatMsg = inPageChatInput.getText().toString();
            } catch (Exception e) {
                chatMsg = "";
            }
            view.setTag(chatMsg);
        }

        // Chip taps arrive here with their suggestion tag unchanged.
        if (listener != null) {
            listener.onClick(view);
        }
    }

    public void setChatMessage(String msg) {
        inPageChatInput.setText(msg);
    }
}
