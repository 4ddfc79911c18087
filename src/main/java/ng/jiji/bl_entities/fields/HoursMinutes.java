package ng.jiji.bl_entities.fields;

/**
 * A time of day; -1 in either part means it is not set.
 */
public class HoursMinutes {

    public int hours;
    public int minutes;

    public HoursMinutes() {
        this(-1, -1);
    }

    public HoursMinutes(int hours, int minutes) {
        this.hours = hours;
        this.minutes = minutes;
    }

    public boolean isUndefined() {
        return hours < 0 || minutes < 0;
    }
}
