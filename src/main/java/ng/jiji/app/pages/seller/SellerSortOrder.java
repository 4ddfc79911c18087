package ng.jiji.app.pages.seller;

/**
 * Orders of a seller's ads. SORT_BY_ACTUAL is the API's own order and sends no sort param; the
 * others send their name in lower case.
 */
public enum SellerSortOrder {
    SORT_BY_ACTUAL("Recommended first"),
    NEW("Newest first");

    private final String title;

    SellerSortOrder(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
