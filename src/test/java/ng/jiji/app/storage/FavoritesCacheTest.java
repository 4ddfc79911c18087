package ng.jiji.app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoritesCacheTest {

    private static JSONObject ad(long id, String title) throws Exception {
        return new JSONObject().put("id", id).put("title", title);
    }

    @Test
    public void keepsFavoritesInOrderUntilRemoved() throws Exception {
        FavoritesCache cache = new FavoritesCache(ApplicationProvider.getApplicationContext());
        cache.addAll(Arrays.asList(ad(5, "car"), ad(3, "phone")));
        cache.add(ad(9, "flat"));

        assertTrue(cache.contains(3));
        List<JSONObject> all = new FavoritesCache(ApplicationProvider.getApplicationContext()).getAll();
        assertEquals(3, all.size());
        assertEquals("car", all.get(0).getString("title"));
        assertEquals("flat", all.get(2).getString("title"));

        cache.remove(3);
        assertFalse(cache.contains(3));
        assertEquals(2, cache.getAll().size());

        cache.clear();
        assertTrue(cache.getAll().isEmpty());
    }

    @Test
    public void replacesAnAdvertOfTheSameIdAndSkipsAdvertsWithoutId() throws Exception {
        FavoritesCache cache = new FavoritesCache(ApplicationProvider.getApplicationContext());
        cache.add(ad(7, "old"));
        cache.addAll(Arrays.asList(ad(7, "new"), new JSONObject().put("title", "no id")));

        List<JSONObject> all = cache.getAll();
        assertEquals(1, all.size());
        assertEquals("new", all.get(0).getString("title"));
    }
}
