package ng.jiji.app.pages.profile_new.profile_stats;

/**
 * One point of the views chart: a day's label and its count.
 */
class DataPoint {

    final String label;
    final float value;

    DataPoint(String label, float value) {
        this.label = label;
        this.value = value;
    }
}
