package apiserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Test helper: reads the backend stand-in's Store (its fields are package-private). */
public final class StoreView {

    private StoreView() {
    }

    /** The adverts of the user with this email, oldest first. */
    public static List<JsonObject> advertsOf(ApiServer server, String email) {
        Store s = server.store();
        int uid = s.findUserByLogin(email).get("user_id").getAsInt();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject ad : s.adverts.values()) {
            if (ad.get("user_id").getAsInt() == uid) out.add(ad);
        }
        return out;
    }

    public static List<JsonObject> orders(ApiServer server) {
        return server.store().orders;
    }

    /** The begun advert the backend keeps for the user (what GET /advert/new answers). */
    public static void setDraft(ApiServer server, String email, String json) {
        Store s = server.store();
        s.drafts.put(s.findUserByLogin(email).get("user_id").getAsInt(),
                com.google.gson.JsonParser.parseString(json).getAsJsonObject());
    }

    public static void setBalance(ApiServer server, String email, long balance) {
        server.store().findUserByLogin(email).addProperty("balance", balance);
    }

    /** A subscription the user holds ("boosts" or "tops"): the stand-in sells none, only a test gives one. */
    public static void holdSubscription(ApiServer server, String email, String kind, String json) {
        JsonObject u = server.store().findUserByLogin(email);
        if (!u.has(kind)) u.add(kind, new com.google.gson.JsonArray());
        u.getAsJsonArray(kind).add(com.google.gson.JsonParser.parseString(json));
    }

    /** Adds a plain PNG of the given size to the backend's images; returns its id. */
    public static long addImage(ApiServer server, int width, int height) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height,
                java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        return server.store().addImage(out.toByteArray());
    }

    /** Width and height of an image the backend holds. */
    public static int[] imageSize(ApiServer server, long id) throws Exception {
        java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(
                new java.io.ByteArrayInputStream(server.store().images.get(id)));
        return new int[]{img.getWidth(), img.getHeight()};
    }

    /** An active advert of the user with this email, from fields as the post form sends them; returns its id. */
    public static long addAdvert(ApiServer server, String email, String json) {
        Store s = server.store();
        return s.createAdvert(s.findUserByLogin(email).get("user_id").getAsInt(),
                com.google.gson.JsonParser.parseString(json).getAsJsonObject(), "active").get("id").getAsLong();
    }
}
