package ng.jiji.app.pages.profile.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationItemTest {

    @Test
    public void parsesObjectsOnlyAndTakesTheLinkOrTheUrl() throws Exception {
        List<NotificationItem> items = NotificationItem.parse(new JSONArray("[{\"id\":4,\"title\":\"New follower\","
                + "\"link\":\"jiji://content/a\",\"is_read\":true},7,{\"id\":3,\"url\":\"jiji://content/b\"}]"));

        assertEquals(2, items.size());
        assertEquals(4, items.get(0).getId());
        assertEquals("jiji://content/a", items.get(0).getLink());
        assertTrue(items.get(0).isRead());
        assertEquals("jiji://content/b", items.get(1).getLink());
        assertFalse(items.get(1).isRead());
        assertTrue(NotificationItem.parse(null).isEmpty());
    }
}
