package ng.jiji.app.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ng.jiji.app.JijiApp;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.list_item.IListItem;

/**
 * Completes adverts that come from a listing: the listing id they were served under, the parent
 * category and the region title from the local dictionaries, and their place in the listing.
 */
public class AdvertPostProcessor {

    private final String listingId;

    public AdvertPostProcessor(String listingId) {
        this.listingId = listingId;
    }

    /**
     * Fills the adverts among the items in place; other items are left as they are.
     */
    public void postProcessAdvertList(List<? extends IListItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        List<AdItem> ads = new ArrayList<>(items.size());
        for (IListItem item : items) {
            if (item instanceof AdItem) {
                AdItem ad = (AdItem) item;
                ad.setXListingID(listingId);
                ads.add(ad);
            }
        }
        try {
            provideItemsParentCategories(ads);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            provideItemsRegionTitles(ads);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Numbers the adverts of one listing page: adsCount adverts came on the pages before it.
     */
    public void fillListParams(List<AdItem> ads, int page, int adsCount) {
        int listHash = listingId == null ? 0 : listingId.hashCode();
        for (int i = 0; i < ads.size(); i++) {
            ads.get(i).setSourceListParams(adsCount + i, page, listHash);
        }
    }

    /**
     * Sets the parent category of one advert from the categories dictionary.
     */
    public static void provideParentCategory(AdItem item) {
        if (item == null) {
            return;
        }
        try {
            provideItemsParentCategories(Collections.singletonList(item));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void provideItemsParentCategories(List<AdItem> items) throws Exception {
        Set<Integer> ids = new HashSet<>();
        for (AdItem item : items) {
            if (item.getParentCategoryId() <= 0 && item.getCategoryId() > 0) {
                ids.add(item.getCategoryId());
            }
        }
        if (ids.isEmpty()) {
            return;
        }
        Map<Integer, Integer> parents = JijiApp.app().getCategoriesProvider().findParentCategoryIds(ids);
        for (AdItem item : items) {
            Integer parent = parents.get(item.getCategoryId());
            if (item.getParentCategoryId() <= 0 && parent != null) {
                item.setParentCategoryId(parent);
            }
        }
    }

    /**
     * Sets the region title of each advert that has a region id but no title.
     */
    public static void provideItemsRegionTitles(List<AdItem> items) throws Exception {
        if (items == null || items.isEmpty()) {
            return;
        }
        Set<Integer> ids = new HashSet<>();
        for (AdItem item : items) {
            if (item.getRegionId() > 0 && (item.getRegion() == null || item.getRegion().isEmpty())) {
                ids.add(item.getRegionId());
            }
        }
        if (ids.isEmpty()) {
            return;
        }
        Map<Integer, String> titles = JijiApp.app().getRegionsProvider().findRegionTitles(ids);
        for (AdItem item : items) {
            String title = titles.get(item.getRegionId());
            if (title != null && (item.getRegion() == null || item.getRegion().isEmpty())) {
                item.setRegion(title);
            }
        }
    }
}
