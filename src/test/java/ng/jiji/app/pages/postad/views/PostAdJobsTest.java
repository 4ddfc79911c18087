package ng.jiji.app.pages.postad.views;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import java.util.Collections;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import ng.jiji.app.R;
import ng.jiji.app.net.ApiPrefs;
import ng.jiji.app.windows.image.ImageEditActivity;
import ng.jiji.bl_entities.ad.image.AdImageInfo;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import apiserver.StoreView;
import ng.jiji.app.AppStart;
import ng.jiji.app.JijiActivity;
import ng.jiji.app.SellerSession;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.categories.entities.Category;
import ng.jiji.regions.entities.Region;

@RunWith(RobolectricTestRunner.class)
public class PostAdJobsTest {

    private ApiServer server;
    private JijiActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppStart.backend();
        activity = SellerSession.signedIn("ada@example.com", "secret1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void imageRotatedInTheEditorComesBackRotated() throws Exception {
        long img = StoreView.addImage(server, 40, 20);
        String url = "http://" + ApiPrefs.DEBUG_HOST + "/images/" + img + ".png";
        Intent intent = ImageEditActivity.createIntent(activity,
                Collections.singletonList(new AdImageInfo(img, url, 40, 20, true)), 0);
        ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        AppStart.idle(500);
        editor.findViewById(R.id.rotate).performClick();
        editor.findViewById(R.id.rotate_right).performClick();
        editor.findViewById(R.id.rotate).performClick();
        AppStart.idle(2000);
        assertArrayEquals(new int[]{20, 40}, StoreView.imageSize(server, img));
        editor.findViewById(R.id.back).performClick();
        Intent result = Shadows.shadowOf(editor).getResultIntent();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(editor).getResultCode());
        assertTrue(result.getStringExtra("images"), result.getStringExtra("images").contains("\"id\":" + img));
    }

    private java.util.List<String> screen() {
        return SellerSession.shownTexts(activity.getWindow().getDecorView());
    }

    private static String png(int color) throws Exception {
        java.io.File f = java.io.File.createTempFile("photo", ".png");
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(30, 20, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    @Test
    public void postedAdReachesTheBackendAndShowsInMyAds() throws Exception {
        StoreView.setDraft(server, "ada@example.com", "{\"category_id\":11,\"region_id\":101,"
                + "\"title\":\"Nissan Almera 2010\",\"description\":\"Good engine, cold AC.\",\"price\":\"2100000\",\"make\":2}");
        PostAdPage page = (PostAdPage) SellerSession.open(activity, RequestBuilder.makePostAdNew());
        page.onPhotoReadyToUpload(png(android.graphics.Color.RED));
        page.onPhotoReadyToUpload(png(android.graphics.Color.BLUE));
        AppStart.idle(3000);
        page.getView().findViewById(R.id.postAd).performClick();
        AppStart.idle(3000);
        java.util.List<com.google.gson.JsonObject> ads = StoreView.advertsOf(server, "ada@example.com");
        com.google.gson.JsonObject ad = ads.get(ads.size() - 1);
        assertEquals(server.received + " " + screen(), "Nissan Almera 2010", ad.get("title").getAsString());
        assertEquals("2100000", ad.get("price").getAsString());
        assertEquals(101, ad.get("region_id").getAsInt());
        assertEquals(2, java.util.Collections.frequency(server.received, "POST /api/v1/advert/image"));
        assertEquals("Honda", ad.getAsJsonObject("attrs").get("make").getAsString());
        assertEquals(ad.toString(), 2, ad.getAsJsonArray("images").size());
        for (com.google.gson.JsonElement img : ad.getAsJsonArray("images")) {
            assertArrayEquals(new int[]{30, 20}, StoreView.imageSize(server, img.getAsLong()));
        }

        SellerSession.open(activity, RequestBuilder.makeUserAds());
        assertTrue(screen().toString(), screen().contains("Nissan Almera 2010"));
    }

    @Test
    public void requiredFieldLeftEmptyStopsTheSubmitAndIsMarked() throws Exception {
        org.json.JSONObject params = new org.json.JSONObject()
                .put("category_id", 11).put("region_id", 101).put("description", "Good engine, cold AC.");
        PostAdPage page = (PostAdPage) SellerSession.open(activity, RequestBuilder.makePostAd(params));
        int before = StoreView.advertsOf(server, "ada@example.com").size();
        page.getView().findViewById(R.id.postAd).performClick();
        AppStart.idle(1500);
        assertTrue(screen().toString(), screen().contains("This field is required"));
        assertEquals(before, StoreView.advertsOf(server, "ada@example.com").size());
        assertFalse(server.received.toString(), server.received.contains("POST /api/v1/advert/new"));
    }

    @Test
    public void existingAdOpenedForEditingShowsItsValues() {
        int adId = StoreView.advertsOf(server, "ada@example.com").get(0).get("id").getAsInt();
        SellerSession.open(activity, RequestBuilder.makeEditAd(adId));
        assertTrue(screen().toString(), screen().contains("Toyota Camry 2012"));
        assertTrue(screen().toString(), screen().contains("Clean car, first body, buy and drive."));
        assertTrue(screen().toString(), screen().toString().contains("4500000") || screen().toString().contains("4,500,000"));
        assertTrue(screen().toString(), screen().contains("Toyota"));
    }
}
