package ng.jiji.bl_entities.ad_visited;

import ng.jiji.bl_entities.ad.AdItemParser;
import ng.jiji.bl_entities.ad.parsers.IItemStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The advert's own keys, plus "cv_user_id", "cv_user_name" and "cv_user_avatar_url" of the viewer.
 */
public class AdContactViewItemParser implements IItemStream<AdContactViewItem> {

    private final AdItemParser adItemParser;

    public AdContactViewItemParser(String currencySymbol) {
        adItemParser = new AdItemParser(currencySymbol);
    }

    @Override
    public AdContactViewItem parseItem(JSONObject json) {
        AdContactViewItem item = new AdContactViewItem();
        adItemParser.parseItem(json, item);
        item.cvUserId = json.optLong("cv_user_id");
        item.cvUserName = json.isNull("cv_user_name") ? null : json.optString("cv_user_name");
        item.cvUserAvatarUrl = json.isNull("cv_user_avatar_url") ? null : json.optString("cv_user_avatar_url");
        return item;
    }

    @Override
    public boolean shouldJsonify(Object item) {
        return item instanceof AdContactViewItem;
    }

    @Override
    public JSONObject jsonify(Object item) {
        JSONObject json = adItemParser.jsonify(item);
        try {
            json.put("cv_user_id", ((AdContactViewItem) item).cvUserId);
            json.putOpt("cv_user_name", ((AdContactViewItem) item).cvUserName);
            json.putOpt("cv_user_avatar_url", ((AdContactViewItem) item).cvUserAvatarUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
