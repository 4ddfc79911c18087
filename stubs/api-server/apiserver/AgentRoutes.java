/*
 * Backend stand-in (stubs/api-server): the sales agents' part (the app's CrmURL under
 * /api/v1/crm): companies an agent signs up and manages, their adverts, visits, KPI and team
 * reports, invoice packages, acting as a company (sudo), and sign-in by an SMS link code.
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
        a.on("GET", "v1", "/crm/kpi\\.json", r -> ok("result", kpi(agent(r), monthStart())));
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
                    JsonObject k = kpi(u.get("user_id").getAsInt(), monthStart());
                    k.addProperty("user_id", u.get("user_id").getAsInt());
                    k.addProperty("name", Store.fullName(u));
                    team.add(k);
                }
            }
            return ok("result", obj("items", team,
                    "month", new java.text.SimpleDateFormat("MMMM yyyy", java.util.Locale.US).format(new java.util.Date())));
        });
        a.on("GET", "v1", "/crm/invoice/packages\\.json", r -> {
            agent(r);
            JsonObject reg = r.pi("region_id", 0) > 0 ? s.region(r.pi("region_id", 0)) : null;
            return ok("packages", new ServiceRoutes(s).packagesJson(), "region", reg);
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
            // The single-company answer adds the company's balance, which billing never fills.
            JsonObject c = company(ownCompany(r));
            c.add("balance", ownCompany(r).get("balance"));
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
        return c;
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
        JsonElement next = u.has("visit_schedule") ? u.getAsJsonObject("visit_schedule").get("date") : null;
        c.add("phones", phones);
        c.addProperty("this_month_visits_count", thisMonth);
        c.addProperty("potential", potential);
        c.add("date_next_visit", next);
        c.addProperty("has_active_package", false);
        // Billing is not rebuilt: a company never has a paid service.
        return obj("info", c, "events", new JsonArray(), "services", new JsonArray(), "visits", visits);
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
