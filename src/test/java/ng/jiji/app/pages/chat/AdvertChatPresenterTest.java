package ng.jiji.app.pages.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.bl_entities.chat.ChatFeedData;
import ng.jiji.bl_entities.chat.ChatMessageItem;
import ng.jiji.bl_entities.chat.ChatMessageStatus;
import ng.jiji.bl_entities.chat.ChatSendResponse;
import ng.jiji.bl_entities.chat.IChronologicalItem;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.interfaces.BaseResponse;
import ng.jiji.utils.interfaces.IBaseRequestCallback;
import ng.jiji.utils.interfaces.Status;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The chat presenter against a model that records the requests it is given and a view that records
 * what it is told to show; the test answers the requests as the server would.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertChatPresenterTest {

    private static final int ME = 1;
    private static final int SELLER = 2;
    private static final int ADVERT = 10;

    private final List<INetworkRequestCallback<ChatFeedData>> feedRequests = new ArrayList<>();
    private final List<Integer> feedOffsets = new ArrayList<>();
    private final List<JSONObject> sent = new ArrayList<>();
    private final List<IBaseRequestCallback<ChatSendResponse>> sendRequests = new ArrayList<>();
    private List<IChronologicalItem> shownFeed;

    private AdvertChatPresenter presenter;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        IAdvertChatModel model = (IAdvertChatModel) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IAdvertChatModel.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "loadChatFeed":
                            feedOffsets.add((Integer) args[2]);
                            feedRequests.add((INetworkRequestCallback<ChatFeedData>) args[3]);
                            return null;
                        case "sendMessage":
                            sent.add((JSONObject) args[1]);
                            sendRequests.add((IBaseRequestCallback<ChatSendResponse>) args[3]);
                            return null;
                        case "getMyProfileUserId": return ME;
                        case "isUploadingImages": return false;
                        case "getDraftMessages":
                        case "getUploadingImages":
                        case "loadCachedAttachments": return new ArrayList<>();
                        case "fixAvatarUrl":
                        case "getString": return String.valueOf(args[0]);
                        default: return null;
                    }
                });
        IAdvertChatView view = (IAdvertChatView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IAdvertChatView.class}, (proxy, method, args) -> {
                    if (method.getName().equals("showChatFeed")) {
                        shownFeed = (List<IChronologicalItem>) args[0];
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                });

        presenter = new AdvertChatPresenter(view, model);
        PageRequest request = new PageRequest(R.layout.fragment_user_advert_chat);
        request.setParams(new JSONObject().put("advert_id", ADVERT).put("user_id", SELLER).put("user_name", "Ann"));
        presenter.setInitialData(request);
        presenter.present();
    }

    private static JSONObject message(long id, int from, int to, long date, String text) throws Exception {
        return new JSONObject().put("msg_id", id).put("from_user_id", from).put("to_user_id", to)
                .put("date_raw", date).put("text", text).put("status", "seen");
    }

    private void answerFeed(int request, boolean hasMore, JSONObject... messages) throws Exception {
        JSONObject json = new JSONObject().put("has_more", hasMore).put("messages", new org.json.JSONArray());
        for (JSONObject m : messages) json.getJSONArray("messages").put(m);
        feedRequests.get(request).onResult(new NetworkResponse<>(new ChatFeedData(json, ADVERT, SELLER, ME, 1)));
    }

    private ChatMessageItem shown(int i) {
        return (ChatMessageItem) shownFeed.get(i);
    }

    @Test
    public void typedMessageShowsAsSendingThenAsDeliveredUnderTheServersId() throws Exception {
        answerFeed(0, false, message(5, SELLER, ME, 1000, "Still available"));

        presenter.sendTextMessage("  ", null);
        assertTrue(sent.isEmpty());

        presenter.sendTextMessage(" Can I see it? ", null);
        assertEquals("Can I see it?", sent.get(0).getString("text"));
        assertEquals(ADVERT, sent.get(0).getInt("advert_id"));
        assertEquals(2, shownFeed.size());
        assertEquals(ChatMessageStatus.SENDING, shown(1).getStatus());

        ChatSendResponse answer = new ChatSendResponse();
        answer.load(new JSONObject().put("result", "ok").put("message_id", 77));
        sendRequests.get(0).onResult(new BaseResponse<>(answer, Status.S_OK));

        assertEquals(2, shownFeed.size());
        assertEquals(77, shown(1).getId());
        assertEquals(ChatMessageStatus.DELIVERED, shown(1).getStatus());
        assertTrue(shown(1).isMine());
    }

    @Test
    public void messageTheServerRefusesShowsAsFailedAndCanBeSentAgain() throws Exception {
        answerFeed(0, false);
        presenter.sendSticker("smile");
        assertEquals("smile", sent.get(0).getString("sticker_id"));

        ChatSendResponse refused = new ChatSendResponse();
        refused.load(new JSONObject().put("status", "error").put("result", "Write a message"));
        sendRequests.get(0).onResult(new BaseResponse<>(refused, Status.S_OK));
        assertEquals(ChatMessageStatus.ERROR, shown(0).getStatus());

        presenter.resendMessage(shown(0));
        assertEquals(2, sent.size());
        assertEquals(ChatMessageStatus.SENDING, shown(0).getStatus());
    }

    @Test
    public void olderPageStartsAfterTheServersMessagesAndKeepsDateOrder() throws Exception {
        answerFeed(0, true, message(8, SELLER, ME, 3000, "c"), message(7, ME, SELLER, 2000, "b"));
        assertEquals("b", shown(0).getMessage());
        assertTrue(shown(0).isMine());

        presenter.loadOlderMessages();
        assertEquals(Integer.valueOf(2), feedOffsets.get(1));
        answerFeed(1, false, message(6, SELLER, ME, 1000, "a"), message(7, ME, SELLER, 2000, "b"));

        assertEquals(3, shownFeed.size());
        assertEquals("a", shown(0).getMessage());
        assertEquals("c", shown(2).getMessage());

        // Nothing is left to load.
        presenter.loadOlderMessages();
        assertEquals(2, feedRequests.size());
        assertEquals(Collections.emptyList(), sent);
    }
}
