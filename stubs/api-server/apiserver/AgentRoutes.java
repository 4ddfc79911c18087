/*
 * Backend stand-in (stubs/api-server): the sales agents' part (the app's CrmURL under
 * /api/v1/crm): companies an agent signs up and manages, their adverts, visits, KPI and team
 * reports, invoice packages, trials and discounts, acting as a company (sudo), and sign-in by an SMS link code.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer.Fail;
import apiserver.ApiServer.Req;

import static apiserver.ApiServer.json;
import static apiserver.ApiServer.obj;
import static apiserver.ApiServer.ok;
import static apiserver.Store.str;

class AgentRoutes {

    private final Store s;
    private final CatalogRoutes catalog;

    AgentRoutes(Store s) {
        this.s = s;
        this.catalog = new CatalogRoutes(s);
    }

    void register(ApiServer a) {
        a.on("POST", "v1", "/autologin/sms/([^/]+)", r -> {
            String userId = s.codes.remove("autologin:" + r.g(1));
            JsonObject u = userId == null ? null : s.user(Integer.parseInt(userId));
            if (u == null) throw new Fail(404, "The link is expired");
            r.session.userId = u.get("user_id").getAsInt();
            r.session.uidChanged = true;
            u.addProperty("activated", true);
            return ok("result", "ok", "user_id", u.get("user_id"));
        });
        // The KPI pages show the figures under "result".
        a.on("GET", "v1", "/crm/kpi\\.json", r -> ok("result", summary(agent(r))));
        a.on("GET", "v1", "/crm/kpi/report\\.json", r -> {
            int agent = agent(r);
            JsonArray days = new JsonArray();
            long day = 86400L;
            long today = Store.now() / day * day;
            for (int i = 6; i >= 0; i--) {
                JsonObject k = kpi(agent, today - i * day);
                k.addProperty("date", today - i * day);
                days.add(k);
            }
            return ok("result", obj("days", days));
        });
        a.on("GET", "v1", "/crm/kpi/team\\.json", r -> {
            JsonObject lead = s.user(agent(r));
            if (!lead.has("is_offline_teamlead") || !lead.get("is_offline_teamlead").getAsBoolean()) {
                throw new Fail(403, "Only team leads see the team report");
            }
            JsonArray team = new JsonArray();
            for (JsonObject u : s.users.values()) {
                if (u.has("is_agent") && u.get("is_agent").getAsBoolean()) {
                    JsonObject k = summary(u.get("user_id").getAsInt());
                    k.addProperty("user_id", u.get("user_id").getAsInt());
                    k.addProperty("name", Store.fullName(u));
                    team.add(k);
                }
            }
            return ok("result", obj("items", team,
                    "month", new java.text.SimpleDateFormat("MMMM yyyy", java.util.Locale.US).format(new java.util.Date())));
        });
        // The packages for a company (its owner, user_id): each payment page makes an order of the company.
        a.on("GET", "v1", "/crm/invoice/packages\\.json", r -> {
            agent(r);
            JsonObject packages = new ServiceRoutes(s).packagesFor(r);
            if (r.pi("user_id", 0) > 0) {
                for (Map.Entry<String, JsonElement> e : packages.entrySet()) {
                    JsonObject p = e.getValue().getAsJsonObject();
                    p.addProperty("payment_url", str(p, "payment_url") + "?company_id=" + r.pi("user_id", 0));
                }
            }
            return ok("packages", packages);
        });
        a.on("GET", "v1", "/crm/companies\\.json", r -> {
            int agent = agent(r);
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject u : s.users.values()) if (u.has("agent_id") && u.get("agent_id").getAsInt() == agent) mine.add(u);
            int offset = Math.max(0, r.pi("offset", 0));
            JsonArray out = new JsonArray();
            for (int i = offset; i < Math.min(mine.size(), offset + 20); i++) out.add(company(mine.get(i)));
            return ok("result", out, "found", mine.size(), "has_more", offset + 20 < mine.size());
        });
        a.on("POST", "v1", "/crm/companies\\.json", r -> {
            int agent = agent(r);
            String phone = r.p("phone", "").trim();
            String name = r.p("name", "").trim();
            // The company form shows "error" of an answer that is not ok.
            if (name.isEmpty()) return obj("status", "error", "error", "Enter the company name");
            if (!phone.matches(str(s.config, "phone_number_regexp"))) return obj("status", "error", "error", "Wrong phone number");
            if (s.findUserByLogin(phone) != null) return obj("status", "error", "error", "This phone is registered");
            JsonObject u = s.createUser(r.p("email", ""), phone, ApiServer.newToken(), r.p("user_name", name), "");
            u.addProperty("agent_id", agent);
            u.addProperty("phone_confirmed", false);
            editCompany(u, r.body);
            sendLoginLink(u);
            return ok("result", company(u));
        });
        a.on("GET", "v1", "/crm/companies/(\\d+)\\.json", r -> {
            // The single-company answer adds the company's balance, which billing never fills, and its details.
            JsonObject c = company(ownCompany(r));
            c.add("balance", ownCompany(r).get("balance"));
            addDetails(ownCompany(r), c);
            return ok("result", c);
        });
        a.on("GET", "v1", "/crm/car_companies/(\\d+)\\.json", r -> ok("result", companyInfo(ownCompany(r))));
        a.on("POST", "v1", "/crm/companies/(\\d+)\\.json", r -> {
            JsonObject u = ownCompany(r);
            editCompany(u, r.body);
            return ok("result", company(u));
        });
        a.on("GET", "v1", "/crm/companies/(\\d+)/adverts\\.json", r -> {
            JsonObject u = ownCompany(r);
            List<JsonObject> ads = new ArrayList<>();
            for (JsonObject ad : s.adverts.values()) {
                if (ad.get("user_id").getAsInt() == u.get("user_id").getAsInt() && !"deleted".equals(str(ad, "status"))) ads.add(ad);
            }
            // The agent's company page reads the adverts under "result", attributes as an object.
            int pageNo = Math.max(1, r.pi("page", 1));
            JsonObject page = catalog.page(r, ads, pageNo, null);
            JsonArray out = new JsonArray();
            for (JsonElement e : page.getAsJsonArray("results")) {
                JsonObject item = e.getAsJsonObject();
                JsonObject ad = s.adverts.get(item.get("id").getAsLong());
                item.add("attributes", ad.get("attrs"));
                item.add("views", ad.get("views"));
                item.addProperty("date_created", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
                        .format(new java.util.Date(ad.get("created").getAsLong() * 1000L)));
                out.add(item);
            }
            return ok("result", out, "has_more", pageNo * CatalogRoutes.PAGE_SIZE < ads.size());
        });
        a.on("POST", "v1", "/crm/companies/(\\d+)/avatar", r -> {
            JsonObject u = ownCompany(r);
            if (r.files.isEmpty()) throw AccountRoutes.fieldError("image", "No image");
            u.addProperty("avatar_url", s.imageUrl(r, s.addImage(r.files.values().iterator().next())));
            return ok("result", company(u));
        });
        a.on("POST", "v1", "/crm/companies/(\\d+)/resend_sms", r -> {
            JsonObject u = ownCompany(r);
            sendLoginLink(u);
            return ok("message", "The SMS was sent to " + str(u, "phone"));
        });
        a.on("POST", "v1", "/crm/companies/(\\d+)/visit_schedule", r -> {
            JsonObject u = ownCompany(r);
            u.add("visit_schedule", r.body);
            return ok("visit_schedule", r.body);
        });
        a.on("POST", "v1", "/crm/companies/(\\d+)/visits", r -> {
            JsonObject u = ownCompany(r);
            if (!u.has("visits")) u.add("visits", new JsonArray());
            JsonObject visit = r.body.deepCopy();
            visit.addProperty("date", Store.now());
            visit.addProperty("agent_id", r.userId());
            u.getAsJsonArray("visits").add(visit);
            return ok("visits", u.getAsJsonArray("visits").size());
        });
        // A company's free trial of a paid service, one of each type (the links of the company's "trials").
        a.on("POST", "v1", "/crm/companies/(\\d+)/trial/(boost|top)", r -> {
            JsonObject u = ownCompany(r);
            JsonObject pkg = trialPackage(r.g(2));
            if (hasTrial(u, r.g(2))) return obj("status", "error", "error", "The company has had its " + str(pkg, "title") + " trial");
            long until = Store.now() + pkg.get("duration").getAsLong() * 86400L;
            services(u).add(obj("name", str(pkg, "title"), "type", r.g(2), "trial", true, "created", day(Store.now()), "until", day(until)));
            return ok();
        });
        // A discount the agent gives a company on a package (the links of the company's "give_discount"); one a company.
        a.on("POST", "v1", "/crm/companies/(\\d+)/discount/([^/]+)/(\\d+)", r -> {
            JsonObject u = ownCompany(r);
            JsonElement pkg = new ServiceRoutes(s).packagesJson().get(r.g(2));
            if (pkg == null || !DISCOUNTS.contains(r.gi(3))) throw new Fail(404, "No such discount");
            if (u.has("discount")) return obj("status", "error", "error", "The company already has a discount");
            u.addProperty("discount", r.gi(3));
            u.add("discount_info", obj("title", r.gi(3) + "% discount", "packages", json(java.util.Collections.singletonList(
                    str(pkg.getAsJsonObject(), "title")))));
            return ok();
        });
        a.on("POST", "v1", "/crm/sudo/(\\d+)", r -> {
            JsonObject u = ownCompany(r);
            r.session.sudoFrom = r.userId();
            r.session.userId = u.get("user_id").getAsInt();
            r.session.uidChanged = true;
            return ok("user_id", u.get("user_id"), "is_sudo", true);
        });
        a.on("POST", "v1", "/crm/sudo/exit", r -> {
            if (r.session.sudoFrom == null) throw new Fail(400, "Not acting as a company");
            r.session.userId = r.session.sudoFrom;
            r.session.sudoFrom = null;
            r.session.uidChanged = true;
            return ok("user_id", r.session.userId, "is_sudo", false);
        });
    }

    /** The company signs in through a link sent by SMS; no SMS leaves the server, its code is kept in Store.codes. */
    private void sendLoginLink(JsonObject u) {
        s.codes.put("autologin:" + ApiServer.newToken().substring(0, 8), String.valueOf(u.get("user_id").getAsInt()));
        u.addProperty("sms_sent", Store.now());
    }

    private int agent(Req r) {
        JsonObject u = s.user(r.session.sudoFrom != null ? r.session.sudoFrom : r.userId());
        if (u == null) throw new Fail(401, "Please sign in");
        if (!u.has("is_agent") || !u.get("is_agent").getAsBoolean()) throw new Fail(403, "Only agents can do this");
        return u.get("user_id").getAsInt();
    }

    private JsonObject ownCompany(Req r) {
        int agent = agent(r);
        JsonObject u = s.user(r.gi(1));
        if (u == null || !u.has("agent_id") || u.get("agent_id").getAsInt() != agent) throw new Fail(404, "no such company");
        return u;
    }

    private void editCompany(JsonObject u, JsonObject body) {
        JsonObject company = s.settingsOf(u.get("user_id").getAsInt()).getAsJsonObject("company");
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (e.getKey().equals("phone") || e.getKey().equals("email")) continue;
            company.add(e.getKey(), e.getValue());
        }
        if (body.has("user_name")) u.addProperty("first_name", str(body, "user_name"));
    }

    private JsonObject company(JsonObject u) {
        int id = u.get("user_id").getAsInt();
        JsonObject c = s.settingsOf(id).getAsJsonObject("company").deepCopy();
        int ads = 0;
        for (JsonObject ad : s.adverts.values()) if (ad.get("user_id").getAsInt() == id && s.isActive(ad)) ads++;
        c.addProperty("id", id);
        c.addProperty("user_id", id);
        if (str(c, "name").isEmpty()) c.addProperty("name", Store.fullName(u));
        c.addProperty("user_name", Store.fullName(u));
        c.add("phone", u.get("phone"));
        c.add("avatar_url", u.get("avatar_url"));
        c.add("phone_confirmed", u.get("phone_confirmed"));
        c.addProperty("active_adverts", ads);
        c.addProperty("active_ads_count", ads);
        boolean activated = u.has("activated");
        c.addProperty("activated", activated);
        c.addProperty("joined", activated);
        c.addProperty("sms_status", activated ? "Activated" : u.has("sms_sent") ? "SMS sent" : "SMS not sent");
        c.add("email", u.get("email"));
        c.add("image", u.get("avatar_url").isJsonNull() ? null : obj("url", u.get("avatar_url")));
        c.addProperty("date_created", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
                .format(new java.util.Date(u.get("registered").getAsLong() * 1000L)));
        c.addProperty("visits", u.has("visits") ? u.getAsJsonArray("visits").size() : 0);
        c.add("visit_schedule", u.get("visit_schedule"));
        c.add("discount", u.get("discount"));
        return c;
    }

    private static final List<Integer> DISCOUNTS = java.util.Arrays.asList(10, 20);

    /**
     * What only the single-company answer holds: its adverts' views, its invoices (the orders it made), the trials it
     * has left and the discount it was given, or the discounts the agent may give it.
     */
    private void addDetails(JsonObject u, JsonObject c) {
        int id = u.get("user_id").getAsInt();
        int ads = 0, views = 0, phoneViews = 0;
        for (JsonObject ad : s.adverts.values()) {
            if (ad.get("user_id").getAsInt() != id || "deleted".equals(str(ad, "status"))) continue;
            ads++;
            views += ad.get("views").getAsInt();
            phoneViews += ad.get("phone_views").getAsInt();
        }
        c.add("stats", obj("adverts", ads, "views", views, "phone_views", phoneViews));
        JsonObject packages = new ServiceRoutes(s).packagesJson();
        JsonArray invoices = new JsonArray();
        for (JsonObject o : s.orders) {
            if (!o.has("package") || !u.get("user_id").equals(o.get("user_id"))) continue;
            JsonObject pkg = packages.has(str(o, "package")) ? packages.getAsJsonObject(str(o, "package")) : null;
            invoices.add(obj("name", "Invoice " + o.get("id"), "package", pkg == null ? str(o, "package") : pkg.get("title"),
                    "price", pkg == null ? null : pkg.get("price_text"), "paid", o.get("paid")));
        }
        c.add("invoices", invoices);
        JsonObject trials = new JsonObject();
        int left = 0;
        for (String type : new String[]{"boost", "top"}) {
            if (hasTrial(u, type)) continue;
            trials.addProperty(type + "_url", "/api/v1/crm/companies/" + id + "/trial/" + type);
            left++;
        }
        trials.addProperty("info", "Trials left: " + left);
        c.add("trials", trials);
        c.add("discount_info", u.get("discount_info"));
        JsonArray options = new JsonArray();
        for (Map.Entry<String, JsonElement> e : packages.entrySet()) {
            JsonObject pkg = e.getValue().getAsJsonObject();
            String type = str(pkg, "main_type");
            for (int percent : u.has("discount") ? java.util.Collections.<Integer>emptyList() : DISCOUNTS) {
                options.add(obj("url", "/api/v1/crm/companies/" + id + "/discount/" + e.getKey() + "/" + percent, "percent", percent,
                        "name", pkg.get("title"), "category", type, "category_title", type.substring(0, 1).toUpperCase(java.util.Locale.US) + type.substring(1)));
            }
        }
        c.add("give_discount", obj("title", "Discounts left: " + (u.has("discount") ? 0 : 1), "options", options));
    }

    /** The trial of a type: the shortest package of that type. */
    private JsonObject trialPackage(String type) {
        JsonObject best = null;
        for (Map.Entry<String, JsonElement> e : new ServiceRoutes(s).packagesJson().entrySet()) {
            JsonObject pkg = e.getValue().getAsJsonObject();
            if (type.equals(str(pkg, "type")) && (best == null || pkg.get("duration").getAsInt() < best.get("duration").getAsInt())) best = pkg;
        }
        return best;
    }

    private static JsonArray services(JsonObject u) {
        if (!u.has("services")) u.add("services", new JsonArray());
        return u.getAsJsonArray("services");
    }

    private static boolean hasTrial(JsonObject u, String type) {
        for (JsonElement e : services(u)) if (type.equals(str(e.getAsJsonObject(), "type"))) return true;
        return false;
    }

    /** What happened to the company, in order: its sign-up, the login SMS and its adverts. */
    private JsonArray events(JsonObject u) {
        java.util.TreeMap<Long, List<String>> byTime = new java.util.TreeMap<>();
        byTime.computeIfAbsent(u.get("registered").getAsLong(), k -> new ArrayList<>()).add("Signed up");
        if (u.has("sms_sent")) byTime.computeIfAbsent(u.get("sms_sent").getAsLong(), k -> new ArrayList<>()).add("Login SMS sent");
        for (JsonObject ad : s.adverts.values()) {
            if (ad.get("user_id").equals(u.get("user_id"))) {
                byTime.computeIfAbsent(ad.get("created").getAsLong(), k -> new ArrayList<>()).add("Advert posted: " + str(ad, "title"));
            }
        }
        JsonArray out = new JsonArray();
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("MMM dd yyyy, HH:mm", java.util.Locale.US);
        for (Map.Entry<Long, List<String>> e : byTime.entrySet()) {
            for (String name : e.getValue()) out.add(obj("name", name, "date", f.format(new java.util.Date(e.getKey() * 1000L))));
        }
        return out;
    }

    /** A date as the visit page shows it; a "yyyy-MM-dd" text or seconds. */
    private static String day(Object date) {
        try {
            java.util.Date d = date instanceof Long ? new java.util.Date((Long) date * 1000L)
                    : new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).parse(String.valueOf(date));
            return new java.text.SimpleDateFormat("MMM dd yyyy", java.util.Locale.US).format(d);
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    /** The company as the visit page reads it: its phones, visits this month and the next planned one. */
    private JsonObject companyInfo(JsonObject u) {
        JsonObject c = company(u);
        JsonArray phones = new JsonArray();
        phones.add(u.get("phone"));
        if (!str(c, "phone_additional").isEmpty()) phones.add(c.get("phone_additional"));
        JsonArray visits = new JsonArray();
        int thisMonth = 0;
        String potential = null;
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("MMM dd yyyy, HH:mm", java.util.Locale.US);
        if (u.has("visits")) {
            for (JsonElement e : u.getAsJsonArray("visits")) {
                JsonObject v = e.getAsJsonObject();
                if (v.get("date").getAsLong() >= monthStart()) thisMonth++;
                if (v.has("potential")) potential = str(v, "potential");
                visits.add(obj("comment", str(v, "comment"), "potential", v.has("potential") ? v.get("potential") : null,
                        "date", f.format(new java.util.Date(v.get("date").getAsLong() * 1000L))));
            }
        }
        // The next visit is the date the agent scheduled last.
        JsonElement next = u.has("visit_schedule") ? json(day(str(u.getAsJsonObject("visit_schedule"), "date_next_visit"))) : null;
        c.add("phones", phones);
        c.addProperty("this_month_visits_count", thisMonth);
        c.addProperty("potential", potential);
        c.add("date_next_visit", next);
        c.addProperty("has_active_package", false);
        // Billing is not rebuilt: a company's services are the trials it was given.
        return obj("info", c, "events", events(u), "services", services(u), "visits", visits);
    }

    /**
     * The agent's KPI summary: this month's figures, the progress of today and the last seven days, the packages
     * the agent's companies ordered, paid and were given on trial or at a discount, and the quality of the
     * companies signed up (activated by their owner, with active adverts).
     */
    private JsonObject summary(int agent) {
        JsonObject k = kpi(agent, monthStart());
        long day = 86400L;
        long today = Store.now() / day * day;
        k.add("progress", obj("today", kpi(agent, today), "last_7_days", kpi(agent, today - 6 * day)));
        int ordered = 0, paid = 0, trials = 0, discounts = 0, companies = 0, activated = 0, advertising = 0;
        for (JsonObject u : s.users.values()) {
            if (!u.has("agent_id") || u.get("agent_id").getAsInt() != agent) continue;
            companies++;
            if (u.has("activated")) activated++;
            if (u.has("discount")) discounts++;
            trials += services(u).size();
            for (JsonObject o : s.orders) {
                if (!o.has("package") || !u.get("user_id").equals(o.get("user_id"))) continue;
                ordered++;
                if (o.get("paid").getAsBoolean()) paid++;
            }
            for (JsonObject ad : s.adverts.values()) {
                if (ad.get("user_id").equals(u.get("user_id")) && s.isActive(ad)) {
                    advertising++;
                    break;
                }
            }
        }
        k.add("packages", obj("ordered", ordered, "paid", paid, "trials", trials, "discounts", discounts));
        k.add("quality_poll", obj("companies", companies, "activated", activated, "with_active_adverts", advertising));
        return k;
    }

    private JsonObject kpi(int agent, long since) {
        int companies = 0, visits = 0, adverts = 0;
        for (JsonObject u : s.users.values()) {
            if (!u.has("agent_id") || u.get("agent_id").getAsInt() != agent) continue;
            if (u.get("registered").getAsLong() >= since) companies++;
            if (u.has("visits")) {
                for (JsonElement v : u.getAsJsonArray("visits")) if (v.getAsJsonObject().get("date").getAsLong() >= since) visits++;
            }
            for (JsonObject ad : s.adverts.values()) {
                if (ad.get("user_id").equals(u.get("user_id")) && ad.get("created").getAsLong() >= since) adverts++;
            }
        }
        return obj("companies", companies, "visits", visits, "adverts", adverts);
    }

    private static long monthStart() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis() / 1000L;
    }
}
