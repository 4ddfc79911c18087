/*
 * Backend stand-in (stubs/api-server): posting and editing adverts with images, my adverts and
 * their actions, stats, favourites, saved searches, follows, user search, reports and job CVs.
 * Paid actions (TOP, boost) are billing: they never succeed here.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import apiserver.ApiServer.Fail;
import apiserver.ApiServer.Req;

import static apiserver.ApiServer.json;
import static apiserver.ApiServer.obj;
import static apiserver.ApiServer.ok;
import static apiserver.Store.str;

class AdvertRoutes {

    static final String[] SECTIONS = {"active", "reviewing", "declined", "draft", "closed"};

    private final Store s;
    private final CatalogRoutes catalog;

    AdvertRoutes(Store s) {
        this.s = s;
        this.catalog = new CatalogRoutes(s);
    }

    void register(ApiServer a) {
        a.on("GET", "v1", "/advert/form_fields/(\\d+)\\.json", this::formFields);
        // The unfinished advert of the user, its fields at the top level as the post form reads them.
        a.on("GET", "v1", "/advert/new", r -> {
            JsonObject d = s.drafts.get(uid(r));
            JsonObject out = d == null ? new JsonObject() : d.deepCopy();
            out.addProperty("status", "ok");
            return out;
        });
        a.on("POST", "v1", "/advert/new", r -> saveAdvert(r, null));
        a.on("POST", "v1", "/advert/image", r -> uploadImage(r, null));
        a.on("POST", "v1", "/advert/(\\d+)/image", r -> uploadImage(r, own(r, r.gl(1))));
        a.on("DELETE", "v1", "/advert/image/(\\d+)", r -> {
            int me = uid(r);
            long img = r.gl(1);
            for (JsonObject ad : s.adverts.values()) {
                if (ad.get("user_id").getAsInt() != me) continue;
                JsonArray kept = new JsonArray();
                for (JsonElement e : ad.getAsJsonArray("images")) if (e.getAsLong() != img) kept.add(e);
                ad.add("images", kept);
            }
            s.images.remove(img);
            return ok();
        });
        a.on("POST", "v1", "/advert/image_rotate/(\\d+)", r -> {
            uid(r);
            byte[] img = s.images.get(r.gl(1));
            if (img == null) throw new Fail(404, "no such image");
            s.images.put(r.gl(1), rotate(img, r.pi("angle", 90)));
            return ok("id", r.gl(1), "img_id", r.gl(1), "url", s.imageUrl(r, r.gl(1)));
        });
        a.on("POST", "v1", "/change_images_order/(\\d+)\\.json", r -> {
            JsonObject ad = own(r, r.gl(1));
            JsonArray order = new JsonArray();
            JsonElement posted = r.body.get("images");
            if (posted == null) posted = r.body.get("order");
            List<Long> current = new ArrayList<>();
            for (JsonElement e : ad.getAsJsonArray("images")) current.add(e.getAsLong());
            if (posted != null && posted.isJsonArray()) {
                for (JsonElement e : posted.getAsJsonArray()) {
                    long id = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsLong() : e.getAsLong();
                    if (current.remove(id)) order.add(id);
                }
            }
            for (Long rest : current) order.add(rest);
            ad.add("images", order);
            return ok("images", order);
        });
        a.on("GET", "v1", "/advert/(\\d+)", r -> {
            JsonObject ad = own(r, r.gl(1));
            JsonObject fields = obj("id", ad.get("id"), "title", ad.get("title"), "description", ad.get("description"),
                    "price", ad.get("price"), "category_id", ad.get("category_id"), "region_id", ad.get("region_id"));
            for (Map.Entry<String, JsonElement> e : formValues(ad).entrySet()) fields.add(e.getKey(), e.getValue());
            JsonArray imgs = new JsonArray();
            for (JsonElement e : ad.getAsJsonArray("images")) imgs.add(obj("id", e.getAsLong(), "url", s.imageUrl(r, e.getAsLong())));
            fields.add("images", imgs);
            return ok("advert", fields, "result", fields);
        });
        a.on("POST", "v1", "/advert/(\\d+)", r -> saveAdvert(r, own(r, r.gl(1))));
        a.on("DELETE", "v1", "/advert/(\\d+)", r -> setStatus(r, "deleted", null));
        a.on("POST", "v1", "/advert/publish/(\\d+)", r -> setStatus(r, "active", "draft"));
        a.on("POST", "v1", "/advert/close/(\\d+)", r -> setStatus(r, "closed", "active"));
        a.on("POST", "v1", "/advert/reactivate/(\\d+)", r -> setStatus(r, "active", "closed"));
        a.on("POST", "v1", "/advert/renew/(\\d+)", r -> {
            JsonObject ad = own(r, r.gl(1));
            if (!s.isActive(ad)) throw new Fail(400, "Only an active advert can be renewed");
            ad.addProperty("created", Store.now());
            return ok("result", s.listItem(r, ad));
        });
        a.on("POST", "v1", "/profile/top/(\\d+)", r -> {
            own(r, r.gl(1));
            // Billing is not rebuilt: there is never a paid TOP to spend, so no advert is topped.
            return obj("status", "error", "message", "You have no paid TOP promotions",
                    "values", obj("tops_left", 0, "items", new JsonArray()));
        });
        a.on("GET", "v1", "/profile/check_top/(\\d+)", r -> {
            own(r, r.gl(1));
            return ok("can_activate", false);
        });
        a.on("*", "v1", "/move-booster", r -> {
            uid(r);
            // As the TOP above: the app reads the refusal from an answered "status" and "message".
            return obj("status", "error", "message", "No paid booster to move");
        });
        a.on("GET", "v1", "/profile/adverts(?:/page(\\d+))?\\.json", this::myAdverts);
        a.on("GET", "v1", "/profile/advert_stats\\.json", r -> stats(r, null));
        a.on("GET", "v1", "/profile/advert_stats/(\\d+)\\.json", r -> stats(r, own(r, r.gl(1))));
        a.on("GET", "v1", "/get-recent-contact-view", r -> {
            int me = uid(r);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject ad : s.adverts.values()) {
                if (ad.get("user_id").getAsInt() == me && ad.get("phone_views").getAsInt() > 0) out.add(ad);
            }
            JsonObject res = catalog.page(r, out, 1, null);
            // Each advert with the last viewer who left their phone (a call-back request), as the app reads it.
            for (JsonElement e : res.getAsJsonArray("results")) {
                for (JsonObject l : ServiceRoutes.leads(s, me, true)) {
                    JsonObject u = s.user(l.get("user_id").getAsInt());
                    if (!l.get("advert_id").equals(e.getAsJsonObject().get("id")) || !"call_request".equals(str(l, "kind")) || u == null) continue;
                    e.getAsJsonObject().add("cv_user_id", u.get("user_id"));
                    e.getAsJsonObject().addProperty("cv_user_name", Store.fullName(u));
                    e.getAsJsonObject().add("cv_user_avatar_url", u.get("avatar_url"));
                }
            }
            return res;
        });

        // favourites
        a.on("POST", "v1", "/favorites\\.json", this::toggleFavorite);
        a.on("GET", "v1", "/favorites/ads(?:/(\\d+))?\\.json", r -> {
            int me = uid(r);
            List<JsonObject> ads = new ArrayList<>();
            for (Long id : s.favorites.getOrDefault(me, new LinkedHashSet<>())) {
                JsonObject ad = s.adverts.get(id);
                if (ad != null && !"deleted".equals(str(ad, "status"))) ads.add(0, ad);
            }
            int page = r.g(1) == null ? 1 : r.gi(1);
            JsonObject out = catalog.page(r, ads, page, null);
            out.add("adverts", out.remove("results"));
            if (page * CatalogRoutes.PAGE_SIZE < ads.size()) out.addProperty("next_url", r.abs("/api/v1/favorites/ads/" + (page + 1) + ".json"));
            return out;
        });
        a.on("GET", "v1", "/favorites/users/(\\d+)\\.json", r -> {
            JsonObject ad = own(r, r.gl(1));
            JsonArray users = new JsonArray();
            for (Map.Entry<Integer, LinkedHashSet<Long>> e : s.favorites.entrySet()) {
                if (e.getValue().contains(ad.get("id").getAsLong()) && s.user(e.getKey()) != null) {
                    users.add(userItem(r, s.user(e.getKey())));
                }
            }
            return ok("results", users, "users", users);
        });

        // saved searches
        a.on("GET", "v1", "/search_favorites\\.json", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject q : s.savedSearches.getOrDefault(uid(r), new LinkedHashMap<>()).values()) out.add(savedSearch(r, q));
            return ok("results", out);
        });
        a.on("POST", "v1", "/search_favorites\\.json", r -> {
            int me = uid(r);
            long id = s.nextId();
            JsonObject params = r.body.has("params") && r.body.get("params").isJsonObject()
                    ? r.body.getAsJsonObject("params") : r.body.deepCopy();
            JsonObject q = obj("id", id, "params", params, "title", r.p("title", r.p("query", "Saved search")),
                    "created", Store.now(), "visited", Store.now());
            s.savedSearches.computeIfAbsent(me, k -> new LinkedHashMap<>()).put(id, q);
            return ok("id", id, "search_id", id, "result", savedSearch(r, q));
        });
        a.on("DELETE", "v1", "/search_favorites/(\\d+)\\.json", r -> {
            if (s.savedSearches.getOrDefault(uid(r), new LinkedHashMap<>()).remove(r.gl(1)) == null) {
                throw new Fail(404, "no such saved search");
            }
            return ok();
        });
        a.on("POST", "v1", "/update_user_search/(\\d+)", r -> {
            JsonObject q = s.savedSearches.getOrDefault(uid(r), new LinkedHashMap<>()).get(r.gl(1));
            if (q == null) throw new Fail(404, "no such saved search");
            q.addProperty("visited", Store.now());
            return ok();
        });

        // follows
        a.on("POST", "v1", "/profile/follow_user/(\\d+)", r -> {
            int me = uid(r);
            int other = r.gi(1);
            if (s.user(other) == null || other == me) throw new Fail(400, "Can't follow this user");
            if (s.follows.computeIfAbsent(me, k -> new LinkedHashSet<>()).add(other)) {
                s.user(other).addProperty("follow_since_" + me, Store.now());
                s.notify(other, "follower", Store.fullName(s.user(me)) + " follows you",
                        obj("user_id", me, "link", "jiji://content/profile-followers"));
            }
            return ok("is_following", true, "followers", s.followersOf(other).size());
        });
        a.on("POST", "v1", "/profile/unfollow_user/(\\d+)", r -> {
            s.follows.computeIfAbsent(uid(r), k -> new LinkedHashSet<>()).remove(r.gi(1));
            return ok("is_following", false, "followers", s.followersOf(r.gi(1)).size());
        });
        a.on("GET", "v1", "/profile/following(?:/user/(\\d+))?(?:/(\\d+))?\\.json", r -> {
            int who = r.g(1) != null ? r.gi(1) : uid(r);
            return users(r, new ArrayList<>(s.follows.getOrDefault(who, new LinkedHashSet<>())), r.g(2));
        });
        a.on("GET", "v1", "/profile/followers(?:/user/(\\d+))?(?:/(\\d+))?\\.json", r -> {
            int who = r.g(1) != null ? r.gi(1) : uid(r);
            List<Integer> ids = s.followersOf(who);
            long since = r.pl("follow_since", 0);
            if (since > 0) {
                List<Integer> recent = new ArrayList<>();
                for (Integer id : ids) {
                    JsonElement t = s.user(who).get("follow_since_" + id);
                    if (t != null && t.getAsLong() >= since) recent.add(id);
                }
                ids = recent;
            }
            return users(r, ids, r.g(2));
        });
        a.on("GET", "v1", "/profile/find_users(?:/(\\d+))?\\.json", r -> {
            String term = r.p("term", "").trim().toLowerCase(Locale.US);
            String domain = r.p("domain", "").trim().toLowerCase(Locale.US);
            List<Integer> ids = new ArrayList<>();
            for (JsonObject u : s.users.values()) {
                boolean hit = !term.isEmpty() && (Store.fullName(u).toLowerCase(Locale.US).contains(term)
                        || str(u, "email").toLowerCase(Locale.US).equals(term) || str(u, "phone").equals(term));
                if (!domain.isEmpty()) hit = str(u, "web_site_url").toLowerCase(Locale.US).contains(domain);
                if (hit) ids.add(u.get("user_id").getAsInt());
            }
            return users(r, ids, r.g(1));
        });
        a.on("GET", "v1", "/following/ads(?:/(\\d+))?", r -> followedAds(r, r.g(1) == null ? 1 : r.gi(1)));
        a.on("GET", "v1", "/following/recommendation/ads", r -> followedAds(r, 1));

        // reports, call-back requests and jobs
        a.on("POST", "v1", "/advert/report/(\\d+)\\.json", r -> {
            catalog.advertById(r.g(1));
            s.reports.add(obj("type", "advert", "advert_id", r.gl(1), "user_id", r.userId(), "data", r.body));
            return ok("message", "Thank you, we will check this advert");
        });
        a.on("POST", "v1", "/user/report/(\\d+)\\.json", r -> {
            if (s.user(r.gi(1)) == null) throw new Fail(404, "no such user");
            s.reports.add(obj("type", "user", "reported_id", r.gi(1), "user_id", r.userId(), "data", r.body));
            return ok("message", "Thank you, we will check this user");
        });
        a.on("POST", "v1", "/advert/call-back/(\\d+)", r -> {
            JsonObject ad = catalog.advertById(r.g(1));
            String phone = r.p("phone", "").replaceAll("[ -]", "");
            // The call-back dialog reads field errors under "errors".
            if (!phone.matches(str(s.config, "phone_number_regexp"))) return obj("status", "error", "errors", obj("phone", "Enter a valid phone number"));
            ad.addProperty("phone_views", ad.get("phone_views").getAsInt() + 1);
            ServiceRoutes.addLead(s, ad, r.userId(), "call_request", phone);
            s.notify(ad.get("user_id").getAsInt(), "call_request", "Call back " + phone + " about " + str(ad, "title"),
                    obj("advert_id", ad.get("id")));
            return ok("message", "The seller will call you back");
        });
        a.on("GET", "v1", "/advert/quick_cv", r -> {
            JsonObject cv = s.user(uid(r)).has("cv") ? s.user(uid(r)).getAsJsonObject("cv") : new JsonObject();
            return ok("cv", cv, "apply_job_id", r.p("apply_job_id", null));
        });
        a.on("GET", "v1", "/user_cvs\\.json", r -> {
            JsonObject u = s.user(uid(r));
            JsonArray cvs = new JsonArray();
            if (u.has("cv")) cvs.add(u.get("cv"));
            return ok("results", cvs);
        });
        a.on("POST", "v1", "/user/apply_cv/(\\d+)\\.json", r -> {
            JsonObject ad = catalog.advertById(r.g(1));
            int me = uid(r);
            ServiceRoutes.addLead(s, ad, me, "cv", r.p("cv_id", ""));
            s.notify(ad.get("user_id").getAsInt(), "cv", Store.fullName(s.user(me)) + " applied to " + str(ad, "title"),
                    obj("advert_id", ad.get("id")));
            return ok("message", "Your CV was sent");
        });
        a.on("GET", "v1", "/job_cvs/(\\d+)(?:/page(\\d+))?\\.json", r -> {
            JsonObject ad = own(r, r.gl(1));
            JsonArray out = new JsonArray();
            for (JsonObject l : ServiceRoutes.leads(s, ad.get("user_id").getAsInt(), true)) {
                if (l.get("advert_id").getAsLong() == ad.get("id").getAsLong() && "cv".equals(str(l, "type"))) out.add(l);
            }
            return ok("results", out, "found", out.size());
        });
        a.on("GET", "v1", "/advert_cv/(\\d+)\\.pdf", r -> {
            JsonObject u = s.user(r.gi(1));
            if (u == null) throw new Fail(404, "no such CV");
            return ApiServer.Res.raw(pdf("CV of " + Store.fullName(u)), "application/pdf");
        });
        a.on("*", "v1", "/price/(\\d+)", this::valuation);
    }

    private int uid(Req r) {
        if (s.user(r.userId()) == null) throw new Fail(401, "Please sign in");
        return r.userId();
    }

    private JsonObject own(Req r, long advertId) {
        int me = uid(r);
        JsonObject ad = s.adverts.get(advertId);
        if (ad == null || "deleted".equals(str(ad, "status"))) throw new Fail(404, "advert not found");
        if (ad.get("user_id").getAsInt() != me) throw new Fail(403, "Not your advert");
        return ad;
    }

    private Object formFields(Req r) {
        int cat = r.gi(1);
        // An edited advert's form may be asked for without its category (0): the advert's is used.
        if (cat == 0 && r.pl("advert_id", 0) > 0) cat = own(r, r.pl("advert_id", 0)).get("category_id").getAsInt();
        if (s.category(cat) == null) throw new Fail(404, "no such category");
        JsonArray fields = new JsonArray();
        fields.add(field(1, "title", "Title", "title", "str", null));
        fields.add(field(2, "region_id", "Region", "region", "int", null));
        int id = 10;
        for (JsonObject a : s.attributesOf(cat)) {
            boolean select = "select".equals(str(a, "type"));
            JsonObject f = field(id++, str(a, "name"), str(a, "label"), select ? "single_select" : "input",
                    "int".equals(str(a, "type")) ? "int" : "str", select ? a.getAsJsonArray("values") : null);
            fields.add(f);
        }
        fields.add(field(3, "description", "Description", "description", "str", null));
        fields.add(field(4, "price", "Price", "price", "int", null));
        fields.add(field(5, "images", "Photos", "images", "str", null));
        // Title, region and description are required, and the form checks that before sending.
        for (JsonElement f : fields) {
            if (java.util.Arrays.asList("title", "region_id", "description").contains(str(f.getAsJsonObject(), "name"))) {
                f.getAsJsonObject().add("validation", json(java.util.Collections.singletonList(
                        obj("type", "required", "error_message", "This field is required"))));
            }
        }
        JsonObject out = ok("category_id", cat, "advert_id", r.pi("advert_id", 0), "form_fields", fields);
        long advertId = r.pl("advert_id", 0);
        if (advertId > 0) {
            JsonObject ad = own(r, advertId);
            JsonObject values = obj("title", ad.get("title"), "description", ad.get("description"), "price", ad.get("price"),
                    "region_id", ad.get("region_id"));
            for (Map.Entry<String, JsonElement> e : formValues(ad).entrySet()) values.add(e.getKey(), e.getValue());
            for (JsonElement f : fields) {
                JsonElement v = values.get(str(f.getAsJsonObject(), "name"));
                if (v != null) f.getAsJsonObject().add("default", v);
            }
        }
        return out;
    }

    private static JsonObject field(int id, String name, String title, String input, String type, JsonArray values) {
        JsonObject f = obj("id", id, "name", name, "title", title, "input_type", input, "data_type", type,
                "placeholder", title);
        if (values != null) {
            JsonArray v = new JsonArray();
            int i = 1;
            for (JsonElement e : values) v.add(obj("id", i++, "value", e.getAsString()));
            f.add("values", v);
        }
        return f;
    }

    /** New advert (existing == null) or an edit: field checks, then it is stored and listed. */
    private Object saveAdvert(Req r, JsonObject existing) {
        if (s.user(r.userId()) == null) {
            // PostAdResponse reads a "user_id" error as "sign in first".
            return ok("status", "error", "result", obj("user_id", "Please sign in"));
        }
        int me = r.userId();
        JsonObject f = r.body.has("advert") && r.body.get("advert").isJsonObject() ? r.body.getAsJsonObject("advert") : r.body;
        JsonElement imgs = f.get("images");
        if (imgs != null && imgs.isJsonPrimitive()) {
            JsonArray list = new JsonArray();
            for (String part : imgs.getAsString().split(",")) if (part.trim().matches("\\d+")) list.add(Long.parseLong(part.trim()));
            f.add("images", list);
        }
        JsonObject errors = new JsonObject();
        JsonObject merged = existing == null ? new JsonObject() : obj("title", existing.get("title"),
                "description", existing.get("description"), "category_id", existing.get("category_id"),
                "region_id", existing.get("region_id"), "price", existing.get("price"));
        for (Map.Entry<String, JsonElement> e : f.entrySet()) merged.add(e.getKey(), e.getValue());
        String title = str(merged, "title").trim();
        if (title.length() < 3) errors.add("title", json(java.util.Collections.singletonList("Enter a title of 3 or more characters")));
        if (s.category(intOf(merged, "category_id")) == null) errors.add("category_id", json(java.util.Collections.singletonList("Choose a category")));
        if (s.region(intOf(merged, "region_id")) == null) errors.add("region_id", json(java.util.Collections.singletonList("Choose a region")));
        if (str(merged, "description").trim().length() < 5) {
            errors.add("description", json(java.util.Collections.singletonList("Describe the item in 5 or more characters")));
        }
        if (!str(merged, "price").isEmpty() && !str(merged, "price").replaceAll("[, ]", "").matches("\\d+")) {
            errors.add("price", json(java.util.Collections.singletonList("Enter a number")));
        }
        if (errors.size() > 0) {
            s.drafts.put(me, merged);
            return obj("status", "error", "result", errors);
        }
        JsonObject ad;
        if (existing == null) {
            ad = s.createAdvert(me, f, "active");
            s.drafts.remove(me);
        } else {
            ad = existing;
            String oldPrice = str(ad, "price");
            s.updateAdvert(ad, f);
            if (!oldPrice.equals(str(ad, "price"))) {
                if (!ad.has("price_history")) ad.add("price_history", new JsonArray());
                ad.getAsJsonArray("price_history").add(obj("date", Store.now(), "price", oldPrice,
                        "formatted_price", s.formatPrice(oldPrice)));
            }
        }
        JsonObject u = s.user(me);
        return ok("result", obj("id", ad.get("id"), "advert", s.listItem(r, ad)),
                "email_confirmed", u.get("email_confirmed"), "can_post_free_ad", true,
                "phone_need_confirm", u.get("phone_confirmed").getAsBoolean() ? "" : str(u, "phone"));
    }

    /** The advert's attributes as the form holds them: a select attribute by its value's id. */
    private JsonObject formValues(JsonObject ad) {
        JsonObject out = new JsonObject();
        for (JsonObject a : s.attributesOf(ad.get("category_id").getAsInt())) {
            JsonElement v = ad.getAsJsonObject("attrs").get(str(a, "name"));
            if (v == null) continue;
            JsonArray values = a.has("values") ? a.getAsJsonArray("values") : null;
            int id = 0;
            for (int i = 0; values != null && i < values.size(); i++) if (values.get(i).getAsString().equals(v.getAsString())) id = i + 1;
            out.add(str(a, "name"), id > 0 ? new com.google.gson.JsonPrimitive(id) : v);
        }
        return out;
    }

    private static int intOf(JsonObject o, String key) {
        try { return o.get(key).getAsInt(); } catch (Exception e) { return 0; }
    }

    private Object uploadImage(Req r, JsonObject ad) {
        uid(r);
        if (r.files.isEmpty()) throw AccountRoutes.fieldError("image", "No image");
        byte[] data = r.files.values().iterator().next();
        if (data.length == 0) throw AccountRoutes.fieldError("image", "The image is empty");
        long id = s.addImage(data);
        if (ad != null) ad.getAsJsonArray("images").add(id);
        return ok("id", id, "image_id", id, "url", s.imageUrl(r, id));
    }

    private Object setStatus(Req r, String to, String from) {
        JsonObject ad = own(r, r.gl(1));
        if (from != null && !from.equals(str(ad, "status"))) {
            throw new Fail(400, "The advert is " + str(ad, "status"));
        }
        ad.addProperty("status", to);
        if ("closed".equals(to)) ad.add("close_reason", r.body);
        // The app shows a "result" other than "ok" as the error.
        return ok("advert_status", to, "result", "ok");
    }

    static JsonObject statusCounts(Store s, int userId) {
        JsonObject out = new JsonObject();
        int all = 0;
        for (String sec : SECTIONS) out.addProperty(sec, 0);
        for (JsonObject ad : s.adverts.values()) {
            if (ad.get("user_id").getAsInt() != userId || "deleted".equals(str(ad, "status"))) continue;
            String st = str(ad, "status");
            if (out.has(st)) out.addProperty(st, out.get(st).getAsInt() + 1);
            all++;
        }
        out.addProperty("all", all);
        return out;
    }

    private Object myAdverts(Req r) {
        int me = uid(r);
        int page = r.g(1) == null ? 1 : r.gi(1);
        String status = r.p("status", "all");
        int cat = r.pi("category_id", 0);
        String text = r.p("query", "").toLowerCase(Locale.US);
        List<JsonObject> out = new ArrayList<>();
        LinkedHashSet<Integer> cats = new LinkedHashSet<>();
        for (JsonObject ad : s.adverts.values()) {
            if (ad.get("user_id").getAsInt() != me || "deleted".equals(str(ad, "status"))) continue;
            cats.add(ad.get("category_id").getAsInt());
            if (!"all".equals(status) && !status.equals(str(ad, "status"))) continue;
            if (cat > 0 && !s.subtree(s.categories, cat).contains(ad.get("category_id").getAsInt())) continue;
            if (!text.isEmpty() && !str(ad, "title").toLowerCase(Locale.US).contains(text)) continue;
            out.add(ad);
        }
        out.sort(Comparator.comparingLong(ad -> -ad.get("id").getAsLong()));
        JsonObject res = catalog.page(r, out, page, null);
        for (JsonElement e : res.getAsJsonArray("results")) ownerData(e.getAsJsonObject(), s.adverts.get(e.getAsJsonObject().get("id").getAsLong()));
        if (page * CatalogRoutes.PAGE_SIZE < out.size()) {
            res.addProperty("next_url", r.abs("/api/v1/profile/adverts/page" + (page + 1) + ".json?status=" + status));
        }
        res.add("stats", statusCounts(s, me));
        JsonArray cl = new JsonArray();
        for (Integer c : cats) cl.add(obj("id", c));
        res.add("categories", cl);
        return res;
    }

    /** What the owner's list shows of an advert: the actions its status allows, its counters and dates. */
    private void ownerData(JsonObject item, JsonObject ad) {
        String st = str(ad, "status");
        List<String> actions = "active".equals(st) ? java.util.Arrays.asList("close", "renew", "top", "delete")
                : "closed".equals(st) ? java.util.Arrays.asList("reactivate", "delete")
                : "draft".equals(st) ? java.util.Arrays.asList("publish", "delete")
                : java.util.Collections.singletonList("delete");
        item.add("actions", json(actions));
        if ("declined".equals(st) && ad.has("decline_reasons")) item.add("decline_reasons", ad.get("decline_reasons"));
        int chats = 0;
        Set<Integer> partners = new java.util.HashSet<>();
        for (JsonObject m : s.messages) {
            if (m.get("advert_id").getAsLong() == ad.get("id").getAsLong() && !m.get("from_user_id").equals(ad.get("user_id"))
                    && partners.add(m.get("from_user_id").getAsInt())) chats++;
        }
        item.add("count_views", obj("total", ad.get("views")));
        item.add("count_contacts", obj("total", ad.get("phone_views")));
        item.add("chat_count", obj("total", chats));
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("d MMM yyyy", Locale.US);
        item.addProperty("date_created", f.format(new java.util.Date(ad.get("created").getAsLong() * 1000L)));
        // A renew moves "created"; the app reads the last renew in milliseconds.
        item.addProperty("last_renew_time", ad.get("created").getAsLong() * 1000L);
        item.addProperty("date_edited", f.format(new java.util.Date(ad.get("updated").getAsLong() * 1000L)));
    }

    private Object stats(Req r, JsonObject one) {
        int me = uid(r);
        int views = 0, phones = 0, favs = 0, chats = 0;
        for (JsonObject ad : s.adverts.values()) {
            if (ad.get("user_id").getAsInt() != me || (one != null && ad != one)) continue;
            views += ad.get("views").getAsInt();
            phones += ad.get("phone_views").getAsInt();
            favs += s.favCount(ad.get("id").getAsLong());
            for (JsonObject m : s.messages) if (m.get("advert_id").getAsLong() == ad.get("id").getAsLong()) chats++;
        }
        return ok("views", views, "phone_views", phones, "favorites", favs, "messages", chats,
                "stats", obj("views", views, "phone_views", phones, "favorites", favs, "messages", chats));
    }

    private Object toggleFavorite(Req r) {
        int me = uid(r);
        long id = r.pl("advert_id", r.pl("id", 0));
        JsonObject ad = catalog.advertById(String.valueOf(id));
        LinkedHashSet<Long> favs = s.favorites.computeIfAbsent(me, k -> new LinkedHashSet<>());
        boolean nowFav;
        if (r.body.has("is_fav") || r.body.has("favorite")) {
            nowFav = r.p("is_fav", r.p("favorite", "true")).matches("true|1");
        } else {
            nowFav = !favs.contains(id);
        }
        if (nowFav && favs.add(id)) {
            s.notify(ad.get("user_id").getAsInt(), "favorite", Store.fullName(s.user(me)) + " liked " + str(ad, "title"),
                    obj("advert_id", id));
            ServiceRoutes.addLead(s, ad, me, "favorite", null);
        } else if (!nowFav) {
            favs.remove(id);
        }
        return ok("is_fav", nowFav, "ad_fav_count", s.favCount(id), "fav_count", favs.size());
    }

    private JsonObject savedSearch(Req r, JsonObject q) {
        Req probe = new Req();
        probe.version = "v1";
        probe.host = r.host;
        probe.session = r.session;
        for (Map.Entry<String, JsonElement> e : q.getAsJsonObject("params").entrySet()) {
            probe.query.put(e.getKey(), Store.queryValue(e.getValue()));
        }
        int newCount = 0;
        List<JsonObject> found = catalog.filter(probe, null, 0);
        for (JsonObject ad : found) if (ad.get("created").getAsLong() >= q.get("visited").getAsLong()) newCount++;
        JsonObject out = q.deepCopy();
        out.addProperty("found", found.size());
        out.addProperty("new_count", newCount);
        return out;
    }

    JsonObject userItem(Req r, JsonObject u) {
        JsonObject info = s.sellerInfo(r, u);
        info.addProperty("first_name", str(u, "first_name"));
        info.addProperty("last_name", str(u, "last_name"));
        return info;
    }

    private Object users(Req r, List<Integer> ids, String pageStr) {
        int page = pageStr == null ? 1 : Integer.parseInt(pageStr);
        JsonArray out = new JsonArray();
        int from = (page - 1) * CatalogRoutes.PAGE_SIZE;
        for (int i = from; i < Math.min(ids.size(), from + CatalogRoutes.PAGE_SIZE); i++) {
            JsonObject u = s.user(ids.get(i));
            if (u != null) out.add(userItem(r, u));
        }
        return ok("results", out, "found", ids.size(), "has_more", from + CatalogRoutes.PAGE_SIZE < ids.size());
    }

    private Object followedAds(Req r, int page) {
        int me = uid(r);
        // The app sends date_since in milliseconds.
        long since = r.pl("date_since", 0) / 1000;
        LinkedHashSet<Integer> followed = s.follows.getOrDefault(me, new LinkedHashSet<>());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject ad : s.adverts.values()) {
            if (s.isActive(ad) && followed.contains(ad.get("user_id").getAsInt()) && ad.get("created").getAsLong() >= since) {
                out.add(0, ad);
            }
        }
        return catalog.page(r, out, page, null);
    }

    /** Price valuation: the range of prices of active adverts of the category matching the given attributes. */
    private Object valuation(Req r) {
        int cat = r.gi(1);
        // An edited advert's form may be asked for without its category (0): the advert's is used.
        if (cat == 0 && r.pl("advert_id", 0) > 0) cat = own(r, r.pl("advert_id", 0)).get("category_id").getAsInt();
        if (s.category(cat) == null) throw new Fail(404, "no such category");
        Req probe = new Req();
        probe.version = r.version;
        probe.host = r.host;
        probe.session = r.session;
        probe.query.putAll(r.query);
        for (Map.Entry<String, JsonElement> e : r.body.entrySet()) {
            if (e.getValue().isJsonPrimitive()) probe.query.put(e.getKey(), e.getValue().getAsString());
        }
        List<JsonObject> ads = catalog.filter(probe, s.category(cat), 0);
        long min = Long.MAX_VALUE, max = 0, sum = 0;
        int n = 0;
        for (JsonObject ad : ads) {
            if (str(ad, "price").isEmpty()) continue;
            long p = Long.parseLong(str(ad, "price"));
            min = Math.min(min, p);
            max = Math.max(max, p);
            sum += p;
            n++;
        }
        JsonArray fields = new JsonArray();
        int id = 10;
        for (JsonObject a : s.attributesOf(cat)) {
            fields.add(field(id++, str(a, "name"), str(a, "label"), "select".equals(str(a, "type")) ? "single_select" : "input",
                    "int".equals(str(a, "type")) ? "int" : "str", "select".equals(str(a, "type")) ? a.getAsJsonArray("values") : null));
        }
        return ok("form_fields", fields, "found", n, "price_min", n == 0 ? 0 : min, "price_max", max,
                "price_avg", n == 0 ? 0 : sum / n, "formatted_price_avg", n == 0 ? "" : s.formatPrice(String.valueOf(sum / n)));
    }

    private static byte[] rotate(byte[] png, int angle) {
        try {
            java.awt.image.BufferedImage src = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(png));
            if (src == null) return png;
            boolean quarter = Math.abs(angle) % 180 == 90;
            int w = quarter ? src.getHeight() : src.getWidth();
            int h = quarter ? src.getWidth() : src.getHeight();
            java.awt.image.BufferedImage dst = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = dst.createGraphics();
            g.translate(w / 2.0, h / 2.0);
            g.rotate(Math.toRadians(angle));
            g.drawImage(src, -src.getWidth() / 2, -src.getHeight() / 2, null);
            g.dispose();
            java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(dst, "png", bos);
            return bos.toByteArray();
        } catch (Exception e) {
            return png;
        }
    }

    /** A one-page PDF holding one line of text. */
    static byte[] pdf(String text) {
        String safe = text.replaceAll("[()\\\\]", "");
        String content = "BT /F1 14 Tf 72 720 Td (" + safe + ") Tj ET";
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) sb.append(String.format("%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }
}
