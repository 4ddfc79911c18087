package ng.jiji.app.pages.seller;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.app.api.PageRequest;
import ng.jiji.app.common.entities.adlist.BaseAdListResponseParser;
import ng.jiji.app.managers.Parsers;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad_list.BaseAdList;
import ng.jiji.categories.entities.Category;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The seller's ads loaded so far, their total, the seller's categories (with ad counts) and the
 * seller's profile. Kept in the page request: the ads as its data, the total as its data count,
 * the profile fields and categories in its params.
 */
class SellerAdsData extends BaseAdList {

    private static final String CATEGORIES = "seller_categories";

    private List<AdItem> items;
    private int found;
    private final SellerProfileInfo profile;
    private JSONArray categoriesJSON;
    private List<Category> categories;

    private SellerAdsData(List<AdItem> items, int found, SellerProfileInfo profile, JSONArray categories) {
        super(items, found);
        this.items = items;
        this.found = found;
        this.profile = profile;
        this.categoriesJSON = categories;
    }

    SellerAdsData(int userId, PageRequest request) {
        this(request.getData() == null ? null : Parsers.forAdList().parseList(request.getData()),
                request.getDataCount(),
                new SellerProfileInfo(userId, request.getParams()),
                request.getParams() == null ? null : request.getParams().optJSONArray(CATEGORIES));
    }

    /**
     * Null until the first page is loaded (or restored).
     */
    @Override
    public List<AdItem> getItems() {
        return items;
    }

    @Override
    public int getFound() {
        return found;
    }

    @Override
    public int adsCount() {
        return items == null ? 0 : items.size();
    }

    SellerProfileInfo getProfile() {
        return profile;
    }

    List<Category> getCategories() {
        if (categories == null && categoriesJSON != null) {
            categories = new ArrayList<>();
            for (int i = 0; i < categoriesJSON.length(); i++) {
                JSONObject json = categoriesJSON.optJSONObject(i);
                if (json != null) {
                    try {
                        categories.add(new Category(json));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return categories;
    }

    void reset() {
        items = null;
        found = 0;
    }

    /**
     * Adds a loaded page: its ads, total and categories; its profile fields update this one's.
     */
    void append(SellerAdsData page) {
        if (items == null) items = new ArrayList<>();
        if (page.items != null) items.addAll(page.items);
        found = page.found;
        if (page.categoriesJSON != null) {
            categoriesJSON = page.categoriesJSON;
            categories = null;
        }
        profile.update(page.profile);
    }

    void saveToRequest(PageRequest request) {
        request.setData(items == null ? null : Parsers.forAdList().saveList(items, new ArrayList<>()));
        request.setDataCount(found);
        JSONObject params = request.getParams();
        profile.saveToJSON(params);
        try {
            params.putOpt(CATEGORIES, categoriesJSON);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads one page of the seller ads answer: "results", "found", "categories" and "seller_info".
     */
    static class Parser extends BaseAdListResponseParser<SellerAdsData> {

        Parser(int page, int loadedCount) {
            super(Parsers.forAdList(), page, loadedCount);
        }

        @Override
        protected SellerAdsData parse(JSONObject json) {
            List<AdItem> items = parseAdList(json.optJSONArray("results"));
            JSONObject seller = json.optJSONObject("seller_info");
            SellerProfileInfo profile = new SellerProfileInfo(
                    seller == null ? 0 : seller.optInt("user_id", 0), seller);
            return new SellerAdsData(items, json.optInt("found", items.size()), profile,
                    json.optJSONArray("categories"));
        }
    }
}
