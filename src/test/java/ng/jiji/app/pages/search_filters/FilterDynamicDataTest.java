package ng.jiji.app.pages.search_filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * The filters-data answer gives the match count and, per numeric filter, the range of values
 * among the matching adverts.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterDynamicDataTest {

    @Test
    public void parsesCountAndRangesPerFilter() throws Exception {
        FilterDynamicData data = new FilterDynamicData.Parser().parse(
                "{\"found\": 7, \"filters\": {\"price\": {\"min\": 1500, \"max\": 90000},"
                        + " \"mileage\": {\"max\": 120}}}",
                Collections.emptyList());

        assertEquals(7, data.getTotalFound());
        assertEquals(2, data.getFiltersData().size());
        assertEquals(1500, data.getFiltersData().get("price").getMin());
        assertEquals(90000, data.getFiltersData().get("price").getMax());
        // a missing bound reads as 0
        assertEquals(0, data.getFiltersData().get("mileage").getMin());
        assertEquals(120, data.getFiltersData().get("mileage").getMax());
    }

    @Test
    public void missingCountIsZero() throws Exception {
        FilterDynamicData data = new FilterDynamicData.Parser().parse("{\"filters\": {}}", Collections.emptyList());

        assertEquals(0, data.getTotalFound());
        assertTrue(data.getFiltersData().isEmpty());
    }

    @Test
    public void aCategoryWithoutRangesKeepsItsCount() throws Exception {
        FilterDynamicData data = new FilterDynamicData.Parser().parse("{\"found\": 4}", Collections.emptyList());

        assertEquals(4, data.getTotalFound());
        assertTrue(data.getFiltersData().isEmpty());
    }
}
