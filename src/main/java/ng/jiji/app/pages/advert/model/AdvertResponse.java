/*
 * Pairs a parsed advert with its category, top category and owner ids, built by the nested Parser
 * from the advert JSON. AdvertModel.loadAdvert hands a new Parser to the API call for each
 * request.
 */
package ng.jiji.app.pages.advert.model;

import java.util.List;

import ng.jiji.app.JijiApp;
import ng.jiji.app.managers.Parsers;
import ng.jiji.bl_entities.ad.Ad;
import ng.jiji.networking.http.HttpHeader;
import ng.jiji.networking.parsers.IObjectParser;

import org.json.JSONObject;

public class AdvertResponse {

    private final Ad ad;
    private final int categoryId;
    private final int topCategoryId;
    private final int userId;

    private AdvertResponse(Ad advert, int categoryId, int topCategoryId, int userId) {
        this.ad = advert;
        this.categoryId = categoryId;
        this.topCategoryId = topCategoryId;
        this.userId = userId;
    }

    public Ad getAd() {
        return ad;
    }

    public int getCategory() {
        return categoryId;
    }

    public int getTopCategory() {
        return topCategoryId;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Keeps extracted ids in fields between calls; topCategoryId is looked up only for a positive
     * category id and otherwise keeps its current value, which is 0 on a new parser.
     */
    public static class Parser implements IObjectParser<AdvertResponse> {

        private int categoryId;
        private int topCategoryId;
        private int userId;

        public AdvertResponse parse(JSONObject json) throws Exception {
            // Ids come from the parsed Ad, not the raw JSON, so they follow what the ad parser
            // reads.
            Ad ad = Parsers.forAd().parse(json);
            userId = ad.getUserId();
            categoryId = ad.getCategoryId();
            if (categoryId > 0) {
                topCategoryId = JijiApp.app().getCategoriesProvider().getTopCategoryId(ad.getCategoryId());
            }
            return new AdvertResponse(ad, categoryId, topCategoryId, userId);
        }

        @Override
        public AdvertResponse parse(String content, List<HttpHeader> headers) throws Exception {
            return parse(new JSONObject(content));
        }
    }


}
