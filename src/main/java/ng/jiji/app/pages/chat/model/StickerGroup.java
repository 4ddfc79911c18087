package ng.jiji.app.pages.chat.model;

import java.util.LinkedHashMap;
import java.util.Map;

import ng.jiji.utils.json.JSON;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A set of chat stickers: each sticker id with the url of its picture, in the server's order.
 */
public class StickerGroup {

    private final String name;
    private final Map<String, String> stickers;

    public StickerGroup(String name, Map<String, String> stickers) {
        this.name = name;
        this.stickers = stickers;
    }

    public String getName() {
        return name;
    }

    /** Sticker id to picture url. */
    public Map<String, String> getStickers() {
        return stickers;
    }

    /**
     * Reads and writes a group as {"name": ..., "stickers": [{"id": ..., "url": ...}, ...]};
     * stickers without an id are skipped.
     */
    public static class Parser {

        public StickerGroup parse(JSONObject json) {
            Map<String, String> stickers = new LinkedHashMap<>();
            JSONArray arr = json.optJSONArray("stickers");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject sticker = arr.optJSONObject(i);
                    String id = sticker == null ? null : JSON.optString(sticker, "id");
                    if (id != null) {
                        stickers.put(id, JSON.optString(sticker, "url"));
                    }
                }
            }
            return new StickerGroup(JSON.optString(json, "name"), stickers);
        }

        public JSONObject toJSON(StickerGroup group) {
            JSONObject json = new JSONObject();
            try {
                json.putOpt("name", group.getName());
                JSONArray arr = new JSONArray();
                for (Map.Entry<String, String> sticker : group.getStickers().entrySet()) {
                    arr.put(new JSONObject().put("id", sticker.getKey()).putOpt("url", sticker.getValue()));
                }
                json.put("stickers", arr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }
}
