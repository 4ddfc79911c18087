package ng.jiji.agent.entities;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ng.jiji.utils.dates.DateUtils;
import ng.jiji.utils.json.JSON;

/**
 * An advert of an agent's company, as kept in AgentDB: the server id (0 while not published),
 * the upload status (1 uploaded, -1 failed with lastError, otherwise waiting), the creation date
 * and the server's JSON (title, price, price_type, region, user_phone, images, status, views).
 */
public class AgentAd {

    public long remoteId;
    public Calendar dateCreated;
    public int mStatus;
    public String lastError;
    public JSONObject data;

    public AgentAd(JSONObject data, int status) {
        this.data = data == null ? new JSONObject() : data;
        this.mStatus = status;
    }

    public String getTitle() {
        return JSON.optString(data, "title", "");
    }

    public int getPriceType() {
        return data.optInt("price_type", 0);
    }

    /**
     * The price as text, null when the advert has none.
     */
    public String getPrice() {
        return data.isNull("price") ? null : data.optString("price");
    }

    public String getDateCreated() {
        return dateCreated == null ? null : DateUtils.format(dateCreated.getTimeInMillis(), "HH:mm MMM dd, yyyy");
    }

    public String getRegionTitle() {
        return JSON.optString(data, "region");
    }

    public String getPhone() {
        return JSON.optString(data, "user_phone");
    }

    /**
     * The image URLs: "images" may hold URLs or objects with a "url".
     */
    public List<String> imageUrls() {
        List<String> urls = new ArrayList<>();
        JSONArray images = data.optJSONArray("images");
        if (images != null) {
            for (int i = 0; i < images.length(); i++) {
                JSONObject image = images.optJSONObject(i);
                String url = image != null ? JSON.optString(image, "url") : images.optString(i, null);
                if (url != null) urls.add(url);
            }
        }
        return urls;
    }
}
