package ng.jiji.app.pages.report_abuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import apiserver.ApiServer;
import apiserver.TestData;
import ng.jiji.app.AppStart;
import ng.jiji.app.JijiActivity;
import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.managers.adcontacts.AdItemListInfo;
import ng.jiji.app.managers.adcontacts.AdItemReferral;
import ng.jiji.app.pages.advert.AdvertArea;

@RunWith(RobolectricTestRunner.class)
public class ReportAbusePageTest {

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
    public void reportOfAnAdvertIsReceivedByTheBackend() {
        JijiActivity activity = AdvertArea.signedIn("ada@example.com", "secret1");
        AdvertArea.open(activity, RequestBuilder.makeAdvert(AdvertArea.IPHONE, new AdItemListInfo(AdItemReferral.ADS_LIST, 0)));
        AdvertArea.click(activity, R.id.report_abuse);
        assertTrue(AppStart.currentPage(activity) instanceof ReportAbusePage);
        String texts = AdvertArea.texts(AdvertArea.tall(activity));
        assertTrue(texts, texts.contains("Apple iPhone 11 64GB"));

        AdvertArea.click(activity, R.id.reportReason);
        Dialog picker = ShadowDialog.getLatestDialog();
        AdvertArea.clickText(picker.getWindow().getDecorView(), "Fraud");
        ((android.widget.EditText) activity.findViewById(R.id.reportText)).setText("Asks for payment before delivery");
        AdvertArea.click(activity, R.id.reportSend);

        List<JsonObject> reports = TestData.reports(server);
        assertEquals(1, reports.size());
        JsonObject report = reports.get(0);
        assertEquals("advert", report.get("type").getAsString());
        assertEquals(AdvertArea.IPHONE, report.get("advert_id").getAsInt());
        assertEquals(1, report.getAsJsonObject("data").get("type").getAsInt());
        assertEquals("Asks for payment before delivery", report.getAsJsonObject("data").get("text").getAsString());
    }

    @Test
    public void reportWithoutAReasonIsNotSent() {
        JijiActivity activity = AdvertArea.signedIn("ada@example.com", "secret1");
        AdvertArea.open(activity, RequestBuilder.makeAdReportAbuse(ReportAbusePage.ABUSE_ADVERT, 21, 2, AdvertArea.IPHONE));
        AdvertArea.click(activity, R.id.reportSend);
        assertTrue(TestData.reports(server).isEmpty());
        assertTrue(AppStart.currentPage(activity) instanceof ReportAbusePage);
    }
}
