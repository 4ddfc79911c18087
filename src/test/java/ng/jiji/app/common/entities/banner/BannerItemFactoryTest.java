package ng.jiji.app.common.entities.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.list_item.IListItem;
import ng.jiji.monetize.BaseAdPool;

/**
 * Banners of an ad pool are placed among the ads of a list at the positions its config gives.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerItemFactoryTest {

    private static BaseAdPool pool(String config) throws Exception {
        return new BaseAdPool(RuntimeEnvironment.getApplication(), new JSONObject(config)) {
            @Override protected void download() { }
            @Override protected boolean isAdReady() { return false; }
            @Override public View cellWithAd(View convertView, ViewGroup parent, LayoutInflater inflater) { return null; }
        };
    }

    private static List<IListItem> ads(int count) {
        List<IListItem> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            items.add(new AdItem(i + 1));
        }
        return items;
    }

    @Test
    public void bannersGoBeforeTheAdAtThePositionAndEveryStepAfter() throws Exception {
        List<IListItem> items = ads(10);
        items.add(0, new BannerItem("header")); // not an ad: doesn't move the positions

        new BannerItemFactory(AdItem.class).mixInBanners(pool("{source: 'admob_list', position: 2, step: 4}"), items, 0);

        assertEquals(13, items.size());
        assertTrue(items.get(3) instanceof BannerItem);
        assertEquals("admob_list", ((BannerItem) items.get(3)).getSource());
        assertTrue(items.get(8) instanceof BannerItem);
        assertEquals(3L, ((AdItem) items.get(4)).getId());
    }

    @Test
    public void aPoolWithoutStepPlacesOneBannerAndSkipsAListThatStartsPastIt() throws Exception {
        List<IListItem> items = ads(10);
        BannerItemFactory factory = new BannerItemFactory(AdItem.class);

        factory.mixInBanners(pool("{source: 'fb', position: 1}"), items, 0);
        assertEquals(11, items.size());
        assertTrue(items.get(1) instanceof BannerItem);

        List<IListItem> nextPage = ads(5);
        factory.mixInBanners(pool("{source: 'fb', position: 1}"), nextPage, 10);
        assertEquals(5, nextPage.size());
    }

    @Test
    public void theBannerTypeFollowsTheSourcePrefix() {
        assertEquals(BannerItem.TYPE_ADMOB_WEB, new BannerItem("admob_web_2").bannerType());
        assertEquals(BannerItem.TYPE_ADMOB, new BannerItem("admob").bannerType());
        assertEquals(BannerItem.TYPE_FB, new BannerItem("fb_native").bannerType());
        assertEquals(BannerItem.TYPE_CUSTOM, new BannerItem("house").bannerType());
    }
}
