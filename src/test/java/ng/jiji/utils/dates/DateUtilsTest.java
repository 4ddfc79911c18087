package ng.jiji.utils.dates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import ng.jiji.bl_entities.chat.ChatMessageItem;
import ng.jiji.bl_entities.chat.ChatMessageStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    private TimeZone deviceZone;

    @Before
    public void setUp() {
        deviceZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Africa/Lagos"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void apiDatesInEveryFormTheApiSends() {
        // A date without a zone is UTC.
        assertEquals(1709632800000L, DateUtils.conversationDate("2024-03-05 10:00:00"));
        assertEquals(1709632800000L, DateUtils.conversationDate("2024-03-05T10:00:00Z"));
        assertEquals(1709632800000L, DateUtils.conversationDate("2024-03-05T11:00:00.000+01:00"));
        assertEquals(1709596800000L, DateUtils.conversationDate("2024-03-05"));
        // Numbers are Unix seconds.
        assertEquals(1709632800000L, DateUtils.conversationDate("1709632800"));
        assertEquals(0L, DateUtils.conversationDate(""));
        assertEquals(0L, DateUtils.conversationDate("yesterday"));
        assertEquals(0L, DateUtils.conversationDate(null));
    }

    @Test
    public void readableTextsAreKeptAndReformattingFallsBackToTheInput() {
        assertEquals("yesterday", DateUtils.formatDate("yesterday"));
        assertEquals("Mar 5", DateUtils.compactChartDate("2024-03-05"));
        assertEquals("2024-03-05", DateUtils.dateReformat("Mar 05 2024", "MMM dd yyyy", "yyyy-MM-dd"));
        assertEquals("soon", DateUtils.dateReformat("soon", "MMM dd yyyy", "yyyy-MM-dd"));
        assertEquals("11:00 Mar 05, 2024", DateUtils.format(
                DateUtils.hhmmMMMddyyyy("2024-03-05 10:00:00").getTimeInMillis(), "HH:mm MMM dd, yyyy"));
        assertNull(DateUtils.hhmmMMMddyyyy("soon"));
    }

    @Test
    public void niceTextsDependOnTheDay() {
        Calendar today = new GregorianCalendar();
        today.set(Calendar.HOUR_OF_DAY, 9);
        today.set(Calendar.MINUTE, 5);
        long now = today.getTimeInMillis();
        assertEquals("09:05", DateUtils.niceDayOrTime(now));
        assertEquals("today", DateUtils.niceTimeOrDay(now));
        assertEquals("yesterday", DateUtils.niceDayOrTime(now - 24 * 3600 * 1000L));

        Calendar old = new GregorianCalendar(2020, Calendar.JANUARY, 7, 12, 0);
        assertEquals("Jan 7, 2020", DateUtils.niceDayOrTime(old.getTimeInMillis()));
    }

    @Test
    public void chatMessageSeenDateReadsBackToItsMinute() {
        long time = new GregorianCalendar(2024, Calendar.MARCH, 5, 14, 7).getTimeInMillis();
        // sent an hour before it was seen
        ChatMessageItem message = new ChatMessageItem(1, 2, 3, 4, 0, "hi", null, time - 3600000, time,
                ChatMessageStatus.SEEN, null, null, null);
        assertEquals(time, message.getDateSeenTimestamp());
        assertEquals("14:07 on Mar 05, 2024", DateUtils.format(time, "HH:mm 'on' MMM dd, yyyy"));
    }

    @Test
    public void dayKeysGrowWithTheDate() {
        Calendar calendar = new GregorianCalendar(2024, Calendar.JANUARY, 31);
        int today = DateUtils.todayInt(calendar);
        assertEquals(20240131, today);
        calendar.add(Calendar.MONTH, -1);
        assertTrue(DateUtils.todayInt(calendar) < today);
        assertEquals("20240131", DateUtils.yyyymmdd(new GregorianCalendar(2024, Calendar.JANUARY, 31).getTimeInMillis()));
    }

    @Test
    public void formatterUsesTheCountryZone() throws Exception {
        DateFormatter formatter = new DateFormatter("Asia/Tokyo");
        DateFormat format = formatter.getLocalDateFormat("yyyy-MM-dd HH:mmX");
        assertEquals("2024-03-05 19:00+09", format.format(format.parse("2024-03-05 10:00Z")));
        assertEquals("Mar 5, 2020", formatter.formatConversationDateOrTime("2020-03-05 10:00:00"));
        assertEquals("not a date", formatter.formatConversationDateOrTime("not a date"));
    }
}
