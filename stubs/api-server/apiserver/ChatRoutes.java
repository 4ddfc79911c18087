/*
 * Backend stand-in (stubs/api-server): chats and messages (with images, audio and stickers),
 * archive and spam, message suggestions, opinions with replies and likes, and notifications.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import apiserver.ApiServer.Fail;
import apiserver.ApiServer.Req;

import static apiserver.ApiServer.obj;
import static apiserver.ApiServer.ok;
import static apiserver.Store.str;

class ChatRoutes {

    static final int MESSAGES_PAGE = 30;

    private final Store s;
    private final CatalogRoutes catalog;

    ChatRoutes(Store s) {
        this.s = s;
        this.catalog = new CatalogRoutes(s);
    }

    void register(ApiServer a) {
        a.on("GET", "v1", "/profile/messages/chats\\.json", this::chats);
        a.on("POST", "v1", "/profile/messages/(\\d+)\\.json", this::send);
        a.on("GET", "v1", "/profile/messages/(\\d+)/(\\d+)(?:/page(\\d+))?\\.json", this::conversation);
        a.on("POST", "v1", "/profile/messages/(image|audio)", r -> {
            uid(r);
            if (r.files.isEmpty()) throw AccountRoutes.fieldError(r.g(1), "No file");
            long id = s.addImage(r.files.values().iterator().next());
            String url = r.abs("/files/" + id + ("image".equals(r.g(1)) ? ".png" : ".m4a"));
            return ok("id", id, "url", url, "image_url", url, "audio", url);
        });
        a.on("GET", "", "/files/(\\d+)\\.(png|m4a)", r -> {
            byte[] data = s.images.get(r.gl(1));
            if (data == null) throw new Fail(404, "no such file");
            return ApiServer.Res.raw(data, "png".equals(r.g(2)) ? "image/png" : "audio/mp4");
        });
        a.on("DELETE", "v1", "/profile/message/(\\d+)", r -> {
            int me = uid(r);
            for (JsonObject m : s.messages) {
                if (m.get("msg_id").getAsLong() == r.gl(1)) {
                    if (m.get("from_user_id").getAsInt() != me) throw new Fail(403, "Not your message");
                    m.addProperty("deleted", true);
                    return ok();
                }
            }
            throw new Fail(404, "no such message");
        });
        a.on("POST", "v1", "/profile/messages/archive/(\\d+)/(\\d+)", r -> {
            s.archivedChats.computeIfAbsent(uid(r), k -> new HashSet<>()).add(r.g(1) + "/" + r.g(2));
            return ok();
        });
        a.on("POST", "v1", "/profile/messages/spam/(\\d+)", r -> {
            s.spamUsers.computeIfAbsent(uid(r), k -> new HashSet<>()).add(r.gi(1));
            return ok();
        });
        a.on("POST", "v1", "/profile/messages/not_spam/(\\d+)", r -> {
            s.spamUsers.computeIfAbsent(uid(r), k -> new HashSet<>()).remove(r.gi(1));
            return ok();
        });
        a.on("GET", "v2", "/messages/suggest\\.json", this::suggest);

        // opinions
        a.on("GET", "v1", "/opinions/u(\\d+)(?:/page(\\d+))?\\.json", this::opinionsOf);
        // The opinion form: a rating (value ids 1 good, 2 neutral, 3 bad) and a comment.
        a.on("GET", "v2", "/create-opinion", r -> ok("results", ApiServer.json(java.util.Arrays.asList(
                obj("name", "rating", "title", "Your rating", "placeholder", "Your rating", "input_type", "user_rating", "data_type", "int",
                        "values", ApiServer.json(java.util.Arrays.asList(obj("id", 1, "value", "Positive"),
                                obj("id", 2, "value", "Neutral"), obj("id", 3, "value", "Negative"))),
                        "validation", ApiServer.json(java.util.Collections.singletonList(obj("type", "required", "error_message", "Rate the seller")))),
                obj("name", "comment", "title", "Your opinion", "placeholder", "Your opinion", "input_type", "textarea", "data_type", "str",
                        "validation", ApiServer.json(java.util.Arrays.asList(obj("type", "required", "error_message", "Write your opinion"),
                                obj("type", "min_length", "value", "10", "error_message", "Write at least 10 characters"))))))));
        a.on("POST", "v2", "/create-opinion/u(\\d+)", this::createOpinion);
        // The opinion form's values: the rating by its value id and the comment.
        a.on("GET", "v2", "/edit-opinion/(\\d+)", r -> {
            JsonObject o = myOpinion(r, r.gl(1));
            int rating = "good".equals(str(o, "rating")) ? 1 : "bad".equals(str(o, "rating")) ? 3 : 2;
            return ok("result", obj("rating", rating, "comment", o.get("comment")));
        });
        a.on("POST", "v2", "/edit-opinion/(\\d+)", r -> {
            JsonObject o = myOpinion(r, r.gl(1));
            String comment = r.p("comment", r.p("text", str(o, "comment")));
            if (comment.trim().length() < 10) return obj("status", "error", "result", obj("text", "Write at least 10 characters"));
            o.addProperty("comment", comment);
            o.addProperty("rating", rating(r.p("rating", str(o, "rating"))));
            o.addProperty("edited", true);
            return ok("opinion", opinionJson(r, o));
        });
        a.on("GET", "v2", "/profile/opinions/sent(?:/page(\\d+))?\\.json", r -> {
            int me = uid(r);
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject o : s.opinions) if (o.get("author_id").getAsInt() == me) mine.add(o);
            return opinionPage(r, mine, r.g(1) == null ? 1 : r.gi(1));
        });
        a.on("GET", "v2", "/opinions/adverts-cv\\.json", r -> {
            // Adverts of other users that the user wrote to: the ones an opinion may be left for.
            int me = uid(r);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : s.messages) {
                JsonObject ad = s.adverts.get(m.get("advert_id").getAsLong());
                if (m.get("from_user_id").getAsInt() == me && ad != null && !out.contains(ad) && out.size() < r.pi("limit", 4)) out.add(ad);
            }
            JsonArray items = new JsonArray();
            for (JsonObject ad : out) {
                items.add(obj("advert_id", ad.get("id"), "user_id", ad.get("user_id"), "title", ad.get("title"),
                        "img_url", s.listItem(r, ad).get("img_url")));
            }
            return ok("results", items);
        });
        a.on("POST", "v2", "/opinions/(\\d+)/like", r -> like(r, opinion(r.gl(1))));
        a.on("POST", "v2", "/opinions/reply/(\\d+)/like", r -> like(r, reply(r.gl(1))));
        a.on("POST", "v2", "/opinions/reply/create/(\\d+)", r -> {
            int me = uid(r);
            JsonObject o = opinion(r.gl(1));
            String text = r.p("comment", r.p("text", "")).trim();
            if (text.isEmpty()) return obj("status", "error", "result", obj("text", "Write a reply"));
            JsonObject reply = obj("id", s.nextId(), "author_id", me, "comment", text, "date_long", Store.now(),
                    "likes", new JsonArray(), "opinion_id", o.get("id"), "parent_reply_id", r.pi("reply_id", 0));
            o.getAsJsonArray("replies").add(reply);
            int other = me == o.get("author_id").getAsInt() ? o.get("user_id").getAsInt() : o.get("author_id").getAsInt();
            s.notify(other, "opinion_reply", Store.fullName(s.user(me)) + " replied to an opinion", obj("opinion_id", o.get("id")));
            return ok("reply", replyJson(r, o, reply));
        });
        a.on("POST", "v2", "/opinions/reply/edit/(\\d+)", r -> {
            int me = uid(r);
            JsonObject reply = reply(r.gl(1));
            if (reply.get("author_id").getAsInt() != me) throw new Fail(403, "Not your reply");
            String text = r.p("comment", r.p("text", "")).trim();
            if (text.isEmpty()) return obj("status", "error", "result", obj("text", "Write a reply"));
            reply.addProperty("comment", text);
            reply.addProperty("edited", true);
            return ok("reply", replyJson(r, opinion(reply.get("opinion_id").getAsLong()), reply));
        });
        a.on("GET", "v2", "/opinions/replies/(\\d+)", r -> {
            JsonObject o = opinion(r.gl(1));
            long from = r.pl("reply_id", 0);
            boolean older = "prev".equals(r.p("order", "next"));
            JsonArray out = new JsonArray();
            for (JsonElement e : o.getAsJsonArray("replies")) {
                long id = e.getAsJsonObject().get("id").getAsLong();
                if (from <= 0 || (older ? id < from : id > from)) out.add(replyJson(r, o, e.getAsJsonObject()));
            }
            return ok("replies", out, "results", out, "has_more", false);
        });

        // notifications
        a.on("GET", "v1", "/profile/notifications(?:/(\\d+))?", r -> {
            int me = uid(r);
            long lastId = r.pl("last_id", 0);
            String type = null;
            if (r.g(1) != null) type = groupType(r.gi(1));
            JsonArray out = new JsonArray();
            Map<String, Integer> groups = new LinkedHashMap<>();
            for (JsonObject n : s.notifications.getOrDefault(me, new ArrayList<>())) {
                groups.merge(str(n, "type"), 1, Integer::sum);
                if (type != null && !type.equals(str(n, "type"))) continue;
                if (lastId > 0 && n.get("id").getAsLong() >= lastId) continue;
                if (out.size() < 20) out.add(n);
            }
            JsonArray g = new JsonArray();
            for (Map.Entry<String, Integer> e : groups.entrySet()) {
                g.add(obj("id", groupId(e.getKey()), "type", e.getKey(), "title", GROUP_TITLES[groupId(e.getKey()) - 1], "count", e.getValue()));
            }
            return ok("results", out, "groups", g, "has_more", out.size() == 20);
        });
        a.on("POST", "v1", "/profile/notifications/track", r -> {
            int me = uid(r);
            Set<Long> ids = new HashSet<>();
            JsonElement posted = r.body.get("ids");
            if (posted == null) posted = r.body.get("notifications_ids");
            if (posted != null && posted.isJsonArray()) for (JsonElement e : posted.getAsJsonArray()) ids.add(e.getAsLong());
            for (JsonObject n : s.notifications.getOrDefault(me, new ArrayList<>())) {
                if (ids.isEmpty() || ids.contains(n.get("id").getAsLong())) n.addProperty("is_read", true);
            }
            s.upload("notifications_track", r.body);
            return ok();
        });
    }

    private static final String[] GROUPS = {"message", "favorite", "follower", "opinion", "opinion_reply", "call_request", "cv", "delivery"};
    private static final String[] GROUP_TITLES = {"Messages", "Saved your adverts", "New followers", "Opinions", "Replies to opinions",
            "Call requests", "Job applications", "Delivery orders"};

    private static int groupId(String type) {
        for (int i = 0; i < GROUPS.length; i++) if (GROUPS[i].equals(type)) return i + 1;
        return 0;
    }

    private static String groupType(int id) {
        return id >= 1 && id <= GROUPS.length ? GROUPS[id - 1] : "";
    }

    private int uid(Req r) {
        if (s.user(r.userId()) == null) throw new Fail(401, "Please sign in");
        return r.userId();
    }

    // ---- chats ----

    /**
     * The message as the app's ChatMessageParser reads it: date_raw in milliseconds, dates as chat
     * texts, and no null members (the app reads a JSON null text as the word "null").
     */
    private JsonObject messageJson(JsonObject m) {
        JsonObject o = withoutNulls(m.deepCopy());
        long date = m.get("date_raw").getAsLong() * 1000L;
        o.addProperty("date_raw", date);
        o.addProperty("date_created", chatDate(date));
        return o;
    }

    private static JsonObject withoutNulls(JsonObject o) {
        o.entrySet().removeIf(e -> e.getValue().isJsonNull());
        return o;
    }

    private static String chatDate(long millis) {
        return new SimpleDateFormat("HH:mm 'on' MMM dd, yyyy", Locale.US).format(new Date(millis));
    }

    private Object send(Req r) {
        int me = uid(r);
        int to = r.gi(1);
        JsonObject other = s.user(to);
        if (other == null || to == me) throw new Fail(404, "no such user");
        long advertId = r.pl("advert_id", 0);
        JsonObject ad = s.adverts.get(advertId);
        if (ad == null) throw new Fail(404, "advert not found");
        String text = r.p("text", "").trim();
        // The app posts the uploaded photos' urls as an "images" array.
        JsonArray images = r.body.has("images") && r.body.get("images").isJsonArray() ? r.body.getAsJsonArray("images") : new JsonArray();
        String image = r.p("image_url", images.size() > 0 ? images.get(0).getAsString() : null);
        if (image != null && !images.contains(new com.google.gson.JsonPrimitive(image))) images.add(image);
        String sticker = r.p("sticker_id", null);
        String audio = r.p("audio", null);
        if ("make_an_offer".equals(r.p("type", "")) && r.body.has("fields") && r.body.get("fields").isJsonObject()) {
            JsonElement price = r.body.getAsJsonObject("fields").get("price");
            if (price != null && text.isEmpty()) text = "My offer: " + s.formatPrice(price.getAsString());
        }
        if (text.isEmpty() && image == null && sticker == null && audio == null) {
            return obj("status", "error", "result", "Write a message");
        }
        if (s.spamUsers.getOrDefault(to, new HashSet<>()).contains(me)) {
            // The receiver marked the sender as spam: the message is kept but not shown to them.
            r.body.addProperty("hidden", true);
        }
        long id = s.nextId();
        JsonObject m = obj("msg_id", id, "advert_id", advertId, "from_user_id", me, "to_user_id", to,
                "text", text, "subject", r.p("subject", null), "type", 0, "status", "new",
                "sticker_id", sticker, "audio", audio, "image_url", image, "images", images,
                "date_raw", Store.now(), "date_seen", null, "deleted", false,
                "hidden", r.body.has("hidden"), "extra_params", r.body.has("fields") ? r.body.get("fields") : null);
        s.messages.add(m);
        if (ad.get("user_id").getAsInt() == to) {
            boolean first = true;
            for (JsonObject x : s.messages) {
                if (x != m && x.get("advert_id").getAsLong() == advertId && x.get("from_user_id").getAsInt() == me) first = false;
            }
            if (first) ServiceRoutes.addLead(s, ad, me, "start_chat", text);
        }
        if (!m.get("hidden").getAsBoolean()) {
            s.notify(to, "message", Store.fullName(s.user(me)) + ": " + (text.isEmpty() ? "attachment" : text),
                    obj("advert_id", advertId, "user_id", me));
        }
        return ok("result", "ok", "message_id", id, "message", messageJson(m));
    }

    private boolean between(JsonObject m, int a, int b) {
        int f = m.get("from_user_id").getAsInt();
        int t = m.get("to_user_id").getAsInt();
        return (f == a && t == b) || (f == b && t == a);
    }

    private Object conversation(Req r) {
        int me = uid(r);
        long advertId = r.gl(1);
        int other = r.gi(2);
        int page = r.g(3) == null ? 1 : r.gi(3);
        JsonObject u = s.user(other);
        if (u == null) throw new Fail(404, "no such user");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject m : s.messages) {
            if (m.get("advert_id").getAsLong() != advertId || !between(m, me, other) || m.get("deleted").getAsBoolean()) continue;
            if (m.get("hidden").getAsBoolean() && m.get("to_user_id").getAsInt() == me) continue;
            all.add(m);
            if (m.get("to_user_id").getAsInt() == me && "new".equals(str(m, "status"))) {
                m.addProperty("status", "seen");
                m.addProperty("date_seen", chatDate(System.currentTimeMillis()));
            }
        }
        // Pages count back from the newest message.
        int end = Math.max(0, all.size() - (page - 1) * MESSAGES_PAGE);
        int start = Math.max(0, end - MESSAGES_PAGE);
        JsonArray msgs = new JsonArray();
        for (int i = start; i < end; i++) msgs.add(messageJson(all.get(i)));
        JsonObject ad = s.adverts.get(advertId);
        return ok("messages", msgs, "has_more", start > 0,
                "other_user_name", Store.fullName(u), "other_user_avatar_url", u.get("avatar_url"),
                "other_user_phone", u.get("phone"), "other_user_status", Store.lastSeen(u),
                "user_response_time", s.responseTime(other),
                "quick_msgs", suggestions(ad), "show_contacts", new JsonArray(),
                "advert", ad == null ? null : s.listItem(r, ad));
    }

    private Object chats(Req r) {
        int me = uid(r);
        String sort = r.p("sort", "");
        long lastMsgId = r.pl("last_msg_id", 0);
        // One room per advert and partner, keyed by their last message.
        Map<String, JsonObject> lastByRoom = new LinkedHashMap<>();
        Map<String, Integer> unread = new LinkedHashMap<>();
        int totalUnread = 0;
        for (JsonObject m : s.messages) {
            int f = m.get("from_user_id").getAsInt();
            int t = m.get("to_user_id").getAsInt();
            if ((f != me && t != me) || m.get("deleted").getAsBoolean()) continue;
            if (m.get("hidden").getAsBoolean() && t == me) continue;
            int other = f == me ? t : f;
            String key = m.get("advert_id").getAsLong() + "/" + other;
            lastByRoom.remove(key);
            lastByRoom.put(key, m);
            if (t == me && "new".equals(str(m, "status"))) {
                unread.merge(key, 1, Integer::sum);
                totalUnread++;
            }
        }
        List<String> keys = new ArrayList<>(lastByRoom.keySet());
        java.util.Collections.reverse(keys);
        Set<String> archived = s.archivedChats.getOrDefault(me, new HashSet<>());
        Set<Integer> spam = s.spamUsers.getOrDefault(me, new HashSet<>());
        JsonArray rooms = new JsonArray();
        boolean more = false;
        for (String key : keys) {
            JsonObject m = lastByRoom.get(key);
            int other = Integer.parseInt(key.substring(key.indexOf('/') + 1));
            boolean isArchived = archived.contains(key);
            boolean isSpam = spam.contains(other);
            if ("archive".equals(sort) || "archived".equals(sort)) { if (!isArchived) continue; }
            else if ("spam".equals(sort)) { if (!isSpam) continue; }
            else if (isArchived || isSpam) continue;
            if ("unread".equals(sort) && !unread.containsKey(key)) continue;
            if (lastMsgId > 0 && m.get("msg_id").getAsLong() >= lastMsgId) continue;
            if (rooms.size() == 20) {
                more = true;
                break;
            }
            JsonObject u = s.user(other);
            JsonObject ad = s.adverts.get(m.get("advert_id").getAsLong());
            int n = unread.getOrDefault(key, 0);
            rooms.add(obj("id", key, "user_id", other, "user_name", u == null ? "" : Store.fullName(u),
                    "avatar_url", u == null ? null : u.get("avatar_url"), "new", n > 0, "unread_count", n,
                    "is_blocked", u == null || "blocked".equals(str(u, "status")),
                    "is_closed", ad == null || !s.isActive(ad), "date_created", m.get("date_raw").getAsString(),
                    "last_message", withoutNulls(obj("id", m.get("msg_id"), "sender_id", m.get("from_user_id"), "date", m.get("date_raw"),
                            "text", m.get("text"), "status", m.get("status"), "sticker_id", m.get("sticker_id"),
                            "audio", m.get("audio"))),
                    "advert", ad == null ? null : s.listItem(r, ad)));
        }
        String next = null;
        if (more) {
            long last = rooms.get(rooms.size() - 1).getAsJsonObject().getAsJsonObject("last_message").get("id").getAsLong();
            next = r.abs("/api/v1/profile/messages/chats.json?" + (sort.isEmpty() ? "" : "sort=" + sort + "&") + "last_msg_id=" + last);
        }
        return ok("messages", rooms, "has_more", more, "next_url", next, "total_unread_count", totalUnread);
    }

    private JsonArray suggestions(JsonObject ad) {
        JsonArray out = new JsonArray();
        if (ad == null) return out;
        out.add(obj("label", "Is this available?", "template", "Is this still available?", "type", "text"));
        out.add(obj("label", "Last price?", "template", "What is your last price for " + str(ad, "title") + "?", "type", "text"));
        if (!str(ad, "price").isEmpty()) {
            out.add(obj("label", "Make an offer", "template", "My offer", "type", "make_an_offer",
                    "fields", obj("price", Long.parseLong(str(ad, "price")) * 9 / 10)));
        }
        return out;
    }

    private Object suggest(Req r) {
        // The app sends the advert id under category_id.
        JsonObject ad = s.adverts.get(r.pl("category_id", 0));
        return ok("results", suggestions(ad));
    }

    // ---- opinions ----

    private JsonObject opinion(long id) {
        for (JsonObject o : s.opinions) if (o.get("id").getAsLong() == id) return o;
        throw new Fail(404, "no such opinion");
    }

    private JsonObject reply(long id) {
        for (JsonObject o : s.opinions) {
            for (JsonElement e : o.getAsJsonArray("replies")) if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        }
        throw new Fail(404, "no such reply");
    }

    private JsonObject myOpinion(Req r, long id) {
        JsonObject o = opinion(id);
        if (o.get("author_id").getAsInt() != uid(r)) throw new Fail(403, "Not your opinion");
        return o;
    }

    private static String rating(String v) {
        switch (v) {
            case "good": case "positive": case "1": return "good";
            case "bad": case "negative": case "3": return "bad";
            default: return "neutral";
        }
    }

    private Object createOpinion(Req r) {
        int me = uid(r);
        int about = r.gi(1);
        if (s.user(about) == null || about == me) throw new Fail(400, "You can't leave an opinion about this user");
        String comment = r.p("comment", r.p("text", "")).trim();
        if (comment.length() < 10) return obj("status", "error", "result", obj("text", "Write at least 10 characters"));
        for (JsonObject o : s.opinions) {
            if (o.get("author_id").getAsInt() == me && o.get("user_id").getAsInt() == about) {
                return obj("status", "error", "result", obj("text", "You already left an opinion"), "opinion_id", o.get("id"));
            }
        }
        JsonObject o = obj("id", s.nextId(), "user_id", about, "author_id", me, "advert_id", r.pl("advert_id", 0),
                "comment", comment, "rating", rating(r.p("rating", "neutral")), "date_long", Store.now(),
                "status", "active", "likes", new JsonArray(), "replies", new JsonArray(), "edited", false);
        s.opinions.add(o);
        s.notify(about, "opinion", Store.fullName(s.user(me)) + " left an opinion about you", obj("opinion_id", o.get("id")));
        return ok("opinion_id", o.get("id"), "opinion", opinionJson(r, o));
    }

    private JsonObject opinionJson(Req r, JsonObject o) {
        JsonObject author = s.user(o.get("author_id").getAsInt());
        Integer me = r.userId();
        JsonArray likes = o.getAsJsonArray("likes");
        JsonArray replies = o.getAsJsonArray("replies");
        return obj("id", o.get("id"), "user_id", o.get("author_id"), "advert_id", o.get("advert_id"),
                "comment", o.get("comment"), "rating", o.get("rating"), "date_long", o.get("date_long"),
                "status", o.get("status"), "edited", o.get("edited"),
                "user_name", author == null ? "" : Store.fullName(author), "user_avatar_url", author == null ? null : author.get("avatar_url"),
                "can_edit", me != null && me == o.get("author_id").getAsInt(),
                "is_user_opinion", me != null && me == o.get("author_id").getAsInt(),
                "liked", me != null && likes.contains(new com.google.gson.JsonPrimitive(me)), "likes_count", likes.size(),
                "reply_count", replies.size(), "has_more_replies", false, "type", 1);
    }

    private JsonObject replyJson(Req r, JsonObject o, JsonObject reply) {
        JsonObject author = s.user(reply.get("author_id").getAsInt());
        JsonObject opAuthor = s.user(o.get("author_id").getAsInt());
        Integer me = r.userId();
        JsonArray likes = reply.getAsJsonArray("likes");
        return obj("id", reply.get("id"), "user_id", reply.get("author_id"), "comment", reply.get("comment"),
                "date_long", reply.get("date_long"), "edited", reply.has("edited"),
                "user_name", author == null ? "" : Store.fullName(author), "user_avatar_url", author == null ? null : author.get("avatar_url"),
                "can_edit", me != null && me == reply.get("author_id").getAsInt(),
                "opinion_id", o.get("id"), "opinion_user_id", o.get("author_id"),
                "opinion_user_name", opAuthor == null ? "" : Store.fullName(opAuthor),
                "parent_reply_id", reply.get("parent_reply_id"),
                "liked", me != null && likes.contains(new com.google.gson.JsonPrimitive(me)), "likes_count", likes.size(), "type", 2);
    }

    private Object like(Req r, JsonObject target) {
        int me = uid(r);
        JsonArray likes = target.getAsJsonArray("likes");
        com.google.gson.JsonPrimitive p = new com.google.gson.JsonPrimitive(me);
        boolean liked = !likes.contains(p);
        if (liked) likes.add(p);
        else likes.remove(p);
        return ok("liked", liked, "likes_count", likes.size());
    }

    private Object opinionsOf(Req r) {
        int user = r.gi(1);
        JsonObject u = s.user(user);
        if (u == null) throw new Fail(404, "no such user");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : s.opinions) if (o.get("user_id").getAsInt() == user) list.add(o);
        int page = r.g(2) == null ? 1 : r.gi(2);
        JsonObject out = opinionPage(r, list, page);
        int good = 0, neutral = 0, bad = 0;
        Integer mine = null;
        for (JsonObject o : list) {
            String rt = str(o, "rating");
            if ("good".equals(rt)) good++;
            else if ("bad".equals(rt)) bad++;
            else neutral++;
            if (r.userId() != null && o.get("author_id").getAsInt() == r.userId()) mine = o.get("id").getAsInt();
        }
        out.add("stats", obj("good", good, "neutral", neutral, "bad", bad, "total", list.size()));
        out.add("user_info", obj("user_id", user, "user_name", Store.fullName(u), "avatar_url", u.get("avatar_url"),
                "can_leave_opinion", r.userId() != null && r.userId() != user && mine == null));
        out.addProperty("opinion_id", mine == null ? 0 : mine);
        return out;
    }

    private JsonObject opinionPage(Req r, List<JsonObject> list, int page) {
        int size = Math.max(1, r.pi("size", 20));
        int replies = r.pi("reply_limit", 3);
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
            JsonObject o = list.get(list.size() - 1 - i);
            JsonObject j = opinionJson(r, o);
            JsonArray rs = new JsonArray();
            JsonArray all = o.getAsJsonArray("replies");
            for (int k = 0; k < Math.min(replies, all.size()); k++) rs.add(replyJson(r, o, all.get(k).getAsJsonObject()));
            j.add("replies", rs);
            j.addProperty("has_more_replies", all.size() > replies);
            if (all.size() > replies) {
                j.addProperty("reply_next_url", r.abs("/api/v2/opinions/replies/" + o.get("id") + "?order=next&reply_id="
                        + all.get(replies - 1 < 0 ? 0 : replies - 1).getAsJsonObject().get("id")));
            }
            out.add(j);
        }
        boolean more = page * size < list.size();
        return ok("results", out, "found", list.size(), "has_more", more,
                "next_url", more ? r.abs("/api/" + r.version + r.path.replaceAll("(/page\\d+)?\\.json$", "/page" + (page + 1) + ".json")) : null);
    }
}
