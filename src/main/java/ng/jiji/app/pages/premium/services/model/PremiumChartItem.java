package ng.jiji.app.pages.premium.services.model;

/**
 * One column of a section's chart: the packages of one kind (a package subtype or id) in a
 * category.
 */
public class PremiumChartItem {

    private final String key;
    private final String title;

    public PremiumChartItem(String key, String title) {
        this.key = key;
        this.title = title;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }
}
