package ng.jiji.app.pages.profile_new.profile_stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileStatsTest {

    @Test
    public void readsTotalsAndChartsTheDaysWithPackagePeriods() throws Exception {
        ProfileStats stats = new ProfileStats.Parser().parse("{\"stats\":{\"views\":12,\"phone_views\":3,"
                + "\"favorites\":2,\"messages\":1},\"days\":[{\"date\":\"d1\",\"views\":2},"
                + "{\"date\":\"d2\",\"views\":6},{\"date\":\"d3\",\"views\":4}],"
                + "\"packages\":[{\"type\":\"top\",\"from\":1,\"to\":2}]}", null);

        assertEquals(12, stats.views);
        assertEquals(3, stats.phoneViews);
        ChartFunction chart = stats.chart();
        assertEquals(3, chart.getPoints().size());
        assertEquals(6f, chart.getPoints().get(1).value, 0f);
        assertEquals(3, chart.getBezierControlPoints()[0].p1y.length);
        PackagePeriod period = chart.getPackagePeriods().get(0);
        assertEquals("top", period.type);
        assertEquals(1, period.from);
        assertEquals(2, period.to);
    }

    @Test
    public void readsTotalsAtTheTopAndDrawsNoChartForOneDay() throws Exception {
        ProfileStats stats = new ProfileStats(new JSONObject("{\"views\":5,\"messages\":2,"
                + "\"days\":[{\"date\":\"d1\",\"views\":5}]}"));

        assertEquals(5, stats.views);
        assertEquals(2, stats.messages);
        assertNull(stats.chart());
    }
}
