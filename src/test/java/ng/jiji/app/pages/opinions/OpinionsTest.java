package ng.jiji.app.pages.opinions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import apiserver.ApiServer;
import ng.jiji.app.AppStart;
import ng.jiji.app.JijiActivity;
import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.managers.adcontacts.AdItemListInfo;
import ng.jiji.app.managers.adcontacts.AdItemReferral;
import ng.jiji.app.pages.advert.AdvertArea;
import ng.jiji.app.pages.opinions.create.CreateOpinionPage;
import ng.jiji.app.pages.report_abuse.ReportAbusePage;

@RunWith(RobolectricTestRunner.class)
public class OpinionsTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.backend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void opinionLeftIsListedUnderTheSeller() {
        JijiActivity activity = AdvertArea.signedIn("ada@example.com", "secret1");
        AdvertArea.open(activity, RequestBuilder.makeAdvert(AdvertArea.IPHONE, new AdItemListInfo(AdItemReferral.ADS_LIST, 0)));
        AdvertArea.click(activity, R.id.leave_feedback);
        assertTrue(AppStart.currentPage(activity) instanceof CreateOpinionPage);
        View root = AdvertArea.tall(activity);
        AdvertArea.clickText(root, "Positive");
        editText(root.findViewById(R.id.form_container)).setText("Fast reply, the phone was as described.");
        AdvertArea.click(activity, R.id.leave_feedback);

        AdvertArea.open(activity, RequestBuilder.makeSellerOpinions(AdvertArea.TUNDE, 0L, 0, "Tunde Bello", new JSONObject()));
        String texts = AdvertArea.texts(AdvertArea.tall(activity));
        assertTrue(texts, texts.contains("Fast reply, the phone was as described."));
        assertFalse(texts, texts.contains("Feedback is declined"));
    }

    @Test
    public void sellerOpinionsMenuOpensTheReport() {
        JijiActivity activity = AdvertArea.signedIn("ada@example.com", "secret1");
        AdvertArea.open(activity, RequestBuilder.makeSellerOpinions(AdvertArea.TUNDE, 0L, 0, "Tunde Bello", new JSONObject()));
        AdvertArea.click(activity, R.id.more);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.report_abuse, 0);
        AppStart.idle(1500);
        assertTrue(AppStart.currentPage(activity) instanceof ReportAbusePage);
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void tooShortOpinionIsNotPosted() {
        JijiActivity activity = AdvertArea.signedIn("ada@example.com", "secret1");
        AdvertArea.open(activity, RequestBuilder.makeLeaveOpinionCreate(AdvertArea.TUNDE, AdvertArea.IPHONE));
        View root = AdvertArea.tall(activity);
        AdvertArea.clickText(root, "Positive");
        editText(root.findViewById(R.id.form_container)).setText("Good");
        AdvertArea.click(activity, R.id.leave_feedback);
        for (String line : new java.util.ArrayList<>(server.received)) {
            assertFalse(line, line.startsWith("POST /api/v2/create-opinion"));
        }
        assertTrue(AppStart.currentPage(activity) instanceof CreateOpinionPage);
    }

    @Test
    public void anOpinionBeingWrittenIsKeptWhenTheUserComesBack() {
        JijiActivity activity = AdvertArea.signedIn("ada@example.com", "secret1");
        AdvertArea.open(activity, RequestBuilder.makeLeaveOpinionCreate(AdvertArea.TUNDE, AdvertArea.IPHONE));
        editText(AdvertArea.tall(activity).findViewById(R.id.form_container)).setText("Fast reply, the phone was as described.");
        AdvertArea.open(activity, RequestBuilder.makeSellerOpinions(AdvertArea.TUNDE, 0L, 0, "Tunde Bello", new JSONObject()));
        activity.onBackPressed();
        AppStart.idle(1500);
        assertTrue(AppStart.currentPage(activity) instanceof CreateOpinionPage);
        assertEquals("Fast reply, the phone was as described.",
                editText(AdvertArea.tall(activity).findViewById(R.id.form_container)).getText().toString());
    }
}
