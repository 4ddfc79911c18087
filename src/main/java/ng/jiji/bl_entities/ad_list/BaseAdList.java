package ng.jiji.bl_entities.ad_list;

import java.util.List;

import ng.jiji.bl_entities.ad.AdItem;

/**
 * One page of adverts and the number found in all. Without a total, the page size is the total.
 */
public class BaseAdList {

    private final List<AdItem> items;
    private final int found;

    public BaseAdList(List<AdItem> items) {
        this(items, items != null ? items.size() : 0);
    }

    public BaseAdList(List<AdItem> items, int found) {
        this.items = items;
        this.found = found;
    }

    public List<AdItem> getItems() {
        return items;
    }

    public int getFound() {
        return found;
    }

    public int adsCount() {
        return items != null ? items.size() : 0;
    }
}
