package ng.jiji.app.pages.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import apiserver.ApiServer;
import apiserver.ChatStand;
import ng.jiji.app.AppStart;
import ng.jiji.app.JijiActivity;
import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.app.pages.chat.view.AdvertChatPage;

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
        RecyclerView list = root.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View item = list.getChildAt(list.getChildCount() - 1);
        assertEquals("Is the phone still available?", ((TextView) item.findViewById(R.id.message)).getText().toString());
        assertEquals(activity.getString(R.string.chat_status_delivered), ((TextView) item.findViewById(R.id.status)).getText().toString());
    }
}
