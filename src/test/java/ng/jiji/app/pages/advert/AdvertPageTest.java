package ng.jiji.app.pages.advert;

import static ng.jiji.app.pages.advert.AdvertArea.CAMRY;
import static ng.jiji.app.pages.advert.AdvertArea.IPHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;

import apiserver.ApiServer;
import apiserver.TestData;
import ng.jiji.app.AppStart;
import ng.jiji.app.JijiActivity;
import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.managers.adcontacts.AdItemListInfo;
import ng.jiji.app.managers.adcontacts.AdItemReferral;
import ng.jiji.app.pages.advert.views.MyAdvertPage;
import ng.jiji.app.pages.advert.views.SellerAdvertPage;
import ng.jiji.app.pages.profile_new.ProfileArea;
import ng.jiji.app.windows.image.ImagePreviewActivity;

/** The advert page of another seller's advert: details, gallery and contact buttons. */
@RunWith(RobolectricTestRunner.class)
public class AdvertPageTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.backend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void openAdvert(JijiActivity activity, int id) {
        AdvertArea.open(activity, RequestBuilder.makeAdvert(id, new AdItemListInfo(AdItemReferral.ADS_LIST, 0)));
    }

    @Test
    public void advertShowsTitlePriceAndAttributes() {
        JijiActivity activity = AppStart.launch(null);
        openAdvert(activity, CAMRY);
        assertTrue(AppStart.currentPage(activity) instanceof SellerAdvertPage);
        String texts = AdvertArea.texts(AdvertArea.tall(activity));
        assertTrue(texts, texts.contains("Toyota Camry 2012"));
        assertTrue(texts, texts.contains("4,500,000"));
        assertTrue(texts, texts.contains("Clean car, first body, buy and drive."));
        assertTrue(texts, texts.contains("Toyota"));
        assertTrue(texts, texts.contains("2012"));
    }

    @Test
    public void aPriceHistoryOfOnePointShowsNoDialogWhenOpenedAgain() {
        TestData.priceHistoryWithoutChanges(server, IPHONE);
        JijiActivity activity = AppStart.launch(null);
        openAdvert(activity, IPHONE);
        AdvertArea.click(activity, R.id.price_history);
        AdvertArea.click(activity, R.id.price_history);
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue(!dialog.isShowing() || dialog.findViewById(R.id.make_offer) == null);
        }
    }

    @Test
    public void galleryPagesThroughTheAdvertsImages() {
        TestData.addImage(server, CAMRY, Color.YELLOW);
        JijiActivity activity = AppStart.launch(null);
        openAdvert(activity, CAMRY);
        AdvertArea.click(activity, R.id.imageView);
        Intent preview = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull("tapping the photo opened nothing", preview);
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());

        Activity gallery = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
        gallery.findViewById(R.id.menu_preview_next).performClick();
        AppStart.idle(300);
        assertEquals("Image 2 of 2", ((TextView) gallery.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void chatButtonOpensTheAdvertChat() {
        JijiActivity activity = AdvertArea.signedIn("ada@example.com", "secret1");
        openAdvert(activity, IPHONE);
        AdvertArea.click(activity, R.id.advert_msg);
        AppStart.idle(1000);
        assertEquals(R.layout.fragment_user_advert_chat, activity.getRouter().currentRequest().layout);
    }

    @Test
    public void callButtonShowsThePhoneThenHandsADialIntentToTheSystem() {
        JijiActivity activity = AdvertArea.signedIn("ada@example.com", "secret1");
        openAdvert(activity, IPHONE);
        AdvertArea.click(activity, R.id.advert_call);
        String texts = AdvertArea.texts(AdvertArea.tall(activity));
        assertTrue(texts, texts.contains("08039876543"));
        // A dialer installed on the device, as the system has one.
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.Dialer");
        IntentFilter dials = new IntentFilter(Intent.ACTION_DIAL);
        dials.addCategory(Intent.CATEGORY_DEFAULT);
        dials.addDataScheme("tel");
        Shadows.shadowOf(activity.getPackageManager()).addActivityIfNotPresent(dialer);
        Shadows.shadowOf(activity.getPackageManager()).addIntentFilterForActivity(dialer, dials);
        AdvertArea.click(activity, R.id.advert_call);
        Intent dial = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull("no dial intent", dial);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:08039876543", dial.getDataString());
    }

    @Test
    public void ownAdvertOpensAsMyAdvertPage() throws Exception {
        JijiActivity activity = AdvertArea.signedIn("ada@example.com", "secret1");
        PageRequest request = RequestBuilder.makeAdvert(CAMRY, new AdItemListInfo(AdItemReferral.ADS_LIST, 0));
        request.setParams(new JSONObject().put("unchanged", "Your advert has not changed."));
        AdvertArea.open(activity, request);
        assertTrue(String.valueOf(AppStart.currentPage(activity)), AppStart.currentPage(activity) instanceof MyAdvertPage);
        String texts = AdvertArea.texts(AdvertArea.tall(activity));
        assertTrue(texts, texts.contains("Toyota Camry 2012"));
        // the hint's markup is read as text: a line break and the edit prompt
        assertTrue(texts, texts.contains("Your advert has not changed.\nClick here to edit"));
    }

    @Test
    public void favouriteTappedIsStoredByTheBackend() {
        JijiActivity activity = AdvertArea.signedIn("ada@example.com", "secret1");
        openAdvert(activity, IPHONE);
        AdvertArea.click(activity, R.id.toggle_fav);
        assertTrue(TestData.favorites(server, AdvertArea.ADA).contains((long) IPHONE));
    }

    @Test
    public void advertFollowersPageListsWhoSavedTheAdvert() throws Exception {
        ProfileArea.asUser(server, "tunde@example.com", "secret2", "POST", "/api/v1/favorites.json", "{\"advert_id\":" + CAMRY + "}");
        JijiActivity activity = AdvertArea.signedIn("ada@example.com", "secret1");
        // The owner's notification that the advert was saved opens its followers.
        AdvertArea.open(activity, RequestBuilder.makeUserJijiNotifications());
        AdvertArea.clickText(AdvertArea.tall(activity), "Tunde Bello liked Toyota Camry 2012");
        assertTrue(String.valueOf(AppStart.currentPage(activity)),
                AppStart.currentPage(activity) instanceof ng.jiji.app.pages.profile.ad_followers.AdvertFollowersPage);
        String texts = AdvertArea.texts(AdvertArea.tall(activity));
        assertTrue(texts, texts.contains("Tunde Bello"));
    }
}
