package ng.jiji.app.pages.chat.view;

import android.view.View;
import android.widget.TextView;

import ng.jiji.app.R;
import ng.jiji.bl_entities.chat.ChatMessageItem;
import ng.jiji.utils.dates.DateFormatter;

/**
 * The status line under my own messages: sending, delivered, seen or failed.
 */
class ChatMessageStatusViewHolder {

    private final TextView status;

    ChatMessageStatusViewHolder(View itemView) {
        status = itemView.findViewById(R.id.status);
    }

    void fill(ChatMessageItem message, ChatUITheme uiTheme, DateFormatter dateFormatter) {
        status.setText(uiTheme.getStatusText(message.getStatus()));
    }
}
