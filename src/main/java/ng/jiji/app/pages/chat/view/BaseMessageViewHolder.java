package ng.jiji.app.pages.chat.view;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ng.jiji.app.R;
import ng.jiji.bl_entities.chat.ChatMessageItem;
import ng.jiji.utils.dates.DateFormatter;

/**
 * A text message (with the number of its photos, if any) and its time. Used as is for the other
 * user's messages.
 */
class BaseMessageViewHolder extends RecyclerView.ViewHolder
{
    static final int LAYOUT = R.layout.item_chat_msg;

    private final TextView message;
    private final TextView date;

    BaseMessageViewHolder(
            View itemView,
            View.OnClickListener listener
    ) {
        super(itemView);
        message = itemView.findViewById(R.id.message);
        date = itemView.findViewById(R.id.date);
        // A click on the text goes to the listener with the message as the view's tag.
        message.setOnClickListener(listener);
    }

    void fill(
            ChatMessageItem message,
            ChatUITheme uiTheme,
            DateFormatter dateFormatter
    ) {
        this.message.setTag(message);
        String text = message.hasMessage() ? message.getMessage() : "";
        if (message.hasImage()) {
            int count = message.getImages().length();
            text = (text.isEmpty() ? "" : text + "\n") + count + (count > 1 ? " photos" : " photo");
        } else if (message.hasAudio()) {
            text = (text.isEmpty() ? "" : text + "\n") + "Voice message";
        }
        this.message.setText(text);
        date.setText(dateFormatter.getLocalDateFormat("HH:mm").format(message.getDateRaw()));
    }
}
