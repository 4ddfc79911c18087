/*
 * In-memory state of the backend stand-in (stubs/api-server): sessions, users, categories,
 * regions, attributes, adverts, images, favourites, follows, chats, opinions, notifications,
 * settings and received analytics. Seeded at start-up through its own methods. Not the real
 * backend.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

import static apiserver.ApiServer.obj;

public class Store {

    public static class Session {
        final String token;
        Integer userId;
        /** The agent's own id while the agent acts as one of its companies. */
        Integer sudoFrom;
        boolean isNew;
        boolean uidChanged;

        Session(String token) { this.token = token; }
    }

    final AtomicLong ids = new AtomicLong(1000);
    final Map<String, Session> sessions = new HashMap<>();
    final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    final List<JsonObject> categories = new ArrayList<>();
    final List<JsonObject> regions = new ArrayList<>();
    /** Form attributes per category id: {name, label, type ("select"/"int"/"str"), values[], unit}. */
    final Map<Integer, List<JsonObject>> attributes = new HashMap<>();
    final Map<Long, JsonObject> adverts = new LinkedHashMap<>();
    final Map<Long, byte[]> images = new HashMap<>();
    /** The ids of the chat stickers' pictures, kept among the images. */
    final List<Long> stickers = new ArrayList<>();
    final Map<Integer, LinkedHashSet<Long>> favorites = new HashMap<>();
    final Map<Integer, Map<Long, JsonObject>> savedSearches = new HashMap<>();
    final Map<Integer, LinkedHashSet<Integer>> follows = new HashMap<>();
    final List<JsonObject> messages = new ArrayList<>();
    final Map<Integer, Set<String>> archivedChats = new HashMap<>();
    final Map<Integer, Set<Integer>> spamUsers = new HashMap<>();
    final List<JsonObject> opinions = new ArrayList<>();
    final Map<Integer, List<JsonObject>> notifications = new HashMap<>();
    final Map<Integer, JsonObject> settings = new HashMap<>();
    final Map<Integer, JsonObject> drafts = new HashMap<>();
    final List<JsonObject> reports = new ArrayList<>();
    /** Potential clients of sellers: favourites, call-back requests, first chat messages, CVs. */
    final List<JsonObject> leads = new ArrayList<>();
    final List<JsonObject> orders = new ArrayList<>();
    final List<JsonObject> searches = new ArrayList<>();
    /** Analytics and log uploads, per endpoint. */
    final Map<String, List<JsonElement>> uploads = new LinkedHashMap<>();
    final Set<String> knownDevices = new LinkedHashSet<>();
    final Map<String, String> pushTokens = new HashMap<>();
    /** Codes "sent" by SMS or call, by phone (or email) or request id; no message leaves the server. */
    final Map<String, String> codes = new HashMap<>();
    final JsonObject config = new JsonObject();
    /** Feature flags handed out in the X-Flags-V2 header; the price valuation at start. */
    final List<String> flags = new ArrayList<>(java.util.Collections.singletonList("app_price_valuation"));
    /** The daily pushes the app plans itself: {push_type, schedule (UNIX cron, UTC), title, text, link}. */
    final List<JsonObject> pushSchedule = new ArrayList<>();

    public Store() {
        Seed.fill(this);
    }

    long nextId() {
        return ids.incrementAndGet();
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    // ---- config and flags ----

    String configHash() {
        return Integer.toHexString(config.toString().hashCode());
    }

    String flagsHeader() {
        return Integer.toHexString(flags.hashCode()) + ApiServer.json(flags).toString();
    }

    // ---- sessions and users ----

    synchronized Session session(String token, String uid) {
        Session s = token == null ? null : sessions.get(token);
        if (s == null) {
            s = new Session(ApiServer.newToken());
            s.isNew = true;
            sessions.put(s.token, s);
        }
        return s;
    }

    JsonObject user(Integer id) {
        return id == null ? null : users.get(id);
    }

    JsonObject findUserByLogin(String login) {
        if (login == null) return null;
        String l = login.trim().toLowerCase(Locale.US);
        String digits = l.replaceAll("[^0-9]", "");
        for (JsonObject u : users.values()) {
            if (l.equals(str(u, "email").toLowerCase(Locale.US))) return u;
            if (!digits.isEmpty() && digits.equals(str(u, "phone").replaceAll("[^0-9]", ""))) return u;
        }
        return null;
    }

    JsonObject createUser(String email, String phone, String password, String firstName, String lastName) {
        int id = (int) nextId();
        JsonObject u = obj("user_id", id, "email", email == null ? "" : email, "phone", phone == null ? "" : phone,
                "password", password, "first_name", firstName, "last_name", lastName,
                "registered", now(), "last_seen", now(), "email_confirmed", true, "phone_confirmed", phone != null,
                "status", "active", "balance", 0, "avatar_url", null, "sex", null, "birthday", null,
                "web_site_url", null, "feedback_enabled", true, "chat_enabled", true,
                "has_facebook_auth", false, "has_google_auth", false);
        users.put(id, u);
        return u;
    }

    /** When the user last made a request, as the app shows it. */
    static String lastSeen(JsonObject u) {
        long ago = now() - u.get("last_seen").getAsLong();
        if (ago < 300) return "Online";
        if (ago < 3600) return "Last seen " + ago / 60 + " min ago";
        if (ago < 86400) return "Last seen " + ago / 3600 + " h ago";
        return "Last seen " + new SimpleDateFormat("d MMM", Locale.US).format(new Date(u.get("last_seen").getAsLong() * 1000L));
    }

    /** How fast the user answers chats: the mean delay of their first replies, or null before any reply. */
    JsonObject responseTime(int userId) {
        long total = 0;
        int n = 0;
        Map<String, Long> asked = new HashMap<>();
        for (JsonObject m : messages) {
            String room = m.get("advert_id").getAsLong() + "/" + (m.get("from_user_id").getAsInt() == userId
                    ? m.get("to_user_id").getAsInt() : m.get("from_user_id").getAsInt());
            if (m.get("to_user_id").getAsInt() == userId) asked.putIfAbsent(room, m.get("date_raw").getAsLong());
            else if (m.get("from_user_id").getAsInt() == userId && asked.containsKey(room)) {
                total += m.get("date_raw").getAsLong() - asked.remove(room);
                n++;
            }
        }
        if (n == 0) return null;
        long mean = total / n;
        return obj("color_state", mean < 3600 ? "active" : "inactive",
                "message", mean < 3600 ? "Replies within an hour" : "Replies within " + (mean / 3600 + 1) + " hours");
    }

    static String fullName(JsonObject u) {
        return (str(u, "first_name") + " " + str(u, "last_name")).trim();
    }

    // ---- categories and regions ----

    JsonObject addCategory(int id, int parentId, String name, String slug) {
        JsonObject c = obj("id", id, "parent_id", parentId, "name", name, "slug", slug, "target_price", 0,
                "read_only", false);
        categories.add(c);
        return c;
    }

    JsonObject category(int id) {
        for (JsonObject c : categories) if (c.get("id").getAsInt() == id) return c;
        return null;
    }

    JsonObject categoryBySlug(String slug) {
        for (JsonObject c : categories) if (str(c, "slug").equals(slug)) return c;
        return null;
    }

    JsonObject addRegion(int id, int parentId, String name, String slug) {
        JsonObject r = obj("id", id, "parent_id", parentId, "name", name, "slug", slug,
                "is_selectable", true, "is_popular", parentId == 0, "category_ids", new JsonArray());
        regions.add(r);
        return r;
    }

    JsonObject region(int id) {
        for (JsonObject r : regions) if (r.get("id").getAsInt() == id) return r;
        return null;
    }

    JsonObject regionBySlug(String slug) {
        for (JsonObject r : regions) if (str(r, "slug").equals(slug)) return r;
        return null;
    }

    /** The id itself and the ids of every category or region below it. */
    Set<Integer> subtree(List<JsonObject> items, int id) {
        Set<Integer> out = new LinkedHashSet<>();
        out.add(id);
        boolean grew = true;
        while (grew) {
            grew = false;
            for (JsonObject c : items) {
                if (out.contains(c.get("parent_id").getAsInt()) && out.add(c.get("id").getAsInt())) grew = true;
            }
        }
        return out;
    }

    /** Attributes of a category, inherited from its parents. */
    List<JsonObject> attributesOf(int categoryId) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject c = category(categoryId);
        while (c != null) {
            List<JsonObject> own = attributes.get(c.get("id").getAsInt());
            if (own != null) out.addAll(0, own);
            int parent = c.get("parent_id").getAsInt();
            c = parent > 0 ? category(parent) : null;
        }
        return out;
    }

    // ---- adverts ----

    /**
     * Creates an advert for a user from posted fields: title, description, price, category_id,
     * region_id, images (ids), and any attribute of the category under its name.
     */
    JsonObject createAdvert(int userId, JsonObject fields, String status) {
        long id = nextId();
        JsonObject ad = obj("id", id, "user_id", userId, "status", status, "created", now(), "updated", now(),
                "views", 0, "phone_views", 0, "is_top", false, "is_boost", false, "images", new JsonArray(),
                "attrs", new JsonObject(), "guid", ApiServer.newToken().substring(0, 12));
        adverts.put(id, ad);
        updateAdvert(ad, fields);
        return ad;
    }

    void updateAdvert(JsonObject ad, JsonObject fields) {
        for (String k : new String[]{"title", "description", "price"}) {
            if (fields.has(k) && !fields.get(k).isJsonNull()) ad.addProperty(k, fields.get(k).getAsString().trim());
        }
        for (String k : new String[]{"category_id", "region_id"}) {
            if (fields.has(k) && !fields.get(k).isJsonNull()) {
                try { ad.addProperty(k, fields.get(k).getAsInt()); } catch (Exception ignored) { }
            }
        }
        if (fields.has("price") && ad.has("price")) ad.addProperty("price", ad.get("price").getAsString().replaceAll("[^0-9]", ""));
        JsonElement imgs = fields.get("images");
        if (imgs != null && imgs.isJsonArray()) {
            JsonArray list = new JsonArray();
            for (JsonElement e : imgs.getAsJsonArray()) {
                long imgId = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsLong() : e.getAsLong();
                if (images.containsKey(imgId)) list.add(imgId);
            }
            ad.add("images", list);
        }
        int cat = ad.has("category_id") ? ad.get("category_id").getAsInt() : 0;
        JsonObject attrs = ad.getAsJsonObject("attrs");
        for (JsonObject a : attributesOf(cat)) {
            String name = str(a, "name");
            JsonElement v = fields.get(name);
            if (v == null && fields.has("attributes") && fields.get("attributes").isJsonObject()) {
                v = fields.getAsJsonObject("attributes").get(name);
            }
            if (v != null && !v.isJsonNull() && !v.getAsString().isEmpty()) attrs.addProperty(name, attrValue(a, v.getAsString()));
        }
        ad.addProperty("updated", now());
    }

    /** A select attribute's value as the app sends it (the value's id, counted from 1) turned into its label. */
    static String attrValue(JsonObject attr, String v) {
        JsonArray values = attr.has("values") ? attr.getAsJsonArray("values") : null;
        if (values != null && v.matches("\\d+")) {
            int n = Integer.parseInt(v);
            if (n >= 1 && n <= values.size()) return values.get(n - 1).getAsString();
        }
        return v;
    }

    boolean isActive(JsonObject ad) {
        return "active".equals(str(ad, "status"));
    }

    String formatPrice(String price) {
        if (price == null || price.isEmpty()) return "";
        try {
            return str(config, "currency_symbol") + " " + NumberFormat.getIntegerInstance(Locale.US).format(Long.parseLong(price));
        } catch (Exception e) {
            return price;
        }
    }

    String imageUrl(ApiServer.Req r, long imageId) {
        return r.abs("/images/" + imageId + ".png");
    }

    /** The advert as list items carry it. */
    JsonObject listItem(ApiServer.Req r, JsonObject ad) {
        Integer viewer = r.userId();
        JsonObject seller = user(ad.get("user_id").getAsInt());
        int cat = ad.get("category_id").getAsInt();
        JsonObject c = category(cat);
        JsonObject reg = region(ad.get("region_id").getAsInt());
        JsonArray imgs = new JsonArray();
        for (JsonElement e : ad.getAsJsonArray("images")) {
            imgs.add(obj("id", e.getAsLong(), "url", imageUrl(r, e.getAsLong()), "width", 96, "height", 96));
        }
        JsonArray attrs = new JsonArray();
        int pos = 0;
        for (JsonObject a : attributesOf(cat)) {
            String name = str(a, "name");
            JsonElement v = ad.getAsJsonObject("attrs").get(name);
            if (v == null) continue;
            String type = "int".equals(str(a, "type")) ? "int" : "str";
            JsonObject attr = obj("attr_name", str(a, "label"), "attr_value", v.getAsString(), "value", v.getAsString(),
                    "data_type", type, "visualisation_pos", pos++);
            // The app reads a unit that is there, even a JSON null, as text: only a real unit is sent.
            if (a.has("unit")) attr.add("unit", a.get("unit"));
            attrs.add(attr);
        }
        String desc = str(ad, "description");
        long created = ad.get("created").getAsLong();
        return obj("id", ad.get("id"), "guid", ad.get("guid"), "title", ad.get("title"), "price", ad.get("price"),
                "formatted_price", formatPrice(str(ad, "price")), "category_id", cat,
                "parent_category_id", c == null ? 0 : c.get("parent_id").getAsInt(),
                "category_name", c == null ? null : c.get("name"), "category_slug", c == null ? null : c.get("slug"),
                "region_id", ad.get("region_id"), "region", reg == null ? null : reg.get("name"),
                "status", ad.get("status"), "advert_status", ad.get("status"),
                "images", imgs, "img_url", imgs.size() > 0 ? imgs.get(0).getAsJsonObject().get("url") : null,
                "count_images", imgs.size(), "attributes", attrs,
                "description", desc, "short_description", desc.length() > 80 ? desc.substring(0, 80) : desc,
                "published", new SimpleDateFormat("d MMM yyyy", Locale.US).format(new Date(created * 1000L)),
                "date_long", created, "user_id", ad.get("user_id"),
                "user_name", seller == null ? null : fullName(seller),
                "user_phone", seller == null ? null : seller.get("phone"),
                "is_user_ad", viewer != null && viewer == ad.get("user_id").getAsInt(),
                "is_fav", viewer != null && favorites.getOrDefault(viewer, new LinkedHashSet<>()).contains(ad.get("id").getAsLong()),
                "is_top", ad.get("is_top"), "is_boost", ad.get("is_boost"), "tops_count", ad.get("is_top").getAsBoolean() ? 1 : 0,
                "fav_count", favCount(ad.get("id").getAsLong()), "is_open", isActive(ad));
    }

    /** The advert as its own page reads it: the list item plus seller and page data. */
    JsonObject details(ApiServer.Req r, JsonObject ad) {
        JsonObject o = listItem(r, ad);
        JsonObject seller = user(ad.get("user_id").getAsInt());
        o.addProperty("is_full", true);
        o.addProperty("page_views", String.valueOf(ad.get("views").getAsInt()));
        o.addProperty("share_link", r.abs("/item/" + ad.get("id").getAsLong()));
        o.addProperty("can_view_contacts", true);
        o.addProperty("can_renew", true);
        o.addProperty("can_make_offer", false);
        o.addProperty("price_history", ad.has("price_history"));
        if (seller != null) {
            o.addProperty("user_registered", new SimpleDateFormat("MMM yyyy", Locale.US)
                    .format(new Date(seller.get("registered").getAsLong() * 1000L)));
            o.addProperty("last_seen", lastSeen(seller));
            o.add("user_response_time", responseTime(seller.get("user_id").getAsInt()));
            o.add("verified", seller.get("phone_confirmed"));
            o.add("user_avatar_url", seller.get("avatar_url"));
            o.add("user_email", seller.get("email"));
            o.add("seller_info", sellerInfo(r, seller));
            o.add("rating_info", ratingInfo(seller.get("user_id").getAsInt()));
            // The three newest opinions about the seller.
            JsonArray feedbacks = new JsonArray();
            for (int i = opinions.size() - 1; i >= 0 && feedbacks.size() < 3; i--) {
                JsonObject op = opinions.get(i);
                if (op.get("user_id").getAsInt() != seller.get("user_id").getAsInt()) continue;
                JsonObject author = user(op.get("author_id").getAsInt());
                feedbacks.add(obj("id", op.get("id"), "user_id", op.get("author_id"), "advert_id", op.get("advert_id"),
                        "comment", op.get("comment"), "rating", op.get("rating"), "date_long", op.get("date_long"),
                        "user_name", author == null ? "" : fullName(author), "type", 1));
            }
            o.add("feedbacks", feedbacks);
            // Delivery as the seller's company settings offer it.
            JsonObject company = settingsOf(seller.get("user_id").getAsInt()).getAsJsonObject("company");
            if (str(company, "delivery_region").matches("true|1")) {
                JsonObject reg = region(ad.get("region_id").getAsInt());
                o.addProperty("has_delivery", true);
                o.add("delivery_info", obj("delivery_within_region", true, "delivery_region", reg == null ? null : reg.get("name"),
                        "delivery_estimation", company.get("delivery_estimation"), "delivery_fee", company.get("delivery_fee")));
            }
        }
        return o;
    }

    JsonObject sellerInfo(ApiServer.Req r, JsonObject u) {
        int id = u.get("user_id").getAsInt();
        int active = 0;
        for (JsonObject ad : adverts.values()) if (ad.get("user_id").getAsInt() == id && isActive(ad)) active++;
        Integer viewer = r.userId();
        return obj("user_id", id, "id", id, "name", fullName(u), "user_name", fullName(u), "phone", u.get("phone"),
                "avatar_url", u.get("avatar_url"), "adverts_count", active, "active_adverts", active,
                "can_leave_opinion", viewer != null && viewer != id,
                "followers", followersOf(id).size(), "followings", follows.getOrDefault(id, new LinkedHashSet<>()).size(),
                "is_following", viewer != null && follows.getOrDefault(viewer, new LinkedHashSet<>()).contains(id),
                "verified", u.get("phone_confirmed"), "last_seen", lastSeen(u), "web_site", str(u, "web_site_url"),
                "registered", new SimpleDateFormat("MMM yyyy", Locale.US).format(new Date(u.get("registered").getAsLong() * 1000L)));
    }

    JsonObject ratingInfo(int userId) {
        int count = 0;
        int sum = 0;
        int good = 0;
        // Opinions rate good, neutral or bad; the score is their mean on a 1 to 5 scale.
        for (JsonObject o : opinions) {
            if (o.get("user_id").getAsInt() == userId) {
                count++;
                String r = str(o, "rating");
                sum += "good".equals(r) ? 5 : "bad".equals(r) ? 1 : 3;
                if ("good".equals(r)) good++;
            }
        }
        return obj("count", count, "rating", count == 0 ? 0 : (double) sum / count, "feedbacks_count", count,
                "positive_count", good);
    }

    int favCount(long advertId) {
        int n = 0;
        for (Set<Long> s : favorites.values()) if (s.contains(advertId)) n++;
        return n;
    }

    List<Integer> followersOf(int userId) {
        List<Integer> out = new ArrayList<>();
        for (Map.Entry<Integer, LinkedHashSet<Integer>> e : follows.entrySet()) {
            if (e.getValue().contains(userId)) out.add(e.getKey());
        }
        return out;
    }

    // ---- images ----

    long addImage(byte[] data) {
        long id = nextId();
        images.put(id, data);
        return id;
    }

    /** A plain square PNG in one colour, used for seeded adverts. */
    static byte[] solidPng(Color color) {
        try {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(color);
            g.fillRect(0, 0, 96, 96);
            g.dispose();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bos);
            return bos.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- notifications ----

    /** The heading of a notification row, by the notification's type; its text says what happened. */
    private static final String[] NOTICE_TITLES = {"message", "New message", "favorite", "Your advert is liked",
            "follower", "New follower", "opinion", "New feedback", "opinion_reply", "New reply", "call_request", "Call request",
            "cv", "New job application", "delivery", "New delivery order"};

    void notify(int userId, String type, String text, JsonObject extra) {
        String title = "Notification";
        for (int i = 0; i < NOTICE_TITLES.length; i += 2) if (NOTICE_TITLES[i].equals(type)) title = NOTICE_TITLES[i + 1];
        // The rows show the date as it is sent.
        JsonObject n = obj("id", nextId(), "type", type, "text", text, "title", title,
                "date", new SimpleDateFormat("HH:mm 'on' MMM dd, yyyy", Locale.US).format(new Date()), "is_read", false);
        if (extra != null) for (Map.Entry<String, JsonElement> e : extra.entrySet()) n.add(e.getKey(), e.getValue());
        notifications.computeIfAbsent(userId, k -> new ArrayList<>()).add(0, n);
    }

    JsonObject settingsOf(int userId) {
        return settings.computeIfAbsent(userId, k -> obj(
                "notifications", obj("messages", true, "feedbacks", true, "followers", true, "saved_searches", true,
                        "promotions", false, "sms_info", true),
                "company", obj("name", "", "company_description", "", "slug", "", "delivery_region", false,
                        "delivery_fee", null, "delivery_estimation", null, "working_time", null, "working_days", null),
                "delivery", obj("can_delivery", false, "address", "", "region_id", 0)));
    }

    void upload(String key, JsonElement data) {
        uploads.computeIfAbsent(key, k -> new ArrayList<>()).add(data);
    }

    /** A saved search parameter as a query value: a list of values joined by commas. */
    static String queryValue(JsonElement v) {
        if (!v.isJsonArray()) return v.isJsonPrimitive() ? v.getAsString() : v.toString();
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : v.getAsJsonArray()) sb.append(sb.length() > 0 ? "," : "").append(e.getAsString());
        return sb.toString();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
