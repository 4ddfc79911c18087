package ng.jiji.app.pages.seller;

import ng.jiji.app.api.PageRequest;

import org.json.JSONObject;

/**
 * The seller's ads being paged through: the filters (category and sort order, kept in the page
 * request's params) and the paginator (next page and whether more can be fetched, kept in the
 * page request itself).
 */
class SellerAdsRequest {

    private static final String CATEGORY_ID = "seller_category_id";
    private static final String SORT = "seller_sort";

    private final int userId;
    private int categoryId;
    private SellerSortOrder sortOrder;
    private String newAdsFromDate;

    private int page = 1;
    private boolean canFetchMore = true;

    SellerAdsRequest(int userId, PageRequest request) {
        this.userId = userId;
        JSONObject params = request.getParams();
        if (params != null) {
            categoryId = params.optInt(CATEGORY_ID, 0);
            String sort = params.optString(SORT, null);
            if (sort != null) {
                try {
                    sortOrder = SellerSortOrder.valueOf(sort);
                } catch (IllegalArgumentException e) {
                    sortOrder = null;
                }
            }
            newAdsFromDate = params.optString("new_ads_from_date", null);
        }
    }

    void restorePaginator(PageRequest request) {
        page = Math.max(1, request.getPage());
        canFetchMore = request.canFetchMore();
    }

    void saveToRequest(PageRequest request) {
        request.setPage(page);
        request.setCanFetchMore(canFetchMore);
        try {
            JSONObject params = request.getParams();
            if (categoryId > 0) params.put(CATEGORY_ID, categoryId);
            if (sortOrder != null) params.put(SORT, sortOrder.name());
            params.putOpt("new_ads_from_date", newAdsFromDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void resetPaginator() {
        page = 1;
        canFetchMore = true;
    }

    /**
     * True while no page has been loaded.
     */
    boolean isEmpty() {
        return page <= 1;
    }

    void clearFilters() {
        categoryId = 0;
        sortOrder = null;
    }

    int getUserId() {
        return userId;
    }

    int getPage() {
        return page;
    }

    void setPage(int page) {
        this.page = page;
    }

    boolean canFetchMore() {
        return canFetchMore;
    }

    void setCanFetchMore(boolean canFetchMore) {
        this.canFetchMore = canFetchMore;
    }

    int getCategoryId() {
        return categoryId;
    }

    void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    SellerSortOrder getSortOrder() {
        return sortOrder;
    }

    void setSortOrder(SellerSortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Set when the page was opened for the seller's new ads only.
     */
    String getNewAdsFromDate() {
        return newAdsFromDate;
    }
}
