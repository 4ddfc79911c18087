package ng.jiji.app.pages.profile.notifications;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.utils.json.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One notification of the user's list: the server sends it with its id, type, title, text and
 * date, and a link when a tap opens something (or the advert it is about).
 */
public class NotificationItem {

    private final long id;
    private final String type;
    private final String title;
    private final String text;
    private final String date;
    private final String link;
    private final int advertId;
    private boolean read;

    NotificationItem(JSONObject json) {
        id = json.optLong("id");
        type = JSON.optString(json, "type");
        title = JSON.optString(json, "title");
        text = JSON.optString(json, "text");
        date = JSON.optString(json, "date");
        link = JSON.optString(json, "link", JSON.optString(json, "url"));
        advertId = json.optInt("advert_id");
        read = json.optBoolean("is_read");
    }

    /**
     * Entries that are not JSON objects are skipped; a null array gives an empty list.
     */
    public static List<NotificationItem> parse(JSONArray array) {
        List<NotificationItem> items = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    items.add(new NotificationItem(json));
                }
            }
        }
        return items;
    }

    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getLink() {
        return link;
    }

    public int getAdvertId() {
        return advertId;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    String getTitle() {
        return title;
    }

    String getText() {
        return text;
    }

    String getDate() {
        return date;
    }
}
