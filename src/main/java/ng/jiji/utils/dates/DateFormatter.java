package ng.jiji.utils.dates;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats dates in a reference time zone (the country's), whatever the device's zone is.
 */
public class DateFormatter {

    private final TimeZone timeZone;

    /** timeZoneId such as "Africa/Lagos"; null or empty uses the device's zone. */
    public DateFormatter(String timeZoneId) {
        timeZone = timeZoneId == null || timeZoneId.isEmpty()
                ? TimeZone.getDefault()
                : TimeZone.getTimeZone(timeZoneId);
    }

    /** A format for the pattern (English names) in the reference zone. */
    public DateFormat getLocalDateFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(timeZone);
        return format;
    }

    /**
     * An API date as shown in the conversation list: "HH:mm" when it is today in the reference
     * zone, "MMM d" for another day of this year, "MMM d, yyyy" before that. Null for null; other
     * text that is not an API date is returned as is.
     */
    public String formatConversationDateOrTime(String apiDate) {
        Date date = DateUtils.parseApiDate(apiDate);
        if (date == null) return apiDate;
        Calendar then = Calendar.getInstance(timeZone);
        then.setTime(date);
        Calendar now = Calendar.getInstance(timeZone);
        String pattern;
        if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            pattern = "MMM d, yyyy";
        } else if (then.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MMM d";
        } else {
            pattern = "HH:mm";
        }
        return getLocalDateFormat(pattern).format(date);
    }
}
