package ng.jiji.app.pages.lists.dynamic_ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ng.jiji.networking.http.HttpMethod;

/**
 * A dynamic list's source is read from the JSON that pages and pushes carry, written back the
 * same way, and gives the link of each page.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicAdsRequestTest {

    @Test
    public void readsAndWritesTheCarriedJson() throws Exception {
        JSONObject json = new JSONObject()
                .put("link", "/api/v1/recommended.json")
                .put("method", "POST")
                .put("data", new JSONObject().put("advert_id", 5))
                .put("title", "Similar ads");

        DynamicAdsRequest request = new DynamicAdsRequest(json);

        assertEquals(HttpMethod.POST, request.getMethod());
        assertEquals(5, request.getParams().getInt("advert_id"));
        DynamicAdsRequest copy = new DynamicAdsRequest(request.toJSON());
        assertEquals("/api/v1/recommended.json", copy.getLink());
        assertEquals(HttpMethod.POST, copy.getMethod());
        assertEquals("Similar ads", copy.getTitle());
        assertFalse(copy.isPageTemplate());
    }

    @Test
    public void noJsonGivesNoLinkAndGet() {
        DynamicAdsRequest request = new DynamicAdsRequest((JSONObject) null);

        assertNull(request.getLink());
        assertEquals(HttpMethod.GET, request.getMethod());
    }

    @Test
    public void pageTemplatesAndPagedLinksGiveEachPage() {
        DynamicAdsRequest template = new DynamicAdsRequest("/api/v1/ads_listing/{page}?region_id=3",
                HttpMethod.GET, null, null, 0, false);
        assertTrue(template.isPageTemplate());
        assertEquals("/api/v1/ads_listing/2?region_id=3", template.getLinkForPage(2));

        DynamicAdsRequest paged = new DynamicAdsRequest("/api/v1/get-discount-ads",
                HttpMethod.GET, null, null, 20, true);
        assertTrue(paged.isPageTemplate());
        assertEquals("/api/v1/get-discount-ads?page=3&size=20", paged.getLinkForPage(3));
    }

    @Test
    public void aParentRegionReplacesTheRegionOfEachPageAndIsCarried() throws Exception {
        DynamicAdsRequest request = new DynamicAdsRequest(new JSONObject()
                .put("link", "/api/v1/ads_listing/{page}?region_id=3&sort=new")
                .put("region_id", 3)
                .put("allow_parent_region", true)
                .put("style", "discount_landing"));

        request.setRegionId(1);

        assertEquals("/api/v1/ads_listing/2?sort=new&region_id=1", request.getLinkForPage(2));
        DynamicAdsRequest copy = new DynamicAdsRequest(request.toJSON());
        assertEquals(1, copy.getRegionId());
        assertTrue(copy.isAllowParentRegion());
        assertEquals("discount_landing", copy.getStyle());
    }
}
