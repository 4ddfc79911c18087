package ng.jiji.views.fields.weekdays;

/**
 * Told of each day (0 = Monday .. 6 = Sunday) the user checks or unchecks.
 */
public interface IDaysOfWeekListener {

    void dayOfWeekChosen(int day, boolean checked);
}
