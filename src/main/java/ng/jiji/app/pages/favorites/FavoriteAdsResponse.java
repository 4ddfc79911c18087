/*
 * Holds one page of favorite ads together with the server's total count. Its parser reads the
 * "adverts" array through the shared list parser and reads "total_count" from the same object.
 */
package ng.jiji.app.pages.favorites;

import java.util.List;

import ng.jiji.app.common.entities.adlist.BaseAdListResponseParser;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad.parsers.IListParser;
import ng.jiji.bl_entities.ad_list.BaseAdList;

import org.json.JSONObject;

class FavoriteAdsResponse extends BaseAdList {

    FavoriteAdsResponse(List<AdItem> ads, int totalCount) {
        super(ads, totalCount);
    }


    static class Parser extends BaseAdListResponseParser<FavoriteAdsResponse> {
        public Parser(IListParser<? extends AdItem> adListParser, int offset, int limit) {
            super(adListParser, offset, limit);
        }

        @Override
        protected FavoriteAdsResponse parse(JSONObject object) throws Exception {
            List<AdItem> adverts = parseAdList(object.optJSONArray("adverts"));
            // If total_count is missing, the number of parsed adverts is used; for example, 7
            // adverts and no key give a total of 7.
            int totalCount = object.optInt("total_count", adverts.size());
            return new FavoriteAdsResponse(adverts, totalCount);
        }
    }
}
