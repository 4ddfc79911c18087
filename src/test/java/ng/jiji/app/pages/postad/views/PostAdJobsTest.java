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
import ng.jiji.app.pages.gallery.CustomPhotoGalleryActivity;
import android.view.View;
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
    public void existingAdOpenedForEditingShowsItsValuesAndKeepsItsPhotos() {
        com.google.gson.JsonObject ad = StoreView.advertsOf(server, "ada@example.com").get(0);
        int adId = ad.get("id").getAsInt();
        View form = SellerSession.open(activity, RequestBuilder.makeEditAd(adId)).getView();
        assertEquals(1, count(form, R.id.post_thumb_image));
        assertTrue(screen().toString(), screen().contains("Toyota Camry 2012"));
        assertTrue(screen().toString(), screen().contains("Clean car, first body, buy and drive."));
        assertTrue(screen().toString(), screen().toString().contains("4500000") || screen().toString().contains("4,500,000"));
        assertTrue(screen().toString(), screen().contains("Toyota"));

        form.findViewById(R.id.postAd).performClick();
        AppStart.idle(3000);
        assertTrue(server.received.toString(), server.received.contains("POST /api/v1/advert/" + adId));
        assertEquals(ad.toString(), 1, ad.getAsJsonArray("images").size());
    }

    private static int count(View v, int id) {
        int n = v.getId() == id && v.isShown() ? 1 : 0;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            n += count(((android.view.ViewGroup) v).getChildAt(i), id);
        }
        return n;
    }

    /** The device's media store as the gallery reads it: the given photos, newest first. */
    public static class Photos extends android.content.ContentProvider {
        static final java.util.List<String> PATHS = new java.util.ArrayList<>();

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] columns, String selection, String[] args, String order) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(columns);
            for (int i = PATHS.size() - 1; i >= 0; i--) {
                c.addRow(columns.length == 2 ? new Object[]{i + 1, PATHS.get(i)} : new Object[columns.length]);
            }
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void photosPickedInTheGalleryAreUploadedToTheForm() throws Exception {
        Photos.PATHS.clear();
        Photos.PATHS.add(png(android.graphics.Color.GREEN));
        Photos.PATHS.add(png(android.graphics.Color.YELLOW));
        Photos.PATHS.add(png(android.graphics.Color.BLACK));
        Robolectric.buildContentProvider(Photos.class).create("media");
        Shadows.shadowOf(activity.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StoreView.setDraft(server, "ada@example.com", "{\"category_id\":11,\"region_id\":101,\"title\":\"Nissan Almera 2010\"}");
        PostAdPage page = (PostAdPage) SellerSession.open(activity, RequestBuilder.makePostAdNew());
        page.getView().findViewById(R.id.post_ad_new_image).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CustomPhotoGalleryActivity.class.getName(), pick.intent.getComponent().getClassName());

        CustomPhotoGalleryActivity gallery = Robolectric.buildActivity(CustomPhotoGalleryActivity.class, pick.intent).setup().visible().get();
        android.widget.GridView grid = gallery.findViewById(R.id.grdImages);
        AppStart.idle(200);
        assertEquals(5, grid.getAdapter().getCount());
        grid.getChildAt(2).performClick();
        grid.getChildAt(3).performClick();
        gallery.findViewById(R.id.btnSelect).performClick();
        Shadows.shadowOf(activity).receiveResult(pick.intent,
                Shadows.shadowOf(gallery).getResultCode(), Shadows.shadowOf(gallery).getResultIntent());
        AppStart.idle(3000);

        assertEquals(2, java.util.Collections.frequency(server.received, "POST /api/v1/advert/image"));
        assertEquals(2, count(page.getView(), R.id.post_thumb_image));
    }

    @Test
    public void cvCreatedForAJobIsPostedAndSentToTheJob() throws Exception {
        long job = StoreView.addAdvert(server, "tunde@example.com", "{\"category_id\":42,\"region_id\":301,"
                + "\"title\":\"Sales manager wanted\",\"description\":\"Lead our sales team.\",\"price\":\"150000\"}");
        org.json.JSONObject jobAd = new org.json.JSONObject().put("id", job).put("category_id", 42).put("title", "Sales manager wanted");
        PostCVPage page = (PostCVPage) SellerSession.open(activity, RequestBuilder.makeCreateCV(jobAd));
        assertTrue(screen().toString(), screen().containsAll(java.util.Arrays.asList("Sales CVs", "Sales manager", "Create CV & Apply")));

        android.widget.LinearLayout form = page.getView().findViewById(R.id.form_fields);
        ((android.widget.EditText) SellerSession.find(form.getChildAt(2), android.widget.EditText.class))
                .setText("Five years selling cars in Lagos.");
        while (Shadows.shadowOf(activity).getNextStartedActivityForResult() != null) {
            // the picks before this page's
        }
        form.getChildAt(1).findViewById(R.id.text).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ng.jiji.app.pages.pickers.region.RegionTreePickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        Shadows.shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("region", new Region(101, 1, "Ikeja", "ikeja")));
        AppStart.idle(300);
        page.getView().findViewById(R.id.postAd).performClick();
        AppStart.idle(3000);

        java.util.List<com.google.gson.JsonObject> ads = StoreView.advertsOf(server, "ada@example.com");
        com.google.gson.JsonObject cv = ads.get(ads.size() - 1);
        assertEquals(server.received + " " + screen(), "Sales manager", cv.get("title").getAsString());
        assertEquals(111, cv.get("category_id").getAsInt());
        assertEquals(101, cv.get("region_id").getAsInt());
        assertEquals("Five years selling cars in Lagos.", cv.get("description").getAsString());
        assertTrue(server.received.toString(), server.received.contains("POST /api/v1/user/apply_cv/" + job + ".json"));
    }
}
