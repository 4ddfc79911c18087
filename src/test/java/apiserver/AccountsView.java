package apiserver;

import com.google.gson.JsonObject;

/** Test-side view of the backend stand-in's accounts: reads and seeds what the account tests check. */
public final class AccountsView {

    private final Store store;

    public AccountsView(ApiServer server) {
        this.store = server.store();
    }

    /** The user as the backend holds it, by e-mail or phone; null if none. */
    public JsonObject user(String login) {
        synchronized (store) {
            return store.findUserByLogin(login);
        }
    }

    /** Blocks the user, as the backend's moderators would. */
    public void block(String login) {
        synchronized (store) {
            store.findUserByLogin(login).addProperty("status", "blocked");
        }
    }

    public JsonObject settings(String login) {
        synchronized (store) {
            return store.settingsOf(user(login).get("user_id").getAsInt());
        }
    }

    /** The reports (feedback, documents, help requests) the backend received, of one type. */
    public java.util.List<JsonObject> reports(String type) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        synchronized (store) {
            for (JsonObject r : store.reports) {
                if (type.equals(Store.str(r, "type"))) out.add(r);
            }
        }
        return out;
    }

    /** The code the backend sent to an e-mail or phone; null if none. */
    public String code(String key) {
        synchronized (store) {
            return store.codes.get(key);
        }
    }
}
