/*
 * Backend stand-in (stubs/api-server): config, flags, device, categories, regions, attributes
 * and filters, advert lists, search, suggestions and advert pages, computed from the Store.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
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

class CatalogRoutes {

    static final int PAGE_SIZE = 20;
    /** Query keys that are not attribute filters. */
    private static final List<String> PLAIN_KEYS = java.util.Arrays.asList("query", "q", "term", "page", "sort",
            "period", "price_min", "price_max", "region_id", "category_id", "slug", "lp", "id", "with_closed",
            "referral", "pos", "session_page_views", "gallery", "size", "start_date");

    private final Store s;

    CatalogRoutes(Store s) {
        this.s = s;
    }

    void register(ApiServer a) {
        a.on("GET", "v1", "/config\\.json", r -> obj("hash", s.configHash(), "result", s.config));
        a.on("GET", "v2", "/feature_flags\\.json", r -> ok("flags", json(s.flags)));
        a.on("GET", "v1", "/device/info", this::deviceInfo);
        a.on("GET", "v1", "/categories\\.json", this::categories);
        a.on("GET", "v2", "/regions\\.json", r -> ok("regions", json(s.regions),
                "third_level_region_category_ids", new JsonArray()));
        a.on("GET", "v1", "/find_region", this::findRegion);
        a.on("GET", "v1", "/premium_badges\\.json", r -> ok("badges", new JsonArray(), "expiration", 86400));
        a.on("GET", "v1", "/abuse_types\\.json", r -> ok("results", json(java.util.Arrays.asList(
                obj("id", 1, "name", "Fraud"), obj("id", 2, "name", "Wrong category"),
                obj("id", 3, "name", "Sold already"), obj("id", 4, "name", "Other")))));
        a.on("GET", "v1", "/profile/messages/sticker-sprites\\.json", r -> {
            JsonArray stickers = new JsonArray();
            for (long id : s.stickers) stickers.add(obj("id", "s" + id, "url", r.abs("/files/" + id + ".png")));
            return ok("sprites", json(java.util.Collections.singletonList(obj("name", "Colours", "stickers", stickers))));
        });
        a.on("GET", "v1", "/attributes/filters/(?:v2/)?(\\d+)", r -> filters(r.gi(1)));
        a.on("GET", "v2", "/attributes/get_values/(\\d+)(?:/(\\d+))?", this::attributeValues);
        a.on("GET", "v1", "/attributes/get_filter_values/(\\d+)/([^/]+)", this::filterValues);
        a.on("GET", "v1", "/attributes/form_extra_fields/(\\d+)/([^/]+)\\.json", r -> ok("data", new JsonArray()));
        a.on("GET", "v1", "/attributes/attribute_icons/(\\d+)", r -> new JsonArray());
        a.on("GET", "v1", "/ads_listing(?:/([^/]+))?(?:/([^/]+))?(?:/(\\d+))?", this::listing);
        a.on("GET", "v1", "/get_filters_data(?:/([^/]+))?", this::filtersData);
        a.on("GET", "v1", "/ads\\.json", this::adsByIds);
        a.on("GET", "v1", "/advert/([^/]+)\\.json", this::advert);
        a.on("GET", "v1", "/search/similar/(\\d+)\\.json", r -> similar(r, r.gl(1)));
        a.on("POST", "v1", "/recommended\\.json", this::recommended);
        a.on("POST", "v1", "/similar-recommended\\.json", this::recommended);
        a.on("GET", "v1", "/personal_listings", this::personalListings);
        a.on("GET", "v1", "/lp/(.+?)(?:/page(\\d+))?\\.json", this::landing);
        a.on("GET", "v1", "/get-discount-ads", r -> list(r, filter(r, null, 0), "/get-discount-ads"));
        a.on("GET", "v1", "/get-top-promotion-ad", this::topOwnAd);
        a.on("GET", "v1", "/get-closed-ad", this::closedAds);
        a.on("GET", "v1", "/get-user-search-ads", this::savedSearchAds);
        a.on("GET", "v2", "/user_ads_(\\d+)(?:/page(\\d+))?\\.json", this::sellerAds);
        a.on("GET", "v1", "/seller-ads/(\\d+)\\.json", this::sellerOtherAds);
        a.on("GET", "v1", "/suggest", this::suggest);
        a.on("GET", "v1", "/top_searches\\.json", this::topSearches);
        a.on("GET", "v1", "/price-history/(\\d+)\\.json", r -> priceHistory(r.gl(1)));
        a.on("GET", "", "/images/(\\d+)\\.png", r -> {
            byte[] img = s.images.get(r.gl(1));
            if (img == null) throw new Fail(404, "no such image");
            return ApiServer.Res.raw(img, "image/png");
        });
    }

    private Object deviceInfo(Req r) {
        String key = r.p("adid", "") + "/" + r.p("device_id", "");
        if (!s.knownDevices.contains(key)) {
            // An unknown device is new to the service; it is known from now on.
            s.knownDevices.add(key);
            throw new Fail(404, "device not found");
        }
        // A known device is an old one; its user sells when it has adverts, buys when it wrote or saved one.
        Integer me = r.userId();
        boolean seller = false, buyer = false;
        if (me != null) {
            for (JsonObject ad : s.adverts.values()) if (ad.get("user_id").getAsInt() == me) seller = true;
            for (JsonObject m : s.messages) if (m.get("from_user_id").getAsInt() == me) buyer = true;
            if (!s.favorites.getOrDefault(me, new java.util.LinkedHashSet<>()).isEmpty()) buyer = true;
        }
        return ok("is_old", true, "is_seller", seller, "is_buyer", buyer,
                "device", obj("adid", r.p("adid", null), "device_id", r.p("device_id", null)));
    }

    private Object categories(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject c : s.categories) {
            JsonObject o = c.deepCopy();
            int n = 0;
            Set<Integer> ids = s.subtree(s.categories, c.get("id").getAsInt());
            for (JsonObject ad : s.adverts.values()) {
                if (s.isActive(ad) && ids.contains(ad.get("category_id").getAsInt())) n++;
            }
            o.addProperty("total_ads", n);
            o.addProperty("count", n);
            out.add(o);
        }
        return ok("categories", out);
    }

    private Object findRegion(Req r) {
        // Regions hold no coordinates here: the nearest is the first selectable second-level one.
        for (JsonObject reg : s.regions) {
            if (reg.get("parent_id").getAsInt() > 0) return ok("region", reg, "region_id", reg.get("id"));
        }
        throw new Fail(404, "no region");
    }

    JsonObject filters(int categoryId) {
        // The app puts its own price range first: the schema holds the category's attributes.
        JsonArray schema = new JsonArray();
        int i = 1;
        for (JsonObject a : s.attributesOf(categoryId)) {
            boolean select = "select".equals(str(a, "type"));
            JsonObject f = obj("attr_id", i++, "attr_name", a.get("label"), "attr_slug", a.get("name"),
                    "attr_type", a.get("type"), "filter_name", a.get("name"),
                    "filter_type", select ? "multiselect" : "slider", "visual_type", select ? "multiselect" : "slider",
                    "for_header", select);
            if (select) {
                f.add("values", values(a));
            } else {
                f.add("filter_data", obj("min", obj("fieldname", str(a, "name") + "_min", "default", 0),
                        "max", obj("fieldname", str(a, "name") + "_max", "default", 0)));
            }
            schema.add(f);
        }
        return ok("schema", schema, "top_selection", new JsonArray());
    }

    private JsonArray values(JsonObject attr) {
        JsonArray out = new JsonArray();
        int id = 1;
        for (JsonElement v : attr.getAsJsonArray("values")) {
            int count = 0;
            for (JsonObject ad : s.adverts.values()) {
                JsonElement x = ad.getAsJsonObject("attrs").get(str(attr, "name"));
                if (s.isActive(ad) && x != null && x.getAsString().equals(v.getAsString())) count++;
            }
            out.add(obj("id", id++, "value", v.getAsString(), "count", count, "is_popular", false));
        }
        return out;
    }

    private Object attributeValues(Req r) {
        List<JsonObject> attrs = s.attributesOf(r.gi(1));
        JsonArray out = new JsonArray();
        String wanted = r.g(2);
        int i = 1;
        for (JsonObject a : attrs) {
            if (wanted == null || Integer.parseInt(wanted) == i) {
                if (a.has("values")) for (JsonElement v : values(a)) out.add(v);
            }
            i++;
        }
        return ok("data", out);
    }

    private Object filterValues(Req r) {
        for (JsonObject a : s.attributesOf(r.gi(1))) {
            if (str(a, "name").equals(r.g(2)) && a.has("values")) return ok("data", values(a), "values", values(a));
        }
        return ok("data", new JsonArray(), "values", new JsonArray());
    }

    // ---- lists and search ----

    /** Active adverts matching the request's category, region, text, price, attribute filters and period. */
    List<JsonObject> filter(Req r, JsonObject category, int regionId) {
        int catId = category != null ? category.get("id").getAsInt() : r.pi("category_id", 0);
        if (regionId <= 0) regionId = r.pi("region_id", 0);
        Set<Integer> cats = catId > 0 ? s.subtree(s.categories, catId) : null;
        Set<Integer> regs = regionId > 0 ? s.subtree(s.regions, regionId) : null;
        String text = r.p("query", r.p("q", "")).trim().toLowerCase(Locale.US);
        long min = r.pl("price_min", -1);
        long max = r.pl("price_max", -1);
        long period = r.pl("period", 0);
        long startDate = r.pl("start_date", 0);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject ad : s.adverts.values()) {
            if (!s.isActive(ad)) continue;
            if (cats != null && !cats.contains(ad.get("category_id").getAsInt())) continue;
            if (regs != null && !regs.contains(ad.get("region_id").getAsInt())) continue;
            if (!text.isEmpty()) {
                String hay = (str(ad, "title") + " " + str(ad, "description") + " " + ad.get("attrs")).toLowerCase(Locale.US);
                boolean all = true;
                for (String w : text.split("\\s+")) if (!hay.contains(w)) all = false;
                if (!all) continue;
            }
            long price = str(ad, "price").isEmpty() ? 0 : Long.parseLong(str(ad, "price"));
            if (min > 0 && price < min) continue;
            if (max > 0 && price > max) continue;
            if (period > 0 && ad.get("created").getAsLong() < Store.now() - period * 86400L) continue;
            if (startDate > 0 && ad.get("created").getAsLong() < startDate) continue;
            // date_since (the app's background search and recommendations) is in milliseconds.
            if (ad.get("created").getAsLong() < r.pl("date_since", 0) / 1000) continue;
            if (!attributesMatch(r, ad)) continue;
            out.add(ad);
        }
        String sort = r.p("sort", "new");
        Comparator<JsonObject> byNew = Comparator.comparingLong(ad -> -ad.get("id").getAsLong());
        Comparator<JsonObject> byPrice = Comparator.comparingLong(
                ad -> str(ad, "price").isEmpty() ? 0 : Long.parseLong(str(ad, "price")));
        Comparator<JsonObject> top = Comparator.comparing(ad -> !ad.get("is_top").getAsBoolean());
        if ("price".equals(sort)) out.sort(byPrice);
        else if ("price_desc".equals(sort)) out.sort(byPrice.reversed());
        else out.sort(top.thenComparing(byNew));
        return out;
    }

    /** Attribute filters: name=value[,value], or name_min / name_max for numbers. */
    private boolean attributesMatch(Req r, JsonObject ad) {
        JsonObject attrs = ad.getAsJsonObject("attrs");
        for (Map.Entry<String, String> q : r.query.entrySet()) {
            String key = q.getKey();
            if (PLAIN_KEYS.contains(key) || q.getValue().isEmpty()) continue;
            String name = key.startsWith("filter_attr_") ? key.substring(12) : key;
            boolean isMin = name.endsWith("_min");
            boolean isMax = name.endsWith("_max");
            if (isMin || isMax) name = name.substring(0, name.length() - 4);
            JsonObject attr = knownAttribute(name);
            if (attr == null) continue;
            JsonElement v = attrs.get(name);
            if (v == null) return false;
            try {
                if (isMin && Long.parseLong(v.getAsString()) < Long.parseLong(q.getValue())) return false;
                if (isMax && Long.parseLong(v.getAsString()) > Long.parseLong(q.getValue())) return false;
            } catch (NumberFormatException e) {
                return false;
            }
            if (!isMin && !isMax) {
                boolean any = false;
                for (String want : q.getValue().split(",")) {
                    if (Store.attrValue(attr, want.trim()).equalsIgnoreCase(v.getAsString())) any = true;
                }
                if (!any) return false;
            }
        }
        return true;
    }

    private JsonObject knownAttribute(String name) {
        for (List<JsonObject> list : s.attributes.values()) {
            for (JsonObject a : list) if (str(a, "name").equals(name)) return a;
        }
        return null;
    }

    /** One page of adverts as list items, with found and next_url. */
    JsonObject list(Req r, List<JsonObject> ads, String basePath) {
        int page = Math.max(1, r.pi("page", 1));
        return page(r, ads, page, basePath);
    }

    JsonObject page(Req r, List<JsonObject> ads, int page, String nextPathOrNull) {
        JsonArray items = new JsonArray();
        int from = (page - 1) * PAGE_SIZE;
        for (int i = from; i < Math.min(ads.size(), from + PAGE_SIZE); i++) {
            JsonObject item = s.listItem(r, ads.get(i));
            item.addProperty("list_page_num", page);
            item.addProperty("list_position", i + 1);
            items.add(item);
        }
        String next = null;
        if (from + PAGE_SIZE < ads.size() && nextPathOrNull != null) {
            Map<String, String> q = new LinkedHashMap<>(r.query);
            q.put("page", String.valueOf(page + 1));
            StringBuilder sb = new StringBuilder("/api/" + r.version + nextPathOrNull);
            char sep = nextPathOrNull.contains("?") ? '&' : '?';
            for (Map.Entry<String, String> e : q.entrySet()) {
                sb.append(sep).append(e.getKey()).append('=').append(enc(e.getValue()));
                sep = '&';
            }
            next = r.abs(sb.toString());
        }
        JsonObject out = ok("results", items, "found", ads.size(), "total_count", ads.size(), "page", page, "has_more", next != null);
        if (next != null) out.addProperty("next_url", next);
        return out;
    }

    static String enc(String v) {
        try {
            return java.net.URLEncoder.encode(v, "UTF-8");
        } catch (Exception e) {
            return v;
        }
    }

    private Object listing(Req r) {
        JsonObject cat = null;
        int regionId = 0;
        int page = r.g(3) != null ? r.gi(3) : 1;
        for (int g = 1; g <= 2; g++) {
            String seg = r.g(g);
            if (seg == null) continue;
            if (seg.matches("\\d+")) {
                page = Integer.parseInt(seg);
            } else if (s.categoryBySlug(seg) != null) {
                cat = s.categoryBySlug(seg);
            } else if (s.regionBySlug(seg) != null) {
                regionId = s.regionBySlug(seg).get("id").getAsInt();
            }
        }
        if (r.query.containsKey("page")) page = r.pi("page", page);
        List<JsonObject> ads = filter(r, cat, regionId);
        String text = r.p("query", "").trim();
        if (!text.isEmpty() && page == 1) {
            s.searches.add(obj("query", text, "category_id", cat == null ? 0 : cat.get("id").getAsInt(),
                    "found", ads.size(), "user_id", r.userId()));
        }
        String path = "/ads_listing" + (r.g(1) != null && !r.g(1).matches("\\d+") ? "/" + r.g(1) : "")
                + (r.g(2) != null && !r.g(2).matches("\\d+") ? "/" + r.g(2) : "");
        JsonObject out = page(r, ads, page, path);
        // Counts per category and per region of what matched without those two filters.
        Map<Integer, Integer> byCat = new LinkedHashMap<>();
        Map<Integer, Integer> byReg = new LinkedHashMap<>();
        for (JsonObject ad : ads) {
            byCat.merge(ad.get("category_id").getAsInt(), 1, Integer::sum);
            byReg.merge(ad.get("region_id").getAsInt(), 1, Integer::sum);
        }
        out.add("categories", counts(byCat));
        out.add("regions", counts(byReg));
        // Each period with the number of the matching adverts posted within it.
        JsonArray periods = new JsonArray();
        String[] names = {"All time", "Last 24 hours", "Last 7 days", "Last 30 days"};
        int[] days = {0, 1, 7, 30};
        for (int i = 0; i < days.length; i++) {
            int n = 0;
            for (JsonObject ad : ads) if (days[i] == 0 || ad.get("created").getAsLong() >= Store.now() - days[i] * 86400L) n++;
            periods.add(obj("value", days[i], "name", names[i], "found", n));
        }
        out.add("period_types_v2", periods);
        out.addProperty("has_price_valuation", cat != null);
        return out;
    }

    private static JsonArray counts(Map<Integer, Integer> m) {
        JsonArray a = new JsonArray();
        for (Map.Entry<Integer, Integer> e : m.entrySet()) a.add(obj("id", e.getKey(), "found", e.getValue()));
        return a;
    }

    private Object filtersData(Req r) {
        JsonObject cat = r.g(1) == null ? null : s.categoryBySlug(r.g(1));
        if (cat == null && r.g(1) != null && r.g(1).matches("\\d+")) cat = s.category(r.gi(1));
        List<JsonObject> ads = filter(r, cat, 0);
        JsonObject ranges = new JsonObject();
        ranges.add("price", range(ads, "price"));
        for (JsonObject a : s.attributesOf(cat == null ? 0 : cat.get("id").getAsInt())) {
            if ("int".equals(str(a, "type"))) ranges.add(str(a, "name"), range(ads, str(a, "name")));
        }
        return ok("found", ads.size(), "filters", ranges);
    }

    private JsonObject range(List<JsonObject> ads, String key) {
        long min = Long.MAX_VALUE, max = 0;
        for (JsonObject ad : ads) {
            JsonElement v = "price".equals(key) ? ad.get("price") : ad.getAsJsonObject("attrs").get(key);
            if (v == null || v.getAsString().isEmpty()) continue;
            try {
                long x = Long.parseLong(v.getAsString());
                min = Math.min(min, x);
                max = Math.max(max, x);
            } catch (NumberFormatException ignored) { }
        }
        if (min == Long.MAX_VALUE) min = 0;
        return obj("min", min, "max", max);
    }

    private Object adsByIds(Req r) {
        List<JsonObject> ads = new ArrayList<>();
        boolean withClosed = "1".equals(r.p("with_closed", "0"));
        for (String id : r.p("ads", "").split(",")) {
            try {
                JsonObject ad = s.adverts.get(Long.parseLong(id.trim()));
                if (ad != null && (withClosed || s.isActive(ad)) && !"deleted".equals(str(ad, "status"))) ads.add(ad);
            } catch (NumberFormatException ignored) { }
        }
        return page(r, ads, 1, null);
    }

    JsonObject advertById(String idOrSlug) {
        String digits = idOrSlug.matches("\\d+") ? idOrSlug : idOrSlug.replaceAll(".*?(\\d+)$", "$1");
        JsonObject ad = null;
        if (digits.matches("\\d+")) ad = s.adverts.get(Long.parseLong(digits));
        if (ad == null) {
            for (JsonObject x : s.adverts.values()) if (str(x, "guid").equals(idOrSlug)) ad = x;
        }
        if (ad == null || "deleted".equals(str(ad, "status"))) throw new Fail(404, "advert not found");
        return ad;
    }

    private Object advert(Req r) {
        JsonObject ad = advertById(r.g(1));
        Integer viewer = r.userId();
        boolean own = viewer != null && viewer == ad.get("user_id").getAsInt();
        if (!s.isActive(ad) && !own) {
            JsonObject closed = s.details(r, ad);
            closed.addProperty("is_open", false);
            return closed;
        }
        if (!own) ad.addProperty("views", ad.get("views").getAsInt() + 1);
        return s.details(r, ad);
    }

    /** Active adverts of the same category as the given one, without it. */
    private Object similar(Req r, long advertId) {
        JsonObject ad = advertById(String.valueOf(advertId));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : filter(r, s.category(ad.get("category_id").getAsInt()), 0)) {
            if (x.get("id").getAsLong() != advertId) out.add(x);
        }
        return list(r, out, "/search/similar/" + advertId + ".json");
    }

    /** Recent adverts, those of categories the body names first (ids of viewed adverts or categories). */
    private Object recommended(Req r) {
        Set<Integer> preferred = new java.util.HashSet<>();
        for (String key : new String[]{"ads", "adverts", "viewed", "advert_ids", "exclude"}) {
            JsonElement e = r.body.get(key);
            if (e != null && e.isJsonArray()) {
                for (JsonElement x : e.getAsJsonArray()) {
                    try {
                        JsonObject ad = s.adverts.get(x.getAsLong());
                        if (ad != null) preferred.add(ad.get("category_id").getAsInt());
                    } catch (Exception ignored) { }
                }
            }
        }
        int cat = r.pi("category_id", 0);
        if (cat > 0) preferred.add(cat);
        List<JsonObject> ads = filter(r, null, r.pi("region_id", 0));
        // The adverts the user already contacted are left out.
        Set<Long> excluded = new java.util.HashSet<>();
        if (r.body.has("exclude") && r.body.get("exclude").isJsonArray()) {
            for (JsonElement x : r.body.getAsJsonArray("exclude")) excluded.add(x.getAsLong());
        }
        ads.removeIf(ad -> excluded.contains(ad.get("id").getAsLong()));
        ads.sort(Comparator.comparing(ad -> !preferred.contains(ad.get("category_id").getAsInt())));
        return list(r, ads, null);
    }

    private Object personalListings(Req r) {
        // One entry per top-level category that has active adverts, most adverts first.
        JsonArray pages = new JsonArray();
        List<JsonObject> tops = new ArrayList<>();
        for (JsonObject c : s.categories) if (c.get("parent_id").getAsInt() == 0) tops.add(c);
        Map<JsonObject, Integer> n = new LinkedHashMap<>();
        for (JsonObject c : tops) n.put(c, filter(r, c, 0).size());
        tops.sort(Comparator.comparing(c -> -n.get(c)));
        for (JsonObject c : tops) {
            if (n.get(c) == 0) continue;
            List<JsonObject> ads = filter(r, c, 0);
            JsonObject first = s.listItem(r, ads.get(0));
            pages.add(obj("url", "/api/v1/ads_listing/" + str(c, "slug"), "img_url", first.get("img_url"),
                    "label", c.get("name")));
        }
        return ok("pages", pages, "has_more", false);
    }

    private Object landing(Req r) {
        String id = r.g(1);
        int page = r.g(2) == null ? 1 : r.gi(2);
        JsonObject cat = s.categoryBySlug(id);
        JsonObject out = page(r, filter(r, cat, 0), page, null);
        out.addProperty("title", cat != null ? str(cat, "name") : id);
        if (page * PAGE_SIZE < out.get("found").getAsInt()) {
            out.addProperty("next_url", r.abs("/api/v1/lp/" + id + "/page" + (page + 1) + ".json"));
        }
        return out;
    }

    /** The user's own active advert with the most views, to be promoted. */
    private Object topOwnAd(Req r) {
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject ad : filter(r, null, 0)) if (r.userId() != null && ad.get("user_id").getAsInt() == r.userId()) own.add(ad);
        own.sort(Comparator.comparingInt(ad -> -ad.get("views").getAsInt()));
        return page(r, own.isEmpty() ? own : own.subList(0, 1), 1, null);
    }

        private Object closedAds(Req r) {
        List<JsonObject> out = new ArrayList<>();
        Integer me = r.userId();
        // The user's favourite adverts that their sellers closed.
        for (Long id : me == null ? new java.util.LinkedHashSet<Long>() : s.favorites.getOrDefault(me, new java.util.LinkedHashSet<>())) {
            JsonObject ad = s.adverts.get(id);
            if (ad != null && "closed".equals(str(ad, "status"))) out.add(ad);
        }
        return page(r, out, 1, null);
    }

    /** The user's saved searches that have adverts newer than the last visit, with their count. */
    private Object savedSearchAds(Req r) {
        Integer me = r.userId();
        JsonArray out = new JsonArray();
        if (me != null) {
            for (JsonObject search : s.savedSearches.getOrDefault(me, new LinkedHashMap<>()).values()) {
                Req q = new Req();
                q.version = r.version;
                q.host = r.host;
                q.session = r.session;
                JsonObject params = search.getAsJsonObject("params");
                for (Map.Entry<String, JsonElement> e : params.entrySet()) q.query.put(e.getKey(), Store.queryValue(e.getValue()));
                long since = search.get("visited").getAsLong();
                int n = 0;
                for (JsonObject ad : filter(q, null, 0)) if (ad.get("created").getAsLong() >= since) n++;
                if (n > 0) out.add(obj("id", search.get("id"), "matched_count", n, "search_params", params, "date_from", since));
            }
        }
        return ok("results", out);
    }

    private Object sellerAds(Req r) {
        int seller = r.gi(1);
        int page = r.g(2) == null ? 1 : r.gi(2);
        JsonObject u = s.user(seller);
        if (u == null) throw new Fail(404, "no such user");
        List<JsonObject> out = new ArrayList<>();
        int cat = r.pi("category_id", 0);
        Set<Integer> cats = cat > 0 ? s.subtree(s.categories, cat) : null;
        Map<Integer, Integer> byCat = new LinkedHashMap<>();
        for (JsonObject ad : filter(r, null, 0)) {
            if (ad.get("user_id").getAsInt() != seller) continue;
            byCat.merge(ad.get("category_id").getAsInt(), 1, Integer::sum);
            if (cats == null || cats.contains(ad.get("category_id").getAsInt())) out.add(ad);
        }
        if ("new".equals(r.p("sort_by", ""))) out.sort(Comparator.comparingLong(ad -> -ad.get("id").getAsLong()));
        JsonObject res = page(r, out, page, null);
        if (page * PAGE_SIZE < out.size()) {
            res.addProperty("next_url", r.abs("/api/v2/user_ads_" + seller + "/page" + (page + 1) + ".json"));
        }
        JsonArray cl = new JsonArray();
        for (Map.Entry<Integer, Integer> e : byCat.entrySet()) {
            JsonObject c = s.category(e.getKey());
            cl.add(obj("id", e.getKey(), "parent_id", c == null ? 0 : c.get("parent_id"), "name", c == null ? "" : c.get("name"),
                    "slug", c == null ? "" : c.get("slug"),
                    "count", e.getValue(), "found", e.getValue()));
        }
        res.add("categories", cl);
        res.add("seller", s.sellerInfo(r, u));
        res.add("seller_info", s.sellerInfo(r, u));
        res.add("user_name", json(Store.fullName(u)));
        return res;
    }

    private Object sellerOtherAds(Req r) {
        // The path carries an advert id: the other active adverts of its seller.
        JsonObject ad = advertById(r.g(1));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : s.adverts.values()) {
            if (s.isActive(x) && x.get("user_id").equals(ad.get("user_id")) && x != ad) out.add(x);
        }
        return page(r, out, 1, null);
    }

    private Object suggest(Req r) {
        String term = r.p("term", "").trim().toLowerCase(Locale.US);
        JsonArray out = new JsonArray();
        if (term.isEmpty()) return ok("results", out);
        Map<String, JsonObject> seen = new LinkedHashMap<>();
        for (JsonObject c : s.categories) {
            if (str(c, "name").toLowerCase(Locale.US).contains(term)) {
                seen.put("cat" + c.get("id"), obj("query", str(c, "name"), "category_id", c.get("id"),
                        "url", "/api/v1/ads_listing/" + str(c, "slug"), "scope_label", "category"));
            }
        }
        for (JsonObject ad : s.adverts.values()) {
            if (!s.isActive(ad)) continue;
            String title = str(ad, "title");
            if (title.toLowerCase(Locale.US).contains(term)) {
                String q = title.toLowerCase(Locale.US);
                seen.putIfAbsent(q, obj("query", q, "category_id", ad.get("category_id")));
            }
        }
        for (JsonObject o : seen.values()) if (out.size() < 10) out.add(o);
        return ok("results", out);
    }

    private Object topSearches(Req r) {
        Map<String, JsonObject> byQuery = new LinkedHashMap<>();
        for (JsonObject q : s.searches) {
            String key = str(q, "query").toLowerCase(Locale.US);
            JsonObject t = byQuery.computeIfAbsent(key, k -> obj("label", k, "query", k,
                    "category_id", q.get("category_id"), "items_count", q.get("found"), "count", 0,
                    "url", "/api/v1/ads_listing?query=" + enc(k)));
            t.addProperty("count", t.get("count").getAsInt() + 1);
        }
        List<JsonObject> list = new ArrayList<>(byQuery.values());
        list.sort(Comparator.comparing(o -> -o.get("count").getAsInt()));
        return ok("results", json(list.subList(0, Math.min(10, list.size()))));
    }

    private Object priceHistory(long advertId) {
        JsonObject ad = advertById(String.valueOf(advertId));
        JsonArray history = ad.has("price_history") ? ad.getAsJsonArray("price_history") : new JsonArray();
        // Points {date (yyyy-MM-dd), label, value}, oldest first, ending with the current price.
        JsonArray out = new JsonArray();
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (JsonElement e : history) {
            JsonObject h = e.getAsJsonObject();
            out.add(obj("date", day.format(new java.util.Date(h.get("date").getAsLong() * 1000L)),
                    "label", h.get("formatted_price"), "value", str(h, "price").isEmpty() ? 0 : h.get("price").getAsLong()));
        }
        out.add(obj("date", day.format(new java.util.Date(ad.get("updated").getAsLong() * 1000L)),
                "label", s.formatPrice(str(ad, "price")), "value", str(ad, "price").isEmpty() ? 0 : ad.get("price").getAsLong()));
        return ok("result", out);
    }
}
