package apiserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** The chat tests' view of the backend stand-in's store: its users, adverts and messages. */
public final class ChatStand {

    private ChatStand() {
    }

    public static int userId(ApiServer server, String login) {
        return server.store().findUserByLogin(login).get("user_id").getAsInt();
    }

    public static long advertId(ApiServer server, String title) {
        for (JsonObject ad : server.store().adverts.values()) {
            if (title.equals(Store.str(ad, "title"))) return ad.get("id").getAsLong();
        }
        throw new AssertionError("no advert " + title);
    }

    public static List<JsonObject> messages(ApiServer server) {
        synchronized (server.store().messages) {
            return new ArrayList<>(server.store().messages);
        }
    }

    /** A message from one user to another about an advert, held unread by the backend. */
    public static void hold(ApiServer server, int from, int to, long advertId, String text) {
        Store s = server.store();
        s.messages.add(ApiServer.obj("msg_id", s.nextId(), "advert_id", advertId, "from_user_id", from,
                "to_user_id", to, "text", text, "subject", null, "type", 0, "status", "new",
                "sticker_id", null, "audio", null, "image_url", null, "date_raw", Store.now(),
                "date_seen", null, "deleted", false, "hidden", false, "extra_params", null));
    }

    /** Turns live support on (its feature flag) with the support chats given, as config's JSON text. */
    public static void offerLiveSupport(ApiServer server, String supportChats) {
        server.store().flags.add("app_live_chat_intercom");
        server.store().config.addProperty("support_chats", supportChats);
    }
}
