package ng.jiji.app.pages.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import java.util.List;

import com.livechatinc.inappchat.button.FloatingLiveChatMenu;

import apiserver.ApiServer;
import apiserver.ChatStand;
import ng.jiji.app.AppStart;
import ng.jiji.app.JijiActivity;
import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.app.pages.chat.view.AdvertChatPage;
import ng.jiji.app.pages.chatrooms.view.MessagesPage;
import ng.jiji.app.pages.demo.DemoChatPage;

/** The chat jobs, run the app's way: router -> page -> action -> the backend stand-in and the screen. */
@RunWith(RobolectricTestRunner.class)
public class ChatPagesTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.backend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private BasePage openChat(JijiActivity activity, long advertId, int userId) {
        activity.getRouter().open(RequestBuilder.makeAdvertChat(advertId, userId));
        AppStart.idle(1500);
        return AppStart.currentPage(activity);
    }

    @Test
    public void theChatFeatureDemoPagesItselfUntilClosed() {
        JijiActivity activity = AppStart.launch(null);
        activity.showFeaturePresentation(ng.jiji.presentations.AppFeature.CHAT_VOICE_STICKER);
        android.app.Dialog demo = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        androidx.viewpager.widget.ViewPager pager = demo.findViewById(R.id.pager);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());

        demo.findViewById(R.id.close).performClick();
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void recordingAVoiceMessageAsksForTheMicrophone() {
        JijiActivity activity = ChatJobs.signedIn(ChatJobs.ADA, "secret1");
        Shadows.shadowOf(activity.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BasePage page = openChat(activity, ChatStand.advertId(server, "Apple iPhone 11 64GB"),
                ChatStand.userId(server, ChatJobs.TUNDE));
        page.getView().findViewById(R.id.record).performClick();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertNotNull(asked);
        assertEquals(android.Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
    }

    @Test
    public void aTypedMessageReachesTheBackendAndShowsAsSent() {
        JijiActivity activity = ChatJobs.signedIn(ChatJobs.ADA, "secret1");
        int tunde = ChatStand.userId(server, ChatJobs.TUNDE);
        long advert = ChatStand.advertId(server, "Apple iPhone 11 64GB");
        BasePage page = openChat(activity, advert, tunde);
        assertTrue(page instanceof AdvertChatPage);
        View root = page.getView();
        ((EditText) root.findViewById(R.id.chat_text)).setText("Is the phone still available?");
        root.findViewById(R.id.send).performClick();
        AppStart.idle(1500);

        List<JsonObject> messages = ChatStand.messages(server);
        assertEquals(1, messages.size());
        assertEquals("Is the phone still available?", messages.get(0).get("text").getAsString());
        assertEquals(tunde, messages.get(0).get("to_user_id").getAsInt());
        View item = lastRow(root.findViewById(R.id.list));
        assertEquals("Is the phone still available?", ((TextView) item.findViewById(R.id.message)).getText().toString());
        assertEquals(activity.getString(R.string.chat_status_delivered), ((TextView) item.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void aMessageTheBackendHoldsShowsWithTheRoomsUnreadCountAndInTheChat() {
        int ada = ChatStand.userId(server, ChatJobs.ADA);
        int tunde = ChatStand.userId(server, ChatJobs.TUNDE);
        long advert = ChatStand.advertId(server, "Toyota Camry 2012");
        ChatStand.hold(server, tunde, ada, advert, "Can I see the car tomorrow?");
        JijiActivity activity = ChatJobs.signedIn(ChatJobs.ADA, "secret1");
        activity.getRouter().open(RequestBuilder.makeUserMessages());
        AppStart.idle(1500);
        BasePage page = AppStart.currentPage(activity);
        assertTrue(page instanceof MessagesPage);
        View room = lastRow(page.getView().findViewById(R.id.list));
        assertEquals("Tunde Bello", ((TextView) room.findViewById(R.id.user_name)).getText().toString());
        assertEquals("Can I see the car tomorrow?", ((TextView) room.findViewById(R.id.message)).getText().toString());
        assertEquals("1", ((TextView) room.findViewById(R.id.unread_count)).getText().toString());

        room.performClick();
        AppStart.idle(1500);
        page = AppStart.currentPage(activity);
        assertTrue(page instanceof AdvertChatPage);
        View message = lastRow(page.getView().findViewById(R.id.list));
        assertEquals("Can I see the car tomorrow?", ((TextView) message.findViewById(R.id.message)).getText().toString());
        assertNull(message.findViewById(R.id.status));
    }

    @Test
    public void aRoomArchivedFromTheChatsListLeavesItForTheArchive() {
        int ada = ChatStand.userId(server, ChatJobs.ADA);
        ChatStand.hold(server, ChatStand.userId(server, ChatJobs.TUNDE), ada, ChatStand.advertId(server, "2 bedroom flat in Lekki"), "Is the flat free?");
        JijiActivity activity = ChatJobs.signedIn(ChatJobs.ADA, "secret1");
        activity.getRouter().open(RequestBuilder.makeUserMessages());
        AppStart.idle(1500);
        View root = AppStart.currentPage(activity).getView();
        lastRow(root.findViewById(R.id.list)).performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.getMenu().performIdentifierAction(R.id.tab_archive, 0);
        AppStart.idle(1500);

        assertEquals(View.VISIBLE, root.findViewById(R.id.empty_view).getVisibility());
        root.findViewById(R.id.tab_archive).performClick();
        AppStart.idle(1500);
        View room = lastRow(root.findViewById(R.id.list));
        assertEquals("Is the flat free?", ((TextView) room.findViewById(R.id.message)).getText().toString());
        assertTrue(root.findViewById(R.id.tab_archive).isSelected());
    }

    @Test
    public void aPhotoAttachedIsUploadedAndSentAndShows() throws Exception {
        JijiActivity activity = ChatJobs.signedIn(ChatJobs.TUNDE, "secret2");
        int ada = ChatStand.userId(server, ChatJobs.ADA);
        BasePage page = openChat(activity, ChatStand.advertId(server, "Honda Accord 2015"), ada);
        View root = page.getView();
        root.findViewById(R.id.attach).performClick();
        Intent pick = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        File photo = new File(activity.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Shadows.shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AppStart.idle(1500);
        assertEquals(1, ((ViewGroup) root.findViewById(R.id.attachments)).getChildCount());

        root.findViewById(R.id.send).performClick();
        AppStart.idle(1500);
        List<JsonObject> messages = ChatStand.messages(server);
        assertEquals(1, messages.size());
        String url = messages.get(0).getAsJsonArray("images").get(0).getAsString();
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/files/\\d+\\.png"));
        assertEquals(0, ((ViewGroup) root.findViewById(R.id.attachments)).getChildCount());
        View item = lastRow(root.findViewById(R.id.list));
        assertEquals("1 photo", ((TextView) item.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void aStickerSentReachesTheBackendAndShows() {
        JijiActivity activity = ChatJobs.signedIn(ChatJobs.ADA, "secret1");
        int tunde = ChatStand.userId(server, ChatJobs.TUNDE);
        BasePage page = openChat(activity, ChatStand.advertId(server, "Samsung Galaxy A12"), tunde);
        View root = page.getView();
        root.findViewById(R.id.sticker_button).performClick();
        ViewGroup stickers = root.findViewById(R.id.stickers);
        assertEquals(View.VISIBLE, stickers.getVisibility());
        assertEquals(3, stickers.getChildCount());
        String stickerId = (String) stickers.getChildAt(1).getTag();
        stickers.getChildAt(1).performClick();
        AppStart.idle(1500);

        assertEquals(View.GONE, stickers.getVisibility());
        List<JsonObject> messages = ChatStand.messages(server);
        assertEquals(1, messages.size());
        assertEquals(stickerId, messages.get(0).get("sticker_id").getAsString());
        View item = lastRow(root.findViewById(R.id.list));
        assertNotNull(((ImageView) item.findViewById(R.id.sticker)).getDrawable());
        assertEquals(activity.getString(R.string.chat_status_delivered), ((TextView) item.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void theDemoChatOpensAndShowsItsMessagesOneByOne() {
        JijiActivity activity = AppStart.launch(null);
        activity.getRouter().open(RequestBuilder.makeDemoChat());
        AppStart.idle(500);
        BasePage page = AppStart.currentPage(activity);
        assertTrue(page instanceof DemoChatPage);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View first = page.getView().findViewById(R.id.message1);
        View last = page.getView().findViewById(R.id.message5);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertNotEquals(View.VISIBLE, last.getVisibility());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, last.getVisibility());
    }

    @Test
    public void liveSupportShowsTheConfiguredChatsAndOpensOne() {
        ChatStand.offerLiveSupport(server, "[{\"type\":\"whatsapp\",\"title\":\"WhatsApp\",\"link\":\"whatsapp://send?phone=+2348000000000\"},"
                + "{\"type\":\"telegram\"},{\"type\":\"intercom\"}]");
        JijiActivity activity = ChatJobs.signedIn(ChatJobs.ADA, "secret1");
        activity.getRouter().open(RequestBuilder.makeProfileHome());
        AppStart.idle(1500);
        FloatingLiveChatMenu menu = activity.findViewById(R.id.chat_button);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // The menu's own button, then one button per known chat type.
        assertEquals(3, menu.getChildCount());
        menu.findViewById(R.id.whatsup_button).performClick();
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("whatsapp://send?phone=+2348000000000", opened.getDataString());
    }

    @Test
    public void aMessageTheBackendRefusesShowsAsFailed() {
        JijiActivity activity = ChatJobs.signedIn(ChatJobs.ADA, "secret1");
        BasePage page = openChat(activity, 999999, ChatStand.userId(server, ChatJobs.TUNDE));
        View root = page.getView();
        ((EditText) root.findViewById(R.id.chat_text)).setText("Hello?");
        root.findViewById(R.id.send).performClick();
        AppStart.idle(1500);

        assertTrue(ChatStand.messages(server).isEmpty());
        View item = lastRow(root.findViewById(R.id.list));
        assertEquals("Hello?", ((TextView) item.findViewById(R.id.message)).getText().toString());
        assertEquals(activity.getString(R.string.chat_status_error), ((TextView) item.findViewById(R.id.status)).getText().toString());
    }

    /** The list laid out on a phone-sized screen, and its last row. */
    private static View lastRow(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertTrue("the list is empty", list.getChildCount() > 0);
        return list.getChildAt(list.getChildCount() - 1);
    }
}
