package apiserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

/** The background jobs' tests' view of the backend stand-in's store: what happened while the app was away. */
public final class BackgroundStand {

    private BackgroundStand() {
    }

    public static int userId(ApiServer server, String login) {
        return server.store().findUserByLogin(login).get("user_id").getAsInt();
    }

    public static JsonObject advert(ApiServer server, String title) {
        for (JsonObject ad : server.store().adverts.values()) {
            if (title.equals(Store.str(ad, "title"))) return ad;
        }
        throw new AssertionError("no advert " + title);
    }

    /** One user starts following another, as the follow route records it. */
    public static void follow(ApiServer server, String follower, String followed) {
        Store s = server.store();
        int from = userId(server, follower), to = userId(server, followed);
        synchronized (s) {
            s.follows.computeIfAbsent(from, k -> new LinkedHashSet<>()).add(to);
            s.user(to).addProperty("follow_since_" + from, Store.now());
        }
    }

    public static void favorite(ApiServer server, String login, String title) {
        server.store().favorites.computeIfAbsent(userId(server, login), k -> new LinkedHashSet<>())
                .add(advert(server, title).get("id").getAsLong());
    }

    /** The viewer asks the seller to call back about the advert, as the call-back route records it. */
    public static void callBack(ApiServer server, String viewer, String title) {
        JsonObject ad = advert(server, title);
        ad.addProperty("phone_views", ad.get("phone_views").getAsInt() + 1);
        ServiceRoutes.addLead(server.store(), ad, userId(server, viewer), "call_request", "08030000000");
    }

    /** A saved search of the user, last looked at the given seconds ago. */
    public static void saveSearch(ApiServer server, String login, JsonObject params, long visitedSecondsAgo) {
        Store s = server.store();
        long id = s.nextId();
        s.savedSearches.computeIfAbsent(userId(server, login), k -> new LinkedHashMap<>()).put(id,
                ApiServer.obj("id", id, "params", params, "title", "Saved", "created", Store.now(),
                        "visited", Store.now() - visitedSecondsAgo));
    }

    /** An active advert of the user, with a picture, posted now. */
    public static long addAdvert(ApiServer server, String login, String title, int categoryId) {
        Store s = server.store();
        com.google.gson.JsonArray images = new com.google.gson.JsonArray();
        images.add(s.addImage(Store.solidPng(java.awt.Color.BLUE)));
        return s.createAdvert(userId(server, login), ApiServer.obj("title", title, "description", title, "price", "1000",
                "category_id", categoryId, "region_id", 101, "images", images), "active").get("id").getAsLong();
    }

    /** The advert was posted (or last renewed) the given days ago. */
    public static void age(ApiServer server, String title, int days) {
        advert(server, title).addProperty("created", Store.now() - days * 86400L);
    }

    /** A push the backend's schedule asks the app to show itself. */
    public static void planPush(ApiServer server, int pushType, String cron, String title, String link) {
        server.store().pushSchedule.add(ApiServer.obj("push_type", pushType, "schedule", cron, "title", title,
                "text", "Planned for today", "link", link));
    }

    /** The user's site, as their company settings name it. */
    public static void website(ApiServer server, String login, String url) {
        server.store().findUserByLogin(login).addProperty("web_site_url", url);
    }

    /** A one-time login code the backend put in an e-mail to the user. */
    public static void mailLoginCode(ApiServer server, String login, String code) {
        server.store().codes.put("otl:" + code, String.valueOf(userId(server, login)));
    }

    /** The paths of the requests received so far, without their queries. */
    public static List<String> paths(ApiServer server) {
        List<String> out = new ArrayList<>();
        synchronized (server.received) {
            for (String r : server.received) out.add(r.replaceAll("\\?.*", ""));
        }
        return out;
    }

    /** What the backend received on an analytics or log upload route. */
    public static String uploads(ApiServer server, String key) {
        return String.valueOf(server.store().uploads.get(key));
    }
}
