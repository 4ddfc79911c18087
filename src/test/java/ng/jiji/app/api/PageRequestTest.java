package ng.jiji.app.api;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A page request saved as JSON (as the router keeps the current page) restores with its slots,
 * its list state and, for a custom request, its own arguments.
 */
@RunWith(RobolectricTestRunner.class)
public class PageRequestTest {

    @Test
    public void savedCustomRequestRestoresItsSlotsStateAndArgs() throws Exception {
        CustomPageRequest request = new CustomPageRequest(42, new JSONObject().put("referral", "push").put("position", "3"));
        request.setId(7);
        request.setExtra("processed");
        request.setParams(new JSONObject().put("new_count", 2));
        List<JSONObject> data = new ArrayList<>();
        data.add(new JSONObject().put("id", 1));
        data.add(new JSONObject().put("id", 2));
        request.setData(data);
        request.setCanFetchMore(false);
        request.setSelectedItemIndex(5);
        request.setExtraData(new Object());

        JSONObject saved = new JSONObject(request.asJSON().toString());
        assertTrue(CustomPageRequest.isCustomRequestData(saved));
        assertFalse(CustomPageRequest.isCustomRequestData(new PageRequest(42).asJSON()));

        CustomPageRequest restored = new CustomPageRequest(saved);
        assertEquals(42, restored.layout);
        assertEquals(42, restored.layout_2);
        assertEquals(7, restored.getId());
        assertEquals("processed", restored.getExtra());
        assertNull(restored.getUserExtra());
        assertEquals(2, restored.getParams().getInt("new_count"));
        assertEquals(2, restored.getData().size());
        assertEquals(2, restored.getData().get(1).getInt("id"));
        assertFalse(restored.canFetchMore());
        assertEquals(5, restored.getSelectedItemIndex());
        assertEquals(-1, restored.getPageAdapterPosition());
        assertTrue(restored.shouldDownload());
        assertNull(restored.getExtraData());
        assertEquals("push", restored.getArgs().getString("referral"));
    }

    @Test
    public void dataExpiresWithAgeUntilMarkedFresh() {
        PageRequest request = new PageRequest(1, true);
        request.setCreationTime(System.currentTimeMillis() - 60_000);
        assertTrue(request.isDataExpired(30_000));
        assertFalse(request.isDataExpired(120_000));

        request.setDataExpired(true);
        assertTrue(request.isDataExpired(120_000));
        request.setDataExpired(false);
        assertFalse(request.isDataExpired(30_000));
        assertFalse(request.shouldDownload());
    }
}
