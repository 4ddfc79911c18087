package apiserver;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/** Test access to the backend stand-in's Store: what it received, and data seeded for a test. */
public final class TestData {

    private TestData() {
    }

    /** Adds a solid image in the colour to an advert; returns the image id. */
    public static long addImage(ApiServer server, long advertId, Color color) {
        Store s = server.store();
        synchronized (s) {
            long id = s.addImage(Store.solidPng(color));
            s.adverts.get(advertId).getAsJsonArray("images").add(id);
            return id;
        }
    }

    /** Turns the price history link on for an advert whose history holds no change yet. */
    public static void priceHistoryWithoutChanges(ApiServer server, long advertId) {
        synchronized (server.store()) {
            server.store().flags.add("app_price_history");
            server.store().adverts.get(advertId).add("price_history", new com.google.gson.JsonArray());
        }
    }

    /** The reports the backend received. */
    public static List<JsonObject> reports(ApiServer server) {
        synchronized (server.store()) {
            return new ArrayList<>(server.store().reports);
        }
    }

    /** Saves an advert in a user's favourites. */
    public static void favorite(ApiServer server, int userId, long advertId) {
        synchronized (server.store()) {
            server.store().favorites.computeIfAbsent(userId, k -> new java.util.LinkedHashSet<>()).add(advertId);
        }
    }

    /** The advert ids in a user's favourites. */
    public static List<Long> favorites(ApiServer server, int userId) {
        synchronized (server.store()) {
            return new ArrayList<>(server.store().favorites.getOrDefault(userId, new java.util.LinkedHashSet<>()));
        }
    }
}
