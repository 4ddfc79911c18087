package ng.jiji.app.pages.profile_new.profile_stats;

/**
 * The days (indexes into the chart's points, both included) while a paid package was active.
 */
class PackagePeriod {

    final String type;
    final int from;
    final int to;

    PackagePeriod(String type, int from, int to) {
        this.type = type;
        this.from = from;
        this.to = to;
    }
}
