package ng.jiji.monetize;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A pool loads an ad only while it is in use and holds none (or when forced).
 */
@RunWith(RobolectricTestRunner.class)
public class BaseAdPoolTest {

    private static class CountingPool extends BaseAdPool {
        int downloads;
        boolean ready;

        CountingPool(JSONObject config) {
            super(RuntimeEnvironment.getApplication(), config);
        }

        @Override protected void download() { downloads++; }
        @Override protected boolean isAdReady() { return ready; }
        @Override public View cellWithAd(View convertView, ViewGroup parent, LayoutInflater inflater) { return convertView; }
    }

    @Test
    public void downloadsOnlyWhileInUseAndEmptyOrForced() {
        CountingPool pool = new CountingPool(new JSONObject());

        pool.prepareNextAd(false);
        assertEquals(1, pool.downloads);

        pool.ready = true;
        pool.prepareNextAd(false);
        assertEquals(1, pool.downloads);
        pool.prepareNextAd(true);
        assertEquals(2, pool.downloads);

        pool.setIsFinishing(true);
        pool.prepareNextAd(true);
        assertEquals(2, pool.downloads);
    }
}
