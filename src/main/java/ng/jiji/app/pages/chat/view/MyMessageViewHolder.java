/*
 * Binds one of the user's own chat messages into a card: the superclass fills the shared fields, a
 * ChatMessageStatusViewHolder fills the status row, and the theme picks the card colour from the
 * message status. The holder remembers whether the last message bound to it was SENDING, so a
 * later bind with a DELIVERED message fades the colour in rather than switching it at once.
 */
package ng.jiji.app.pages.chat.view;

import android.view.View;

import androidx.cardview.widget.CardView;

import ng.jiji.app.R;
import ng.jiji.bl_entities.chat.ChatMessageItem;
import ng.jiji.bl_entities.chat.ChatMessageStatus;
import ng.jiji.utils.dates.DateFormatter;
import ng.jiji.views.animations.AnimUtils;

class MyMessageViewHolder extends BaseMessageViewHolder
{
    static final int LAYOUT = R.layout.item_chat_msg_my;

    private final ChatMessageStatusViewHolder statusViewHolder;

    private final CardView container;

    /**
     * True only while the most recent message bound to this holder had SENDING status; the next
     * fill reads it before overwriting it.
     */
    private boolean isLoading = false;

    MyMessageViewHolder(
            View itemView,
            View.OnClickListener listener
    ) {
        super(itemView, listener);

        statusViewHolder = new ChatMessageStatusViewHolder(itemView);

        container = itemView.findViewById(R.id.msg_container);
        // The long press is reported through the ordinary click listener with the card as the
        // view; returning true consumes it so no plain click follows.
        container.setOnLongClickListener(v -> {
            listener.onClick(v);
            return true;
        });
    }

    @Override
    void fill(
            ChatMessageItem message,
            ChatUITheme uiTheme,
            DateFormatter dateFormatter
    ) {
        super.fill(message, uiTheme, dateFormatter);
        statusViewHolder.fill(message, uiTheme, dateFormatter);

        // The listener reads the pressed message back from this tag.
        container.setTag(message);

        final int newBgColor = uiTheme.getBackgroundColor(message.getStatus());
        // Example: a bind with SENDING, then a bind with DELIVERED, fades from the sending colour
        // to the delivered colour over 500 ms; every other combination sets the colour directly.
        if (isLoading && message.getStatus() == ChatMessageStatus.DELIVERED) {
            AnimUtils.animateCardViewBGColorTransition(
                    container,
                    uiTheme.getBackgroundColor(ChatMessageStatus.SENDING),
                    newBgColor,
                    500L
            );
        } else {
            container.setCardBackgroundColor(newBgColor);
        }

        // Updated after the colour is chosen, so the check above always sees the previous bind's
        // status.
        isLoading = (
                message.getStatus() == ChatMessageStatus.SENDING
        );
    }
}
