package ng.jiji.app.pages.lists.dynamic_ads;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import ng.jiji.app.common.entities.adlist.BaseAdListResponseParser;
import ng.jiji.app.managers.Parsers;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad.parsers.IListParser;
import ng.jiji.bl_entities.ad_list.BaseAdList;

/**
 * Parses the answers of the ad list links that dynamic lists, similar ads and recommendations
 * use: the adverts under "results" (or "adverts", "ads"), or a single advert under "advert" or
 * "result", and the total under "found" (or "total_count"; else the number read).
 */
public class DynamicAdListParser extends BaseAdListResponseParser<BaseAdList> {

    public DynamicAdListParser(int page, int pageSize) {
        this(Parsers.forAdList(), page, pageSize);
    }

    public DynamicAdListParser(IListParser<? extends AdItem> itemsParser, int page, int pageSize) {
        super(itemsParser, page, pageSize);
    }

    @Override
    protected BaseAdList parse(JSONObject json) {
        JSONArray array = json.optJSONArray("results");
        if (array == null) array = json.optJSONArray("adverts");
        if (array == null) array = json.optJSONArray("ads");
        if (array == null) {
            JSONObject single = json.optJSONObject("advert");
            if (single == null) single = json.optJSONObject("result");
            if (single != null) array = new JSONArray().put(single);
        }
        List<AdItem> items = parseAdList(array);
        int found = json.optInt("found", json.optInt("total_count", items.size()));
        return new BaseAdList(items, found);
    }
}
