package ng.jiji.bl_entities.ad_visited;

import ng.jiji.bl_entities.ad.AdItemParser;
import ng.jiji.bl_entities.ad.parsers.IItemStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The advert's own keys, plus "can_apply" (missing: true).
 */
public class MyCVAdItemParser implements IItemStream<MyCVAdItem> {

    private final AdItemParser adItemParser;

    public MyCVAdItemParser(String currencySymbol) {
        adItemParser = new AdItemParser(currencySymbol);
    }

    @Override
    public MyCVAdItem parseItem(JSONObject json) {
        MyCVAdItem item = new MyCVAdItem();
        adItemParser.parseItem(json, item);
        item.canApply = json.optBoolean("can_apply", true);
        return item;
    }

    @Override
    public boolean shouldJsonify(Object item) {
        return item instanceof MyCVAdItem;
    }

    @Override
    public JSONObject jsonify(Object item) {
        JSONObject json = adItemParser.jsonify(item);
        try {
            json.put("can_apply", ((MyCVAdItem) item).canApply);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
