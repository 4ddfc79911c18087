/*
 * Ad list built from a recommended-ads response. The nested Parser reads the results array through
 * BaseAdListResponseParser.parseAdList, configured with Parsers.forAdList() and the image width
 * and height passed to it. The constructor is private, so instances come only from Parser.
 */
package ng.jiji.app.pages.home;

import java.util.List;

import ng.jiji.app.common.entities.adlist.BaseAdListResponseParser;
import ng.jiji.app.managers.Parsers;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad_list.BaseAdList;

import org.json.JSONObject;

class RecommendedAdList extends BaseAdList {

    private RecommendedAdList(List<AdItem> adItems) {
        super(adItems);
    }

    static class Parser extends BaseAdListResponseParser<RecommendedAdList> {

        Parser(int imgWidth, int imgHeight) {
            super(Parsers.forAdList(), imgWidth, imgHeight);
        }

        @Override
        public RecommendedAdList parse(JSONObject json) throws Exception {
            List<AdItem> list = parseAdList(json.optJSONArray("results"));
            return new RecommendedAdList(list);
        }
    }
}
