package ng.jiji.app.pages.chat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.test.core.app.ApplicationProvider;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.app.R;
import ng.jiji.bl_entities.chat.ChatMessageItem;
import ng.jiji.bl_entities.chat.ChatMessageStatus;
import ng.jiji.utils.dates.DateFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatMessageViewHoldersTest {

    private final Context context = new ContextThemeWrapper(
            ApplicationProvider.getApplicationContext(), androidx.appcompat.R.style.Theme_AppCompat_Light);
    private final ChatUITheme theme = new ChatUITheme(context);
    private final DateFormatter dates = new DateFormatter("UTC");

    private View inflate(int layout) {
        return LayoutInflater.from(context).inflate(layout, new FrameLayout(context), false);
    }

    private static ChatMessageItem message(ChatMessageStatus status, String text, String sticker) {
        return new ChatMessageItem(5, 10, 1, 2, 0, text, null, 3_600_000L, 0, status, sticker, null, null);
    }

    @Test
    public void myMessageShowsItsStatusAsItIsSent() {
        List<View> clicked = new ArrayList<>();
        View view = inflate(MyMessageViewHolder.LAYOUT);
        MyMessageViewHolder holder = new MyMessageViewHolder(view, clicked::add);

        holder.fill(message(ChatMessageStatus.SENDING, "Hello", null), theme, dates);
        assertEquals("Hello", ((TextView) view.findViewById(R.id.message)).getText().toString());
        assertEquals("01:00", ((TextView) view.findViewById(R.id.date)).getText().toString());
        assertEquals(context.getString(R.string.chat_status_sending), ((TextView) view.findViewById(R.id.status)).getText().toString());
        CardView card = view.findViewById(R.id.msg_container);
        assertEquals(ContextCompat.getColor(context, R.color.chat_msg_sending_bg), card.getCardBackgroundColor().getDefaultColor());

        ChatMessageItem failed = message(ChatMessageStatus.ERROR, "Hello", null);
        holder.fill(failed, theme, dates);
        assertEquals(context.getString(R.string.chat_status_error), ((TextView) view.findViewById(R.id.status)).getText().toString());
        assertEquals(ContextCompat.getColor(context, R.color.chat_msg_error_bg), card.getCardBackgroundColor().getDefaultColor());

        // A long press hands the message on, as the card's tag.
        card.performLongClick();
        assertSame(failed, clicked.get(0).getTag());
    }

    @Test
    public void myStickerLoadsTheStickerAndShowsItsStatus() {
        List<String> loaded = new ArrayList<>();
        View view = inflate(MyStickerMessageViewHolder.LAYOUT);
        MyStickerMessageViewHolder holder = new MyStickerMessageViewHolder(view, v -> { });

        holder.fill(message(ChatMessageStatus.SEEN, null, "smile"), theme,
                (stickerId, target) -> loaded.add(stickerId + "@" + (target == view.findViewById(R.id.sticker))), dates);

        assertEquals("[smile@true]", loaded.toString());
        assertEquals(context.getString(R.string.chat_status_seen), ((TextView) view.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void otherUsersMessageCountsItsPhotos() throws Exception {
        View view = inflate(BaseMessageViewHolder.LAYOUT);
        BaseMessageViewHolder holder = new BaseMessageViewHolder(view, v -> { });
        ChatMessageItem photos = new ChatMessageItem(5, 10, 2, 1, 0, "Look", null, 0, 0, ChatMessageStatus.SEEN, null,
                new org.json.JSONArray("[\"http://x/1.png\",\"http://x/2.png\"]"), null);

        holder.fill(photos, theme, dates);

        assertEquals("Look\n2 photos", ((TextView) view.findViewById(R.id.message)).getText().toString());
    }
}
