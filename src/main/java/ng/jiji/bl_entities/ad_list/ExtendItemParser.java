package ng.jiji.bl_entities.ad_list;

import ng.jiji.bl_entities.ad.parsers.IItemStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the "extend" object of a search answer: {"title", "count", "url", "need_confirm"}.
 * asExtra: the offer is saved along with the list's adverts (a saved page state); otherwise it is
 * not written.
 */
public class ExtendItemParser implements IItemStream<SearchExtendInfo> {

    static final String ITEM_TYPE = "EXTEND_INFO";

    private final boolean asExtra;

    public ExtendItemParser(boolean asExtra) {
        this.asExtra = asExtra;
    }

    /**
     * Without a URL there is nothing to extend to: null.
     */
    @Override
    public SearchExtendInfo parseItem(JSONObject json) {
        if (json == null || json.isNull("url")) {
            return null;
        }
        return new SearchExtendInfo(
                json.isNull("title") ? null : json.optString("title"),
                json.optInt("count", 0),
                json.optString("url"),
                json.optBoolean("need_confirm", false));
    }

    @Override
    public String getItemType() {
        return ITEM_TYPE;
    }

    @Override
    public boolean shouldJsonify(Object item) {
        return asExtra && item instanceof SearchExtendInfo;
    }

    @Override
    public JSONObject jsonify(Object item) {
        SearchExtendInfo info = (SearchExtendInfo) item;
        try {
            return new JSONObject()
                    .put("list_type", ITEM_TYPE)
                    .putOpt("title", info.getTitle())
                    .put("count", info.getExtendAdsCount())
                    .put("url", info.getExtendUrl())
                    .put("need_confirm", info.isConfirmNeededToExtend());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
