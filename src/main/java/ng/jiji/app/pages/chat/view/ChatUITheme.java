package ng.jiji.app.pages.chat.view;

import android.content.Context;

import androidx.core.content.ContextCompat;

import ng.jiji.app.R;
import ng.jiji.bl_entities.chat.ChatMessageStatus;

/**
 * The colours of my message cards and their status line, one per message status.
 */
class ChatUITheme {

    private final Context context;

    ChatUITheme(Context context) {
        this.context = context;
    }

    int getBackgroundColor(ChatMessageStatus status) {
        switch (status) {
            case SENDING:
            case INITIAL:
                return ContextCompat.getColor(context, R.color.chat_msg_sending_bg);
            case ERROR:
                return ContextCompat.getColor(context, R.color.chat_msg_error_bg);
            default:
                return ContextCompat.getColor(context, R.color.chat_msg_my_bg);
        }
    }

    String getStatusText(ChatMessageStatus status) {
        switch (status) {
            case SENDING:
            case INITIAL:
                return context.getString(R.string.chat_status_sending);
            case DELIVERED:
                return context.getString(R.string.chat_status_delivered);
            case SEEN:
                return context.getString(R.string.chat_status_seen);
            default:
                return context.getString(R.string.chat_status_error);
        }
    }
}
