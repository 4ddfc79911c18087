package ng.jiji.bl_entities.fields;

import java.util.Locale;

/**
 * A month (0-based, as in Calendar) of a year. -1 means not set, -2 means "till now".
 */
public class MonthYear {

    public int month;
    public int year;

    public MonthYear() {
        this(-1, -1);
    }

    public MonthYear(int month, int year) {
        this.month = month;
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public boolean isUndefined() {
        return month == -1 || year == -1;
    }

    /**
     * "03.2020" for March 2020, "till now", or "" when not set.
     */
    @Override
    public String toString() {
        if (month == -2 || year == -2) {
            return "till now";
        }
        if (isUndefined()) {
            return "";
        }
        return String.format(Locale.US, "%02d.%d", month + 1, year);
    }
}
