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

import java.util.List;

import apiserver.AgentFixtures;
import apiserver.ApiServer;
import ng.jiji.app.AppStart;
import ng.jiji.app.JijiActivity;
import ng.jiji.app.R;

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
        AgentSession.fill(AgentSession.pageView(activity), "Ikeja Auto Hub", "Bola", "A1234567", "08032220002", "08032220003",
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
}
