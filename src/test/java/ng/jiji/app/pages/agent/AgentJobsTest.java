package ng.jiji.app.pages.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import apiserver.AgentFixtures;
import apiserver.ApiServer;
import ng.jiji.app.AppStart;
import ng.jiji.app.JijiActivity;
import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.storage.dbs.AgentDB;

/** The agents' jobs, signed in as the seed's agent against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AgentJobsTest {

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
    public void companiesListComesFromTheBackend() {
        AgentFixtures.addCompany(server, "Lekki Motors", "08031110001");
        JijiActivity activity = AgentSession.signedInAgent();
        AgentSession.tapHomeTab(activity);
        assertEquals(R.layout.fragment_agent_companies, AgentSession.pageLayout(activity));
        List<String> shown = AgentSession.texts(AgentSession.pageView(activity));
        assertTrue(shown.toString(), shown.contains("Lekki Motors"));
    }

    @Test
    public void companyAddedReachesTheBackendAndTheList() {
        JijiActivity activity = AgentSession.signedInAgent();
        AgentSession.tapHomeTab(activity);
        activity.findViewById(R.id.add_company).performClick();
        AppStart.idle(500);
        assertEquals(R.layout.fragment_agent_add_company, AgentSession.pageLayout(activity));
        AgentSession.fill(AgentSession.pageView(activity), "Ikeja Auto Hub", "Bola", "A1234567", "08032220002", "",
                "hub@example.com", "Lagos", "12 Allen Avenue");
        activity.findViewById(R.id.butSave).performClick();
        AppStart.idle(1500);
        JsonObject stored = AgentFixtures.companyByPhone(server, "08032220002");
        assertNotNull(server.received.toString(), stored);
        assertEquals("Ikeja Auto Hub", AgentFixtures.companySettings(server, stored.get("user_id").getAsInt()).get("name").getAsString());
        assertEquals(R.layout.fragment_agent_company, AgentSession.pageLayout(activity));
        AgentSession.tapHomeTab(activity);
        assertTrue(AgentSession.texts(AgentSession.pageView(activity)).contains("Ikeja Auto Hub"));
    }

    @Test
    public void visitRecordedOnTheCompanysPageReachesTheBackend() {
        int id = AgentFixtures.addCompany(server, "Lekki Motors", "08031110001");
        JijiActivity activity = AgentSession.signedInAgent();
        openVisitPage(activity);
        ((EditText) activity.findViewById(R.id.visitComment)).setText("Met the owner");
        activity.findViewById(R.id.saveVisit).performClick();
        AppStart.idle(1500);
        JsonObject company = AgentFixtures.companyByPhone(server, "08031110001");
        assertTrue(String.valueOf(company), company.has("visits"));
        JsonObject visit = company.getAsJsonArray("visits").get(0).getAsJsonObject();
        assertEquals("Met the owner", visit.get("comment").getAsString());
        assertEquals(id, visit.get("company_id").getAsInt());
    }

    @Test
    public void visitToACompanyTheBackendNoLongerListsIsDroppedNotRetried() {
        int id = AgentFixtures.addCompany(server, "Lekki Motors", "08031110001");
        JijiActivity activity = AgentSession.signedInAgent();
        openVisitPage(activity);
        AgentFixtures.dropCompany(server, id);
        ((EditText) activity.findViewById(R.id.visitComment)).setText("Met the owner");
        activity.findViewById(R.id.saveVisit).performClick();
        AppStart.idle(1500);
        AgentDB db = new AgentDB(activity);
        assertTrue(db.offlineDoneVisits().isEmpty());
        db.close();
    }

    @Test
    public void companysVisitsPageListsTheVisitsTheBackendKeeps() {
        int id = AgentFixtures.addCompany(server, "Lekki Motors", "08031110001");
        AgentFixtures.addVisit(server, id, "Owner asked for a discount");
        JijiActivity activity = AgentSession.signedInAgent();
        openVisitPage(activity);
        activity.findViewById(R.id.all_visits).performClick();
        AppStart.idle(500);
        assertEquals(R.layout.fragment_agent_car_company_visits, AgentSession.pageLayout(activity));
        ListView visits = AgentSession.pageView(activity).findViewById(R.id.list);
        View row = visits.getAdapter().getView(visits.getHeaderViewsCount(), null, visits);
        assertTrue(AgentSession.texts(row).contains("Owner asked for a discount"));
    }

    @Test
    public void visitPlannedReachesTheBackendAndShowsOnTheCompanysPage() {
        AgentFixtures.addCompany(server, "Lekki Motors", "08031110001");
        JijiActivity activity = AgentSession.signedInAgent();
        openVisitPage(activity);
        activity.findViewById(R.id.visitDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2030, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(100);
        activity.findViewById(R.id.appointVisit).performClick();
        AppStart.idle(1500);
        JsonObject company = AgentFixtures.companyByPhone(server, "08031110001");
        assertEquals("2030-05-17", company.getAsJsonObject("visit_schedule").get("date_next_visit").getAsString());
        openVisitPage(activity);
        String planned = ((TextView) activity.findViewById(R.id.companyLastVisit)).getText().toString();
        assertTrue(planned, planned.contains("going to visit this company on May 17 2030"));
    }

    @Test
    public void eventsPageListsWhatHappenedToTheCompany() {
        int id = AgentFixtures.addCompany(server, "Lekki Motors", "08031110001");
        AgentFixtures.addAdvert(server, id, "Kia Rio 2014", 0);
        JijiActivity activity = AgentSession.signedInAgent();
        openVisitPage(activity);
        activity.findViewById(R.id.companyAllEvents).performClick();
        AppStart.idle(500);
        assertEquals(R.layout.fragment_agent_car_company_events, AgentSession.pageLayout(activity));
        ListView events = AgentSession.pageView(activity).findViewById(R.id.list);
        View row = events.getAdapter().getView(events.getHeaderViewsCount() + 1, null, events);
        assertEquals("Advert posted: Kia Rio 2014", AgentSession.texts(row).get(0));
    }

    @Test
    public void createInvoiceMakesTheCompanysUnpaidInvoice() throws Exception {
        int id = AgentFixtures.addCompany(server, "Lekki Motors", "08031110001");
        JijiActivity activity = AgentSession.signedInAgent();
        AgentSession.openCompany(activity, "Lekki Motors");
        activity.findViewById(R.id.invoices).performClick();
        AppStart.idle(1500);
        activity.findViewById(R.id.company_create_invoice).performClick();
        AppStart.idle(1500);
        assertEquals(R.layout.fragment_agent_company_create_invoice, AgentSession.pageLayout(activity));
        View name = AgentSession.withText(AgentSession.pageView(activity), "TOP 7 days");
        assertEquals("\u20a6 2,500", ((TextView) ((View) name.getParent()).findViewById(R.id.adDate)).getText().toString());
        ((View) name.getParent()).performClick();
        AppStart.idle(1500);

        // The package's payment page in the app's web payment page: the backend takes no payment.
        assertTrue(AppStart.currentPage(activity) instanceof ng.jiji.app.pages.premium.BuyWebPage);
        android.webkit.WebView web = (android.webkit.WebView) ng.jiji.app.SellerSession.find(
                AgentSession.pageView(activity), android.webkit.WebView.class);
        String url = org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl();
        assertEquals(402, ((java.net.HttpURLConnection) new java.net.URL(url).openConnection()).getResponseCode());
        JsonObject order = apiserver.StoreView.orders(server).get(0);
        assertEquals(id, order.get("user_id").getAsInt());
        assertEquals("top-7", order.get("package").getAsString());
        assertTrue(org.robolectric.Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "http://" + ng.jiji.app.net.ApiPrefs.DEBUG_HOST + "/api/v1/pay/close"));
        AppStart.idle(1000);
        activity.onBackPressed();
        AppStart.idle(1500);
        assertEquals(R.layout.fragment_agent_company_invoices, AgentSession.pageLayout(activity));
        List<String> shown = AgentSession.texts(AgentSession.pageView(activity));
        assertTrue(shown.toString(), shown.contains("Package: TOP 7 days, Price: \u20a6 2,500, Paid: false"));
    }

    @Test
    public void reportsShowTheFiguresTheBackendComputed() {
        AgentFixtures.addCompany(server, "Lekki Motors", "08031110001");
        JijiActivity activity = AgentSession.signedInAgent();
        activity.findViewById(R.id.tab_fav).performClick();
        AppStart.idle(1500);
        assertEquals(R.layout.fragment_agent_kpi_report, AgentSession.pageLayout(activity));
        List<String> days = AgentSession.texts(AgentSession.pageView(activity));
        assertTrue(days.toString(), days.get(days.size() - 1).startsWith("Companies: 1, Visits: 0"));
        assertTrue(days.toString(), days.get(days.size() - 1).endsWith("Date: today"));

        activity.getRouter().open(RequestBuilder.makeAgentKPISummary());
        AppStart.idle(1500);
        List<String> summary = AgentSession.texts(AgentSession.pageView(activity));
        assertEquals(summary.toString(), "1", summary.get(summary.indexOf("Companies") + 1));

        activity.findViewById(R.id.kpi_team).performClick();
        AppStart.idle(1500);
        assertEquals(R.layout.fragment_agent_kpi_team, AgentSession.pageLayout(activity));
        List<String> team = AgentSession.texts(AgentSession.pageView(activity));
        String lead = team.get(team.indexOf("Kemi Adeyemi") + 1);
        assertTrue(team.toString(), lead.startsWith("Companies: 1, Visits: 0"));
    }

    @Test
    public void companyFormShowsTheBackendsRefusalAndStays() {
        AgentFixtures.addCompany(server, "Lekki Motors", "08031110001");
        JijiActivity activity = AgentSession.signedInAgent();
        activity.getRouter().open(RequestBuilder.makeAddCompany());
        AppStart.idle(500);
        AgentSession.fill(AgentSession.pageView(activity), "Second Motors", "Bola", "A1234567", "08031110001",
                "08032220003", "second@example.com", "Lagos", "12 Allen Avenue");
        activity.findViewById(R.id.butSave).performClick();
        AppStart.idle(1500);
        assertEquals(R.layout.fragment_agent_add_company, AgentSession.pageLayout(activity));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(AgentSession.texts(alert.getWindow().getDecorView()).contains("This phone is registered"));
    }

    @Test
    public void synchronizingDropsTheCompaniesTheBackendNoLongerLists() {
        AgentFixtures.addCompany(server, "Lekki Motors", "08031110001");
        int gone = AgentFixtures.addCompany(server, "Yaba Cars", "08031110002");
        JijiActivity activity = AgentSession.signedInAgent();
        AgentSession.tapHomeTab(activity);
        assertTrue(AgentSession.texts(AgentSession.pageView(activity)).contains("Yaba Cars"));
        AgentFixtures.dropCompany(server, gone);
        activity.findViewById(R.id.synchronize).performClick();
        AppStart.idle(1500);
        List<String> shown = AgentSession.texts(AgentSession.pageView(activity));
        assertTrue(shown.toString(), shown.contains("Lekki Motors") && !shown.contains("Yaba Cars"));
    }

    /** The agent's visits tab, then the company's row: the company's visit page, loaded. */
    private static void openVisitPage(JijiActivity activity) {
        AgentSession.tapHomeTab(activity);
        activity.findViewById(R.id.tab_postad).performClick();
        AppStart.idle(500);
        assertEquals(R.layout.fragment_agent_car_companies, AgentSession.pageLayout(activity));
        ListView list = AgentSession.pageView(activity).findViewById(R.id.list);
        list.performItemClick(null, 0, 0);
        AppStart.idle(1500);
        assertEquals(R.layout.fragment_agent_car_company, AgentSession.pageLayout(activity));
        assertTrue(AgentSession.texts(AgentSession.pageView(activity)).contains("Lekki Motors"));
    }
}
