package ng.jiji.app.pages.chat.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ng.jiji.app.R;
import ng.jiji.app.pages.chat.model.IStickerLoader;
import ng.jiji.bl_entities.chat.ChatMessageItem;
import ng.jiji.utils.dates.DateFormatter;

/**
 * A sticker message and its time. Used as is for the other user's stickers.
 */
class BaseStickerMessageViewHolder extends RecyclerView.ViewHolder
{
    static final int LAYOUT = R.layout.item_chat_sticker;

    final ImageView stickerView;
    private final TextView date;

    BaseStickerMessageViewHolder(View itemView) {
        super(itemView);
        stickerView = itemView.findViewById(R.id.sticker);
        date = itemView.findViewById(R.id.date);
    }

    void fill(
            ChatMessageItem message,
            ChatUITheme uiTheme,
            IStickerLoader stickerLoader,
            DateFormatter dateFormatter
    ) {
        stickerLoader.loadSticker(message.getStickerId(), stickerView);
        date.setText(dateFormatter.getLocalDateFormat("HH:mm").format(message.getDateRaw()));
    }
}
