package apiserver;

import com.google.gson.JsonObject;

/** Test data for the agents' pages: companies signed up by the seed's agent, read back from the backend stand-in's store. */
public final class AgentFixtures {

    private AgentFixtures() {
    }

    /** The seed's agent account. */
    public static JsonObject agent(ApiServer server) {
        return server.store().findUserByLogin("agent@example.com");
    }

    /** A company signed up by the seed's agent; returns its id. */
    public static int addCompany(ApiServer server, String name, String phone) {
        Store s = server.store();
        JsonObject u = s.createUser("", phone, "x", name, "");
        u.addProperty("agent_id", agent(server).get("user_id").getAsInt());
        int id = u.get("user_id").getAsInt();
        s.settingsOf(id).getAsJsonObject("company").addProperty("name", name);
        return id;
    }

    /** The agent's stored company of that phone, or null. */
    public static JsonObject companyByPhone(ApiServer server, String phone) {
        JsonObject u = server.store().findUserByLogin(phone);
        return u != null && u.has("agent_id") && u.get("agent_id").equals(agent(server).get("user_id")) ? u : null;
    }

    /** A stored company's settings (name, address and the like). */
    public static JsonObject companySettings(ApiServer server, int id) {
        return server.store().settingsOf(id).getAsJsonObject("company");
    }

    /** The company leaves the agent (the CRM no longer lists it). */
    public static void dropCompany(ApiServer server, int id) {
        server.store().user(id).remove("agent_id");
    }

    /** A visit the agent recorded at the company now, as the visits route keeps it. */
    public static void addVisit(ApiServer server, int id, String comment) {
        JsonObject u = server.store().user(id);
        if (!u.has("visits")) u.add("visits", new com.google.gson.JsonArray());
        u.getAsJsonArray("visits").add(ApiServer.obj("comment", comment, "potential", "medium", "date", Store.now(),
                "agent_id", u.get("agent_id")));
    }

    /** An active advert of the company, viewed that many times; returns its id. */
    public static long addAdvert(ApiServer server, int companyId, String title, int views) {
        JsonObject ad = server.store().createAdvert(companyId, ApiServer.obj("title", title, "description", "", "price", "100000",
                "category_id", 11, "region_id", 101), "active");
        ad.addProperty("views", views);
        return ad.get("id").getAsLong();
    }

    /** An unpaid order of a package by the company, as the payment route keeps it. */
    public static void addOrder(ApiServer server, int companyId, String pkg) {
        server.store().orders.add(ApiServer.obj("id", server.store().nextId(), "package", pkg, "user_id", companyId, "paid", false));
    }
}
