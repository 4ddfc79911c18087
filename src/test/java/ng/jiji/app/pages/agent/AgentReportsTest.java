package ng.jiji.app.pages.agent;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import apiserver.AgentFixtures;
import apiserver.ApiServer;
import ng.jiji.app.AppStart;
import ng.jiji.app.JijiActivity;
import ng.jiji.app.R;

/** The parts of a car department agent's KPI summary, each showing what the backend computed. */
@RunWith(RobolectricTestRunner.class)
public class AgentReportsTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.backend();
        AgentFixtures.agent(server).addProperty("is_agent_car_dealer", true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void progressPageShowsTodaysAndTheWeeksFigures() {
        int id = AgentFixtures.addCompany(server, "Lekki Motors", "08031110001");
        AgentFixtures.addVisit(server, id, "Met the owner");
        AgentFixtures.addAdvert(server, id, "Kia Rio 2014", 0);
        List<String> shown = openPart(R.id.kpi_progress, R.layout.fragment_agent_kpi_progress);
        int week = shown.indexOf("Last 7 days");
        assertEquals(shown.toString(), Arrays.asList("Companies", "1", "Visits", "1", "Adverts", "1"), shown.subList(week + 2, week + 8));
    }

    @Test
    public void packagesPageShowsWhatTheAgentsCompaniesOrderedAndWereGiven() {
        AgentFixtures.addOrder(server, AgentFixtures.addCompany(server, "Lekki Motors", "08031110001"), "top-7");
        AgentFixtures.addOrder(server, AgentFixtures.addCompany(server, "Yaba Cars", "08031110002"), "vip-90");
        AgentFixtures.companyByPhone(server, "08031110002").addProperty("discount", 10);
        List<String> shown = openPart(R.id.kpi_packages, R.layout.fragment_agent_kpi_packages);
        assertEquals(shown.toString(), Arrays.asList("Ordered", "2", "Paid", "0", "Trials", "0", "Discounts", "1"), shown.subList(0, 8));
    }

    @Test
    public void qualityPollPageShowsHowManyCompaniesWereActivatedAndAdvertise() {
        int id = AgentFixtures.addCompany(server, "Lekki Motors", "08031110001");
        AgentFixtures.addCompany(server, "Yaba Cars", "08031110002");
        JsonObject company = AgentFixtures.companyByPhone(server, "08031110001");
        company.addProperty("activated", true);
        AgentFixtures.addAdvert(server, id, "Kia Rio 2014", 0);
        List<String> shown = openPart(R.id.kpi_quality_poll, R.layout.fragment_agent_kpi_quality_poll);
        assertEquals(shown.toString(), Arrays.asList("Companies", "2", "Activated", "1", "With active adverts", "1"), shown.subList(0, 6));
    }

    @Test
    public void teamRowOpensThatAgentsSummaryWithoutTheTeamButton() {
        AgentFixtures.addCompany(server, "Lekki Motors", "08031110001");
        JijiActivity activity = AgentSession.signedInAgent();
        activity.findViewById(R.id.tab_fav).performClick();
        AppStart.idle(1500);
        activity.findViewById(R.id.kpi_team).performClick();
        AppStart.idle(1500);
        assertEquals(R.layout.fragment_agent_kpi_team, AgentSession.pageLayout(activity));
        ((View) AgentSession.withText(AgentSession.pageView(activity), "Kemi Adeyemi").getParent()).performClick();
        AppStart.idle(500);
        assertEquals(R.layout.fragment_agent_kpi_summary, AgentSession.pageLayout(activity));
        View summary = AgentSession.pageView(activity);
        assertEquals(View.GONE, summary.findViewById(R.id.kpi_team).getVisibility());
        List<String> shown = AgentSession.texts(summary);
        assertEquals(shown.toString(), "1", shown.get(shown.indexOf("Companies") + 1));
    }

    /** The reports tab (the KPI summary of a car department's agent), then the summary's button of the part. */
    private List<String> openPart(int button, int layout) {
        JijiActivity activity = AgentSession.signedInAgent();
        activity.findViewById(R.id.tab_fav).performClick();
        AppStart.idle(1500);
        assertEquals(R.layout.fragment_agent_kpi_summary, AgentSession.pageLayout(activity));
        assertEquals(View.VISIBLE, activity.findViewById(button).getVisibility());
        activity.findViewById(button).performClick();
        AppStart.idle(500);
        assertEquals(layout, AgentSession.pageLayout(activity));
        return AgentSession.texts(AgentSession.pageView(activity));
    }
}
