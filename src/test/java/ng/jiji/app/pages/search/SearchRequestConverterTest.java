package ng.jiji.app.pages.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import ng.jiji.app.api.PageRequest;
import ng.jiji.bl_entities.search.SearchRequest;

/** The rules a saved search and the filters rest on: how a search moves between its forms. */
@RunWith(RobolectricTestRunner.class)
public class SearchRequestConverterTest {

    private final SearchRequestConverter converter = new SearchRequestConverter();

    @Test
    public void savedSearchOpensAsThePageRequestOfTheSameSearch() throws Exception {
        JSONObject saved = new JSONObject("{\"id\": 7, \"params\": {\"query\": \"used\", \"category_id\": \"21\","
                + " \"price_max\": \"300000\", \"brand\": [\"1\", \"2\"]}}");
        SearchRequest search = converter.fromJSON(saved);
        assertEquals(7, search.getSubscriptionId());

        PageRequest page = converter.toPageRequest(search);
        SearchRequest opened = converter.parsePageRequest(page);
        assertEquals("used", opened.getText());
        assertEquals(21, opened.getCategoryId());
        assertEquals(300000, opened.getPriceMax());
        assertEquals("1,2", converter.toFilterParams(opened).get("brand"));
        // The saved search's own id is no search parameter.
        assertFalse(converter.toFilterParams(opened).containsKey("subscription_id"));
        assertFalse(converter.toSubscriptionRequest(search).getJSONObject("params").has("subscription_id"));
    }

    @Test
    public void clearingAFilterReportsWhetherAnyWasSet() {
        SearchRequest search = new SearchRequest();
        search.setPriceMin(5);
        search.setPriceMax(10);
        converter.applyFilter(search, "brand", "1");
        assertTrue(converter.removeFilterValues(search, new HashSet<>(Arrays.asList("price_range", "brand"))));
        assertEquals(0, search.getPriceMin());
        assertEquals(0, search.getPriceMax());
        assertNull(converter.toFilterParams(search).get("brand"));
        assertFalse(converter.removeFilterValues(search, new HashSet<>(Arrays.asList("price_range", "brand"))));

        // An empty value clears a plain parameter too.
        converter.applyFilter(search, "query", "phone");
        converter.applyFilter(search, "query", "");
        assertNull(search.getText());
    }
}
