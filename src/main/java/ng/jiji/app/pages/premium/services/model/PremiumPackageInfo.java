package ng.jiji.app.pages.premium.services.model;

import java.util.List;

/**
 * The chart of one section (TOP or BOOST) of a category.
 */
public class PremiumPackageInfo {

    private final PackageType type;
    private final List<PremiumChartItem> chartData;

    public PremiumPackageInfo(PackageType type, List<PremiumChartItem> chartData) {
        this.type = type;
        this.chartData = chartData;
    }

    public PackageType getType() {
        return type;
    }

    public List<PremiumChartItem> getChartData() {
        return chartData;
    }
}
