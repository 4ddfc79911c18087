package ng.jiji.utils.dates;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers. Display texts use English (Locale.US) and the device's time zone.
 *
 * The API sends dates as "yyyy-MM-dd HH:mm:ss", ISO 8601 ("yyyy-MM-dd'T'HH:mm:ss", optionally
 * with milliseconds and a zone such as "Z" or "+01:00") or plain "yyyy-MM-dd"; a date without a
 * zone is in UTC. Numbers are Unix times in seconds.
 */
public class DateUtils {

    /** Notifications may make sounds from 08:00 to 21:59, local time. */
    private static final int DAY_START_HOUR = 8;
    private static final int DAY_END_HOUR = 22;

    private static final String[] API_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ssXXX",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd",
    };

    /** The format of ChatMessageItem's seen date, which chatTime reads back. */
    private static final String CHAT_FORMAT = "HH:mm 'on' MMM dd, yyyy";

    /** The current Unix time in seconds. */
    public static long timeStampSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    public static boolean isDayTime() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= DAY_START_HOUR && hour < DAY_END_HOUR;
    }

    /** Today as "yyyyMMdd", e.g. "20240131". */
    public static String yyyymmdd() {
        return yyyymmdd(System.currentTimeMillis());
    }

    /** The day of the time (ms) as "yyyyMMdd", e.g. "20240131". */
    public static String yyyymmdd(long timeMillis) {
        return format(timeMillis, "yyyyMMdd");
    }

    /** The calendar's day as the number yyyyMMdd, e.g. 20240131, so later days give larger numbers. */
    public static int todayInt(Calendar calendar) {
        return calendar.get(Calendar.YEAR) * 10000
                + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /** The time (ms) in the pattern, e.g. format(t, "hh:mm aaa") gives "09:30 AM". */
    public static String format(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(timeMillis));
    }

    /**
     * Reformats a date text from one pattern to another, e.g. ("Mar 05 2024", "MMM dd yyyy",
     * "yyyy-MM-dd") gives "2024-03-05". Text that does not match fromPattern is returned as is.
     */
    public static String dateReformat(String date, String fromPattern, String toPattern) {
        if (date == null) return null;
        try {
            Date parsed = new SimpleDateFormat(fromPattern, Locale.US).parse(date);
            return new SimpleDateFormat(toPattern, Locale.US).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * The time (ms) of an API date, or of a Unix time in seconds given as text; 0 for null, empty
     * or unreadable text.
     */
    public static long conversationDate(String date) {
        Date parsed = parseApiDate(date);
        return parsed == null ? 0 : parsed.getTime();
    }

    /** The time (ms) of a chat seen-date text ("14:05 on Mar 05, 2024"); 0 when unreadable. */
    public static long chatTime(String date) {
        if (date == null) return 0;
        try {
            return new SimpleDateFormat(CHAT_FORMAT, Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            return conversationDate(date);
        }
    }

    /**
     * An API date as a short text (see niceDayOrTime). Text that is not an API date, such as an
     * already readable "Mar 5" or "yesterday", is returned as is.
     */
    public static String formatDate(String date) {
        Date parsed = parseApiDate(date);
        return parsed == null ? date : niceDayOrTime(parsed.getTime());
    }

    /**
     * A date given as "HH:mm MMM dd, yyyy" (e.g. "14:05 Mar 05, 2024") or as an API date, as a
     * Calendar; null when it is neither.
     */
    public static Calendar hhmmMMMddyyyy(String date) {
        Date parsed = null;
        try {
            parsed = new SimpleDateFormat("HH:mm MMM dd, yyyy", Locale.US).parse(date);
        } catch (Exception e) {
            parsed = parseApiDate(date);
        }
        if (parsed == null) {
            return null;
        }
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(parsed);
        return calendar;
    }

    /** A chart day "yyyy-MM-dd" as "MMM d", e.g. "2024-03-05" gives "Mar 5"; other text as is. */
    public static String compactChartDate(String date) {
        return dateReformat(date, "yyyy-MM-dd", "MMM d");
    }

    /**
     * A short text for the time (ms): the time "HH:mm" for today, "yesterday", "MMM d" for an
     * earlier day of this year, "MMM d, yyyy" before that.
     */
    public static String niceDayOrTime(long timeMillis) {
        int days = daysBefore(timeMillis);
        if (days == 0) return format(timeMillis, "HH:mm");
        return niceDay(timeMillis, days);
    }

    /**
     * A short text for the day of the time (ms): "today", "yesterday", "MMM d" for an earlier day of
     * this year, "MMM d, yyyy" before that.
     */
    public static String niceTimeOrDay(long timeMillis) {
        int days = daysBefore(timeMillis);
        if (days == 0) return "today";
        return niceDay(timeMillis, days);
    }

    private static String niceDay(long timeMillis, int days) {
        if (days == 1) return "yesterday";
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeMillis);
        boolean thisYear = then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        return format(timeMillis, thisYear ? "MMM d" : "MMM d, yyyy");
    }

    /** Calendar days from the time's day to today: 0 today, 1 yesterday, negative in the future. */
    static int daysBefore(long timeMillis) {
        Calendar then = startOfDay(timeMillis);
        Calendar today = startOfDay(System.currentTimeMillis());
        // Rounding absorbs the daylight-saving hour.
        return (int) Math.round((today.getTimeInMillis() - then.getTimeInMillis()) / 86400000.0);
    }

    private static Calendar startOfDay(long timeMillis) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /** An API date (see the class comment), or null for null, empty or unreadable text. */
    static Date parseApiDate(String date) {
        if (date == null) return null;
        String text = date.trim();
        if (text.isEmpty()) return null;
        if (text.matches("\\d+")) {
            try {
                return new Date(Long.parseLong(text) * 1000L);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        for (String pattern : API_FORMATS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setLenient(false);
            java.text.ParsePosition position = new java.text.ParsePosition(0);
            Date parsed = format.parse(text, position);
            if (parsed != null && position.getIndex() == text.length()) return parsed;
        }
        return null;
    }
}
