/*
 * Holds the icon and label for an advert's paid marker, read from a JSON object by the constructor
 * and written back by toJSON under the same keys.
 */
package ng.jiji.bl_entities.ad;

import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

public class AdvertPaidInfo {

    private String icon;
    private String text;

    AdvertPaidInfo(JSONObject obj) {
        this.icon = JSON.optString(obj, "icon");
        this.text = JSON.optString(obj, "text", "Paid");
    }

    JSONObject toJSON() {
        JSONObject obj = new JSONObject();
        try {
            // putOpt leaves out any key whose value is null.
            obj.putOpt("icon", icon).putOpt("text", text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    public String getText() {
        return text;
    }

    public String getIcon() {
        return icon;
    }
}
