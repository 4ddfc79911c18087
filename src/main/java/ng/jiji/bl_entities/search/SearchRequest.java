package ng.jiji.bl_entities.search;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A search of adverts: text, category, region, price range, sort order, time period, start date
 * (seconds; 0: any) and the other filters by attribute name. subscriptionId is the id of the
 * saved search it belongs to (0: not saved). 0 means "any" for category and region, and "no
 * bound" for the prices.
 */
public class SearchRequest {

    private String text;
    private int categoryId;
    private int regionId;
    private long priceMin;
    private long priceMax;
    private String sort;
    private String period;
    private long startDate;
    private int subscriptionId;
    private final Map<String, Object> filters = new LinkedHashMap<>();

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getRegionId() {
        return regionId;
    }

    public void setRegionId(int regionId) {
        this.regionId = regionId;
    }

    public long getPriceMin() {
        return priceMin;
    }

    public void setPriceMin(long priceMin) {
        this.priceMin = priceMin;
    }

    public long getPriceMax() {
        return priceMax;
    }

    public void setPriceMax(long priceMax) {
        this.priceMax = priceMax;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public int getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(int subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    /**
     * The attribute filters by name; the map is the request's own, so changes to it change the
     * request.
     */
    public Map<String, Object> getFilters() {
        return filters;
    }

    /**
     * The attribute filters set, counting the price range as one.
     */
    public int filtersCount() {
        return filters.size() + (priceMin > 0 || priceMax > 0 ? 1 : 0);
    }

    public boolean hasFilters() {
        return filtersCount() > 0;
    }

    /**
     * Drops what filtersCount counts: the attribute filters and the price range.
     */
    public void clearFilters() {
        filters.clear();
        priceMin = 0;
        priceMax = 0;
    }
}
