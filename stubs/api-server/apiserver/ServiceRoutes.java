/*
 * Backend stand-in (stubs/api-server): leads (potential clients), premium packages and payments,
 * delivery, analytics and log uploads, push schedule and hiring forms. Billing is not rebuilt:
 * packages can be listed, but no purchase ever succeeds and every payment answers unpaid.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import apiserver.ApiServer.Fail;
import apiserver.ApiServer.Req;

import static apiserver.ApiServer.json;
import static apiserver.ApiServer.obj;
import static apiserver.ApiServer.ok;
import static apiserver.Store.str;

class ServiceRoutes {

    /** Lead kinds and the notification type numbers the app reads (start_chat and cv have their own lists). */
    static final Map<String, Integer> LEAD_TYPES = new LinkedHashMap<>();

    static {
        LEAD_TYPES.put("phone_view", 56);
        LEAD_TYPES.put("call_request", 58);
        LEAD_TYPES.put("favorite", 67);
        LEAD_TYPES.put("start_chat", 1);
        LEAD_TYPES.put("cv", 2);
    }

    private final Store s;
    private final JsonObject packages = new JsonObject();

    ServiceRoutes(Store s) {
        this.s = s;
        addPackage("top-7", "top", "TOP 7 days", 7, 2500);
        addPackage("top-30", "top", "TOP 30 days", 30, 7500);
        addPackage("boost-30", "boost", "Boost", 30, 15000);
        addPackage("vip-90", "vip", "VIP", 90, 40000);
    }

    /** A package of a kind (its chart column): "top" ones make the TOP section, the others BOOST. */
    private void addPackage(String id, String type, String title, int days, long price) {
        packages.add(id, obj("id", id, "package_id", id, "type", type, "main_type", "top".equals(type) ? "top" : "boost",
                "title", title, "name", title, "amount_text", days + " days",
                "duration", days, "duration_text", days + " days", "price", price,
                "price_text", s.formatPrice(String.valueOf(price)), "can_buy", true, "is_active", false,
                "advantages", new JsonArray(), "payment_url", "/api/v1/pay/" + id));
    }

    JsonObject packagesJson() {
        return packages;
    }

    /** The packages with their payment, success and close pages on this server, as the payment web view loads them. */
    JsonObject packagesFor(Req r) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : packages.entrySet()) {
            JsonObject p = e.getValue().getAsJsonObject().deepCopy();
            p.addProperty("payment_url", r.abs("/api/v1/pay/" + e.getKey()));
            p.addProperty("success_url", r.abs("/api/v1/pay/success"));
            p.addProperty("close_url", r.abs("/api/v1/pay/close"));
            out.add(e.getKey(), p);
        }
        return out;
    }

    static void addLead(Store s, JsonObject ad, Integer userId, String kind, String text) {
        if (userId == null || userId == ad.get("user_id").getAsInt()) return;
        s.leads.add(obj("id", s.nextId(), "seller_id", ad.get("user_id"), "advert_id", ad.get("id"), "user_id", userId,
                "kind", kind, "type", LEAD_TYPES.get(kind), "status", 0, "text", text, "date", Store.now()));
    }

    static List<JsonObject> leads(Store s, int sellerId, boolean includeProcessed) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : s.leads) {
            if (l.get("seller_id").getAsInt() == sellerId && (includeProcessed || l.get("status").getAsInt() == 0)) out.add(l);
        }
        return out;
    }

    void register(ApiServer a) {
        // leads
        a.on("GET", "v1", "/potential-clients/stats", r -> {
            int me = uid(r);
            JsonArray typed = new JsonArray();
            JsonObject chat = null;
            for (Map.Entry<String, Integer> t : LEAD_TYPES.entrySet()) {
                int total = 0, fresh = 0;
                for (JsonObject l : leads(s, me, true)) {
                    if (!t.getKey().equals(str(l, "kind"))) continue;
                    total++;
                    if (l.get("status").getAsInt() == 0) fresh++;
                }
                JsonObject c = obj("total_count", total, "new_count", fresh, "type", t.getValue());
                if ("start_chat".equals(t.getKey())) chat = c;
                else if (!"cv".equals(t.getKey())) typed.add(c);
            }
            return ok("result", obj("start_chat", chat, "notifications", typed));
        });
        a.on("GET", "v1", "/potential-clients/adverts", r -> {
            int me = uid(r);
            String q = r.p("query", "").toLowerCase(Locale.US);
            JsonArray out = new JsonArray();
            for (JsonObject ad : s.adverts.values()) {
                if (ad.get("user_id").getAsInt() != me || !str(ad, "title").toLowerCase(Locale.US).contains(q)) continue;
                int[] n = new int[4];
                for (JsonObject l : leads(s, me, true)) {
                    if (l.get("advert_id").getAsLong() != ad.get("id").getAsLong()) continue;
                    String k = str(l, "kind");
                    if ("phone_view".equals(k)) n[0]++;
                    if ("favorite".equals(k)) n[1]++;
                    if ("call_request".equals(k)) n[2]++;
                    if ("start_chat".equals(k)) n[3]++;
                }
                if (n[0] + n[1] + n[2] + n[3] == 0 && q.isEmpty()) continue;
                JsonObject item = s.listItem(r, ad);
                out.add(obj("advert_id", ad.get("id"), "advert_image_url", item.get("img_url"),
                        "advert_price", item.get("formatted_price"), "advert_title", ad.get("title"),
                        "contact_view_count", n[0], "favourites_count", n[1], "request_callback_count", n[2],
                        "start_chat_count", n[3]));
            }
            // No next_url without a next page: the app would read a JSON null as the text "null".
            return ok("result", obj("adverts", out));
        });
        a.on("GET", "v1", "/potential-clients", r -> {
            int me = uid(r);
            int type = r.pi("type", 0);
            JsonArray out = new JsonArray();
            for (JsonObject l : leads(s, me, true)) {
                if (l.get("type").getAsInt() != type || l.get("status").getAsInt() != r.pi("processed", 0)) continue;
                JsonObject ad = s.adverts.get(l.get("advert_id").getAsLong());
                out.add(obj("lead", obj("type", l.get("type"), "status", l.get("status"), "web_notification_id", l.get("id")),
                        "advert", ad == null ? null : obj("advert_id", ad.get("id"), "title", ad.get("title"),
                                "image", s.listItem(r, ad).get("img_url")),
                        "lead_user", leadUser(l)));
            }
            return ok("result", obj("leads", out));
        });
        a.on("GET", "v1", "/potential-clients/advert/(\\d+)", r -> {
            int me = uid(r);
            JsonArray out = new JsonArray();
            for (JsonObject l : leads(s, me, true)) {
                if (l.get("advert_id").getAsLong() != r.gl(1) || l.get("status").getAsInt() != r.pi("processed", 0)) continue;
                JsonObject u = leadUser(l);
                if ("start_chat".equals(str(l, "kind"))) {
                    u.add("chat_message", l.get("text"));
                    u.addProperty("chat_message_type", 0);
                }
                out.add(obj("lead_user", u, "web_notification_id", l.get("id"), "web_notification_type", l.get("type")));
            }
            return ok("result", obj("leads", out));
        });
        a.on("POST", "v1", "/potential-clients/process", r -> {
            int me = uid(r);
            List<Long> ids = new ArrayList<>();
            JsonElement posted = r.body.get("notifications_ids");
            if (posted != null && posted.isJsonArray()) for (JsonElement e : posted.getAsJsonArray()) ids.add(e.getAsLong());
            int n = 0;
            for (JsonObject l : leads(s, me, true)) {
                if (ids.contains(l.get("id").getAsLong())) {
                    l.addProperty("status", 1);
                    n++;
                }
            }
            return ok("processed", n);
        });

        // premium packages, payments and balance: nothing is ever paid here
        // The packages with a promo banner: an SVG image of this server and a link to the page comparing the ad types.
        a.on("GET", "v1", "/premium-services-categorized\\.json", r -> ok("packages", packagesFor(r), "categories", categoriesOfPackages(),
                "promo_banner", obj("images", json(java.util.Collections.singletonList(obj("url", r.abs("/api/v1/premium-banner.svg")))),
                        "link", "jiji://content/compare-ad-types", "max_banner_height", 120)));
        a.on("GET", "v1", "/premium-banner\\.svg", r -> ApiServer.Res.raw(utf8("<svg xmlns=\"http://www.w3.org/2000/svg\""
                + " width=\"400\" height=\"100\"><rect width=\"400\" height=\"100\" fill=\"#3DB83A\"/><text x=\"20\" y=\"60\""
                + " font-size=\"28\" fill=\"#FFFFFF\">Boost from " + str(packages.getAsJsonObject("boost-30"), "price_text")
                + "</text></svg>"), "image/svg+xml"));
        // The user's subscriptions and balance, as the subscription page reads them: nothing is ever bought
        // here, so only the boosts and tops a test gave the user ("boosts", "tops" of the user) show.
        a.on("GET", "v1", "/premium-subscription-categorized\\.json", r -> {
            JsonObject u = s.user(uid(r));
            return ok("boosts", u.has("boosts") ? u.get("boosts") : new JsonArray(), "tops", u.has("tops") ? u.get("tops") : new JsonArray(),
                    "tops_active", null, "cashback", 0, "remaining", u.get("balance"), "hide_balance", false);
        });
        a.on("GET", "v1", "/profile/recommended_paid_services\\.json", r -> {
            JsonObject rec = new JsonObject();
            for (Map.Entry<String, JsonElement> e : packagesFor(r).entrySet()) {
                JsonObject p = e.getValue().getAsJsonObject();
                p.addProperty("is_recommended", "top-7".equals(e.getKey()));
                rec.add(e.getKey(), p);
            }
            return ok("packages", rec, "origin", r.p("origin", ""), "advert_id", r.pl("advert_id", 0));
        });
        a.on("GET", "v1", "/profile/payments_info\\.json", r -> {
            uid(r);
            return ok("payments", new JsonArray(), "orders", new JsonArray(), "active_packages", new JsonArray(), "is_paid", false);
        });
        a.on("POST", "v1", "/toggle-autorenew-([^/]+)\\.json", r -> {
            uid(r);
            throw new Fail(404, "You have no subscription " + r.g(1));
        });
        a.on("POST", "v1", "/premium-services-vip-plus\\.json", r -> {
            s.reports.add(obj("type", "vip_plus_request", "user_id", uid(r), "data", r.body));
            return ok("message", "A manager will contact you");
        });
        // The recharge form (one amount field); its payment page never takes a payment.
        a.on("GET", "v1", "/profile/recharge_balance", r -> ok(
                "page_params", obj("page_title", "Recharge balance", "heading", "Balance: " + s.formatPrice(str(s.user(uid(r)), "balance")),
                        "button_text", "Recharge"),
                "fields", json(java.util.Collections.singletonList(obj("name", "amount", "title", "Amount", "placeholder", "Amount", "input_type", "input",
                        "data_type", "int", "unit", str(s.config, "currency_symbol"),
                        "validation", json(java.util.Arrays.asList(obj("type", "required", "error_message", "Enter the amount"),
                                obj("type", "min_value", "value", "500", "error_message", "The minimum is 500"))))))));
        a.on("POST", "v1", "/profile/recharge_balance", r -> {
            uid(r);
            if (r.pl("amount", 0) < 500) return obj("status", "error", "result", obj("amount", json(java.util.Collections.singletonList("The minimum is 500"))));
            return ok("payment_url", r.abs("/api/v1/pay/balance-" + r.pl("amount", 0)),
                    "success_url", r.abs("/api/v1/pay/success"), "close_url", r.abs("/api/v1/pay/close"));
        });
        a.on("*", "v1", "/pay/([^/]+)", r -> {
            // The payment page of this stand-in: no payment can be made, the order (an agent's: the company's) stays unpaid.
            s.orders.add(obj("id", s.nextId(), "package", r.g(1), "user_id", r.p("company_id", null) != null ? (Integer) r.pi("company_id", 0) : r.userId(), "paid", false));
            return new ApiServer.Res(402, obj("status", "error", "paid", false, "message", "Payments are not available"));
        });
        a.on("GET", "v1", "/premium-service-invoice/(\\d+)-([^/]+)\\.pdf", r -> {
            uid(r);
            throw new Fail(404, "No paid invoice " + r.g(1));
        });

        // delivery
        a.on("GET", "v1", "/profile/delivery_settings\\.json", r -> {
            JsonObject d = s.settingsOf(uid(r)).getAsJsonObject("delivery").deepCopy();
            d.addProperty("status", "ok");
            return d;
        });
        a.on("POST", "v1", "/profile/delivery_settings\\.json", r -> {
            JsonObject d = s.settingsOf(uid(r)).getAsJsonObject("delivery");
            if (r.body.has("region_id") && s.region(r.pi("region_id", 0)) == null) {
                throw AccountRoutes.fieldError("region_id", "Choose a region");
            }
            for (Map.Entry<String, JsonElement> e : r.body.entrySet()) d.add(e.getKey(), e.getValue());
            d.addProperty("can_delivery", !str(d, "address").isEmpty());
            JsonObject out = d.deepCopy();
            out.addProperty("status", "ok");
            return out;
        });
        a.on("GET", "v1", "/delivery/order/(\\d+)", r -> {
            JsonObject ad = s.adverts.get(r.gl(1));
            if (ad == null) throw new Fail(404, "advert not found");
            JsonObject seller = s.settingsOf(ad.get("user_id").getAsInt()).getAsJsonObject("delivery");
            // The advert's delivery page takes its data from "result".
            return ok("result", obj("can_delivery", seller.get("can_delivery"), "fee", fee(ad),
                    "fee_text", s.formatPrice(String.valueOf(fee(ad))), "advert", s.listItem(r, ad)));
        });
        a.on("POST", "v1", "/delivery/order/(\\d+)", r -> {
            int me = uid(r);
            JsonObject ad = s.adverts.get(r.gl(1));
            if (ad == null || !s.isActive(ad)) throw new Fail(404, "advert not found");
            if (!s.settingsOf(ad.get("user_id").getAsInt()).getAsJsonObject("delivery").get("can_delivery").getAsBoolean()) {
                throw new Fail(400, "The seller doesn't deliver");
            }
            if (r.p("address", "").trim().isEmpty()) throw AccountRoutes.fieldError("address", "Enter the address");
            JsonObject order = obj("id", s.nextId(), "advert_id", ad.get("id"), "buyer_id", me, "seller_id", ad.get("user_id"),
                    "address", r.p("address", ""), "phone", r.p("phone", ""), "status", "new", "fee", fee(ad), "date", Store.now());
            s.orders.add(order);
            s.notify(ad.get("user_id").getAsInt(), "delivery", "New delivery order for " + str(ad, "title"), obj("advert_id", ad.get("id")));
            return ok("order", order);
        });
        a.on("GET", "v1", "/delivery/orders(?:/page(\\d+))?\\.json", r -> orders(r, "seller_id"));
        a.on("GET", "v1", "/seller-delivery/orders(?:/page(\\d+))?\\.json", r -> {
            // The seller's own orders (made through the order form, they have no advert).
            int me = uid(r);
            JsonArray out = new JsonArray();
            // All of them come on the first page; the app asks for pages until one is empty.
            for (int i = r.g(1) == null || r.gi(1) <= 1 ? s.orders.size() - 1 : -1; i >= 0; i--) {
                JsonObject o = s.orders.get(i);
                if (o.has("delivery_package_label") && o.get("seller_id").getAsInt() == me) out.add(o);
            }
            return ok("orders", out, "has_more", false);
        });
        a.on("GET", "v1", "/delivery/purchases(?:/page(\\d+))?\\.json", r -> orders(r, "buyer_id"));
        a.on("DELETE", "v1", "/delivery/purchases/(\\d+)\\.json", r -> cancel(r, "buyer_id"));
        a.on("POST", "v1", "/seller-delivery/cancel-order/(\\d+)", r -> cancel(r, "seller_id"));
        // A seller's own delivery orders: the form, a fee estimate, then the order as it was filled in.
        a.on("GET", "v1", "/seller-delivery/order-fields", r -> {
            uid(r);
            JsonArray values = new JsonArray();
            int id = 1;
            for (String size : PACKAGE_FEES.keySet()) values.add(obj("id", id++, "value", size));
            JsonArray fields = new JsonArray();
            for (String[] f : ORDER_FIELDS) {
                JsonObject field = obj("name", f[0], "title", f[1], "placeholder", f[1], "input_type", f[2], "data_type", f[3],
                        "validation", json(java.util.Collections.singletonList(obj("type", "required", "error_message", "Required"))));
                if ("single_select".equals(f[2])) field.add("values", values);
                fields.add(field);
            }
            JsonArray groups = new JsonArray();
            groups.add(obj("title", "Pickup", "button", "Next", "fields", json(java.util.Arrays.asList(
                    "pickup_contact_name", "pickup_contact_phone", "pickup_address"))));
            groups.add(obj("title", "Recipient", "button", "Next", "fields", json(java.util.Arrays.asList(
                    "delivery_contact_name", "delivery_contact_phone", "delivery_address"))));
            groups.add(obj("title", "Package", "button", "Estimate", "fields", json(java.util.Collections.singletonList("package_size"))));
            return ok("fields", fields, "groups", groups);
        });
        a.on("POST", "v1", "/seller-delivery/estimate-fees", r -> {
            uid(r);
            JsonObject errors = orderErrors(r);
            if (errors.size() > 0) return obj("status", "error", "message", "Check the order", "result", errors);
            long fee = PACKAGE_FEES.get(packageLabel(r));
            return ok("fee", fee, "fee_text", "Delivery costs " + s.formatPrice(String.valueOf(fee)));
        });
        a.on("POST", "v1", "/seller-delivery/create-order", r -> {
            int me = uid(r);
            JsonObject errors = orderErrors(r);
            if (errors.size() > 0) return obj("status", "error", "message", "Check the order", "result", errors);
            JsonObject order = obj("id", s.nextId(), "seller_id", me, "status", "placed", "date", Store.now());
            for (String[] f : ORDER_FIELDS) if (!"package_size".equals(f[0])) order.addProperty(f[0], r.p(f[0], ""));
            order.addProperty("delivery_package_label", packageLabel(r));
            order.addProperty("delivery_fee", PACKAGE_FEES.get(packageLabel(r)));
            s.orders.add(order);
            return ok("order", order);
        });

        // analytics and logs: kept as received
        for (String path : new String[]{"/flag-interaction", "/user-events", "/view-events", "/tag-events", "/impressions", "/user-device"}) {
            a.on("POST", "v2", path, r -> {
                s.upload(path.substring(1), r.body);
                return ok("received", s.uploads.get(path.substring(1)).size());
            });
        }
        // A listing log gets an id, answered in the X-Listing-ID header the app reads.
        a.on("*", "v2", "/log-listings", r -> {
            String id = ApiServer.newToken().substring(0, 16);
            JsonObject logged = r.body.deepCopy();
            logged.addProperty("listing_id", id);
            s.upload("log-listings", logged);
            ApiServer.Res res = new ApiServer.Res(200, ok("listing_id", id));
            res.headers.add(new String[]{"X-Listing-ID", id});
            return res;
        });
        a.on("GET", "v1", "/push_schedule\\.json", r -> ok("result", json(s.pushSchedule), "query", json(r.query)));
        a.on("*", "v1", "/apply_jiji", r -> {
            if ("GET".equals(r.method)) {
                return ok("fields", json(java.util.Arrays.asList(obj("name", "name", "title", "Full name", "input_type", "input"),
                        obj("name", "phone", "title", "Phone", "input_type", "input"),
                        obj("name", "cv", "title", "CV", "input_type", "file"))), "job_id", r.p("job_id", null));
            }
            if (r.p("name", "").trim().isEmpty()) throw AccountRoutes.fieldError("name", "Enter your name");
            s.reports.add(obj("type", "hiring", "data", r.body, "files", r.files.size()));
            return ok("message", "Your application was sent");
        });
    }

    /** Order form fields: name, title, input type, data type. */
    private static final String[][] ORDER_FIELDS = {
            {"pickup_contact_name", "Contact name", "input", "str"},
            {"pickup_contact_phone", "Contact phone", "input", "str_phone"},
            {"pickup_address", "Pickup address", "input", "str"},
            {"delivery_contact_name", "Recipient name", "input", "str"},
            {"delivery_contact_phone", "Recipient phone", "input", "str_phone"},
            {"delivery_address", "Delivery address", "input", "str"},
            {"package_size", "Package", "single_select", "int"}};
    /** Package sizes and their delivery fees. */
    private static final Map<String, Long> PACKAGE_FEES = new LinkedHashMap<>();

    static {
        PACKAGE_FEES.put("Small (up to 5 kg)", 1500L);
        PACKAGE_FEES.put("Medium (up to 20 kg)", 3000L);
        PACKAGE_FEES.put("Large (up to 50 kg)", 6000L);
    }

    /** The chosen package, sent as its value id or its label; null when none matches. */
    private static String packageLabel(Req r) {
        String v = r.p("package_size", "");
        int i = 1;
        for (String label : PACKAGE_FEES.keySet()) {
            if (v.equals(String.valueOf(i++)) || v.equals(label)) return label;
        }
        return null;
    }

    private JsonObject orderErrors(Req r) {
        JsonObject errors = new JsonObject();
        for (String[] f : ORDER_FIELDS) {
            if (r.p(f[0], "").trim().isEmpty()) errors.add(f[0], json(java.util.Collections.singletonList("Required")));
        }
        String phoneRe = str(s.config, "phone_number_regexp");
        for (String phone : new String[]{"pickup_contact_phone", "delivery_contact_phone"}) {
            if (!errors.has(phone) && !r.p(phone, "").replaceAll("[ -]", "").matches(phoneRe)) {
                errors.add(phone, json(java.util.Collections.singletonList("Wrong phone number")));
            }
        }
        if (!errors.has("package_size") && packageLabel(r) == null) {
            errors.add("package_size", json(java.util.Collections.singletonList("Choose a package")));
        }
        return errors;
    }

    private int uid(Req r) {
        if (s.user(r.userId()) == null) throw new Fail(401, "Please sign in");
        return r.userId();
    }

    private JsonObject leadUser(JsonObject l) {
        JsonObject u = s.user(l.get("user_id").getAsInt());
        if (u == null) return obj("user_id", l.get("user_id"));
        return obj("user_id", u.get("user_id"), "first_name", u.get("first_name"), "last_name", u.get("last_name"),
                "image", u.get("avatar_url"), "phone", "call_request".equals(str(l, "kind")) && l.has("text") ? l.get("text") : u.get("phone"),
                "last_seen", Store.lastSeen(u));
    }

    /** The premium categories: each top catalog category, offering every package (TOP and BOOST). */
    private JsonArray categoriesOfPackages() {
        JsonArray ids = new JsonArray();
        for (String id : packages.keySet()) ids.add(id);
        JsonArray out = new JsonArray();
        for (JsonObject c : s.categories) {
            if (c.get("parent_id").getAsInt() == 0) out.add(obj("category", c.get("slug"), "title", c.get("name"), "packages", ids));
        }
        return out;
    }

    private long fee(JsonObject ad) {
        // A flat fee plus 2% of the price.
        long price = str(ad, "price").isEmpty() ? 0 : Long.parseLong(str(ad, "price"));
        return 1500 + price / 50;
    }

    private Object orders(Req r, String role) {
        int me = uid(r);
        JsonArray out = new JsonArray();
        for (int i = s.orders.size() - 1; i >= 0; i--) {
            JsonObject o = s.orders.get(i);
            if (!o.has(role) || o.get(role).isJsonNull() || o.get(role).getAsInt() != me) continue;
            JsonObject item = o.deepCopy();
            if (!o.has("advert_id")) continue;
            JsonObject ad = s.adverts.get(o.get("advert_id").getAsLong());
            if (ad != null) item.add("advert", s.listItem(r, ad));
            out.add(item);
        }
        return ok("results", out, "orders", out, "has_more", false);
    }

    private Object cancel(Req r, String role) {
        int me = uid(r);
        for (JsonObject o : s.orders) {
            if (o.get("id").getAsLong() == r.gl(1) && o.has(role) && !o.get(role).isJsonNull() && o.get(role).getAsInt() == me) {
                if (!"new".equals(str(o, "status")) && !"placed".equals(str(o, "status"))) {
                    throw new Fail(400, "The order is " + str(o, "status"));
                }
                o.addProperty("status", "cancelled");
                return ok("order", o);
            }
        }
        throw new Fail(404, "no such order");
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
