/*
 * Holds the views of one conversation row and fills them from a ChatRoom: user name, avatar, a
 * one-line preview of the last message, date, an advert status badge, advert title and unread
 * count. Each view is null-checked, so layouts lacking one of these ids still bind, and each
 * branch sets visibility both ways because RecyclerView reuses holders that still show the
 * previous room's state.
 */
package ng.jiji.app.pages.chatrooms.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

import ng.jiji.app.R;
import ng.jiji.app.net.ApiPrefs;
import ng.jiji.bl_entities.chat.ChatMessageItem;
import ng.jiji.bl_entities.chat.ChatRoom;
import ng.jiji.imageloader.IImageLoaderHelper;
import ng.jiji.utils.dates.DateFormatter;
import ng.jiji.utils.texts.TextUtils;

class ConversationCell extends RecyclerView.ViewHolder {

    static final int LAYOUT = R.layout.item_chats;

    private TextView userName;
    private ImageView image;
    private TextView details;
    private TextView date;
    private View advertInfo;
    private TextView badge;
    private TextView advertTitle;
    private TextView unreadCount;

    /**
     * The room last bound by fill, public so code holding the cell can reach it.
     */
    public ChatRoom item;

    ConversationCell(
            View itemView,
            View.OnClickListener listener,
            View.OnLongClickListener longClickListener
    ) {
        super(itemView);
        itemView.setOnClickListener(listener);
        itemView.setOnLongClickListener(longClickListener);
        userName = itemView.findViewById(R.id.user_name);
        image = itemView.findViewById(R.id.profile_photo);
        details = itemView.findViewById(R.id.message);
        date = itemView.findViewById(R.id.date);
        advertInfo = itemView.findViewById(R.id.advert_info);
        badge = advertInfo.findViewById(R.id.advert_badge);
        advertTitle = advertInfo.findViewById(R.id.advert_title);
        unreadCount = itemView.findViewById(R.id.unread_count);
    }

    public void fill(ChatRoom item, IImageLoaderHelper imageLoader, int myUserId, DateFormatter dateFormatter) {
        // The room is also stored as the row view's tag, readable by code that only has the view,
        // such as the click listeners attached in the constructor.
        itemView.setTag(item);

        this.item = item;
        if (userName != null) {
            userName.setText(TextUtils.html(item.getUserName()));
        }

        if (image != null) {
            imageLoader.getImageLoader().loadImageUrl(
                    ApiPrefs.fixAvatar(item.getUserAvatarUrl()),
                    image, ImageView.ScaleType.CENTER_CROP, R.drawable.profile, ImageView.ScaleType.CENTER_CROP,
                    imageLoader.getImageBestSize());
        }

        if (details != null) {
            // Stays "Empty" when there is no last message, in which case the "You: " prefix is
            // never added.
            String message = "Empty";
            boolean fromMe = false;

            ChatMessageItem lastMessage = item.getLastMessage();
            if (lastMessage != null) {
                fromMe = lastMessage.getFromUserId() == myUserId;
                // Preview priority is audio, then sticker, then text, then images; a message with
                // none of these still reads "See attached photo".
                if (lastMessage.hasAudio()) {
                    message = "Voice message";
                } else if (lastMessage.hasSticker()) {
                    message = "Sticker";
                } else if (lastMessage.hasMessage()) {
                    message = lastMessage.getMessage();
                } else if (lastMessage.hasImage()) {
                    int count = lastMessage.getImages().length();
                    // The plural suffix appears only above one: 3 images give "See 3 attached
                    // photos", 1 gives "See 1 attached photo"; Locale.US keeps the digits in
                    // Western form.
                    message = String.format(Locale.US, "See %d attached photo%s", count, count>1 ? "s" : "");
                } else {
                    message = "See attached photo";
                }
            }
            // Messages sent by the current user get a "You: " prefix; both paths go through the
            // TextUtils HTML helpers.
            details.setText(fromMe ? TextUtils.htmlFormat("You: %s", message) : TextUtils.html(message));
            details.setVisibility(View.VISIBLE);
        }

        if (date != null) {
            date.setText(dateFormatter.formatConversationDateOrTime(item.getDateCreated()));
        }

        if (badge != null) {
            // A blocked user takes precedence over any advert status.
            if (item.isUserBlocked()) {
                badge.setText(R.string.blocked_ad);
                badge.setBackgroundResource(R.drawable.red_badge_bg);
                badge.setVisibility(View.VISIBLE);
            }
            else if (item.getAdvertStatus() != null) {
                // Statuses match in both underscore and space spellings; closed-like ones show an
                // orange closed badge, active or moderated ones hide it, and any other value is
                // shown capitalised on a green badge.
                switch (item.getAdvertStatus()) {
                    case "deleted":
                    case "closed":
                    case "on_hold":
                    case "on hold":
                        badge.setBackgroundResource(R.drawable.orange_badge_bg);
                        badge.setText(R.string.closed_ad);
                        badge.setVisibility(View.VISIBLE);
                        break;

                    case "active":
                    case "on_moderation":
                    case "on moderation":
                        badge.setVisibility(View.GONE);
                        break;

                    default:
                        badge.setBackgroundResource(R.drawable.green_badge_bg);
                        badge.setText(TextUtils.capitalizeString(item.getAdvertStatus()));
                        badge.setVisibility(View.VISIBLE);
                        break;
                }
            }
            else {
                badge.setVisibility(View.GONE);
            }
        }

        if (advertInfo != null) {
            if (item.getAdvertTitle() == null) {
                advertInfo.setVisibility(View.GONE);
            } else {
                advertInfo.setVisibility(View.VISIBLE);
                if (advertTitle != null) {
                    advertTitle.setText(item.getAdvertTitle());
                }
            }
        }

        if (unreadCount != null) {
            // Counts of zero or less hide the badge.
            if (item.getUnreadCount() > 0) {
                unreadCount.setText(String.valueOf(item.getUnreadCount()));
                unreadCount.setVisibility(View.VISIBLE);
            } else {
                unreadCount.setVisibility(View.GONE);
            }
        }
    }

}
