package ng.jiji.app.pages.profile_new.profile_stats;

import java.util.List;

/**
 * Bundles what the chart draws: the data points, their Bezier control points and the package
 * periods.
 */
class ChartFunction {

    private final List<DataPoint> points;
    private final BezierControlPoints[] bezierControlPoints;
    private final List<PackagePeriod> packagePeriods;

    /**
     * Keeps the given references as they are, so later changes to the lists show through.
     */
    ChartFunction(List<DataPoint> points, BezierControlPoints[] bezierControlPoints, List<PackagePeriod> packagePeriods) {
        this.points = points;
        this.bezierControlPoints = bezierControlPoints;
        this.packagePeriods = packagePeriods;
    }

    List<DataPoint> getPoints() {
        return points;
    }

    BezierControlPoints[] getBezierControlPoints() {
        return bezierControlPoints;
    }

    List<PackagePeriod> getPackagePeriods() {
        return packagePeriods;
    }
}
