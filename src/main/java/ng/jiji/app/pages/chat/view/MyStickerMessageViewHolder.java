/*
 * Binds a sticker the user sent: the base sticker holder shows the sticker through the given
 * loader, and a ChatMessageStatusViewHolder fills the status row for the same message. A long
 * press on the sticker goes to the given click listener with the sticker view, whose tag holds the
 * bound message.
 */
package ng.jiji.app.pages.chat.view;

import android.view.View;

import ng.jiji.app.R;
import ng.jiji.app.pages.chat.model.IStickerLoader;
import ng.jiji.bl_entities.chat.ChatMessageItem;
import ng.jiji.utils.dates.DateFormatter;

class MyStickerMessageViewHolder extends BaseStickerMessageViewHolder
{
    static final int LAYOUT = R.layout.item_chat_sticker_my;

    private final ChatMessageStatusViewHolder statusViewHolder;

    MyStickerMessageViewHolder(
            View itemView,
            View.OnClickListener onLongClickListener
    ) {
        super(itemView);

        statusViewHolder = new ChatMessageStatusViewHolder(itemView);

        // Returning true consumes the long press so no plain click follows.
        stickerView.setOnLongClickListener(v -> {
            onLongClickListener.onClick(v);
            return true;
        });
    }

    @Override
    void fill(
            ChatMessageItem message,
            ChatUITheme uiTheme,
            IStickerLoader stickerLoader,
            DateFormatter dateFormatter
    ) {
        super.fill(message, uiTheme, stickerLoader, dateFormatter);

        stickerView.setTag(message);

        statusViewHolder.fill(message, uiTheme, dateFormatter);
    }
}
