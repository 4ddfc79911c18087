package ng.jiji.app.pages.chat.model;

import android.widget.ImageView;

/**
 * Shows a chat sticker, given by its id, in an image view.
 */
public interface IStickerLoader {

    void loadSticker(String stickerId, ImageView target);
}
