package ng.jiji.app.pages.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

import apiserver.AgentFixtures;
import apiserver.ApiServer;
import ng.jiji.app.AppStart;
import ng.jiji.app.JijiActivity;
import ng.jiji.app.R;

/** The agent's company page and the pages it opens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AgentCompanyTest {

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
    public void statsPageShowsTheViewsOfTheCompanysAds() {
        int id = AgentFixtures.addCompany(server, "Lekki Motors", "08031110001");
        AgentFixtures.addAdvert(server, id, "Toyota Corolla 2010", 7);
        AgentFixtures.addAdvert(server, id, "Kia Rio 2014", 5);
        JijiActivity activity = AgentSession.signedInAgent();
        AgentSession.openCompany(activity, "Lekki Motors");
        assertEquals(R.layout.fragment_agent_company, AgentSession.pageLayout(activity));
        activity.findViewById(R.id.synchronize).performClick();
        AppStart.idle(1500);
        activity.findViewById(R.id.companyStats).performClick();
        AppStart.idle(500);
        assertEquals(R.layout.fragment_agent_company_stats, AgentSession.pageLayout(activity));
        List<String> shown = AgentSession.texts(AgentSession.pageView(activity));
        assertEquals(shown.toString(), "12", shown.get(shown.indexOf("Views") + 1));
        assertEquals(shown.toString(), "7 views", shown.get(shown.indexOf("Toyota Corolla 2010") + 1));
    }

    @Test
    public void trialActivatedReachesTheBackendAndIsNotOfferedAgain() {
        AgentFixtures.addCompany(server, "Lekki Motors", "08031110001");
        JijiActivity activity = AgentSession.signedInAgent();
        AgentSession.openCompany(activity, "Lekki Motors");
        Dialog trials = openTrials(activity);
        assertEquals("Trials left: 2", AgentSession.texts(trials.getWindow().getDecorView()).get(0));
        trials.findViewById(R.id.trial_top).performClick();
        AppStart.idle(1500);
        JsonObject service = AgentFixtures.companyByPhone(server, "08031110001").getAsJsonArray("services").get(0).getAsJsonObject();
        assertEquals("TOP 7 days", service.get("name").getAsString());
        assertTrue(service.get("trial").getAsBoolean());

        activity.findViewById(R.id.synchronize).performClick();
        AppStart.idle(1500);
        trials = openTrials(activity);
        assertFalse(trials.findViewById(R.id.trial_top).isEnabled());
        assertTrue(trials.findViewById(R.id.trial_boost).isEnabled());
    }

    @Test
    public void discountGivenShowsOnTheCompanysPage() {
        AgentFixtures.addCompany(server, "Lekki Motors", "08031110001");
        JijiActivity activity = AgentSession.signedInAgent();
        AgentSession.openCompany(activity, "Lekki Motors");
        View page = AgentSession.pageView(activity);
        page.findViewById(R.id.give_discount_toggle).performClick();
        AgentSession.withText(page.findViewById(R.id.give_discount_pkg_percent), "20%").performClick();
        // the package checked by default is the one offered
        android.widget.RadioGroup packages = page.findViewById(R.id.give_discount_package_group);
        String checked = ((android.widget.TextView) packages.findViewById(packages.getCheckedRadioButtonId())).getText().toString();
        page.findViewById(R.id.give_discount_button).performClick();
        Dialog offered = ShadowDialog.getLatestDialog();
        String question = ((android.widget.TextView) offered.findViewById(android.R.id.message)).getText().toString();
        assertTrue(question, question.contains("20") && question.contains(checked));
        offered.dismiss();
        AgentSession.withText(packages, "VIP").performClick();
        page.findViewById(R.id.give_discount_button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(1500);
        assertEquals(20, AgentFixtures.companyByPhone(server, "08031110001").get("discount").getAsInt());
        List<String> shown = AgentSession.texts(AgentSession.pageView(activity));
        assertTrue(shown.toString(), shown.contains("20% discount") && shown.contains("VIP"));
        assertTrue(shown.toString(), shown.contains("Discounts left: 0"));
        assertEquals(View.GONE, page.findViewById(R.id.give_discount_toggle).getVisibility());
    }

    @Test
    public void invoicesPageListsTheCompanysOrders() {
        int id = AgentFixtures.addCompany(server, "Lekki Motors", "08031110001");
        AgentFixtures.addOrder(server, id, "top-30");
        JijiActivity activity = AgentSession.signedInAgent();
        AgentSession.openCompany(activity, "Lekki Motors");
        activity.findViewById(R.id.invoices).performClick();
        AppStart.idle(1500);
        assertEquals(R.layout.fragment_agent_company_invoices, AgentSession.pageLayout(activity));
        List<String> shown = AgentSession.texts(AgentSession.pageView(activity));
        assertTrue(shown.toString(), shown.get(shown.indexOf("Invoices") + 3).startsWith("Package: TOP 30 days, Price"));
    }

    /** The company page's menu, then its trials item: the trials dialog. */
    private static Dialog openTrials(JijiActivity activity) {
        activity.findViewById(R.id.more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.getMenu().performIdentifierAction(R.id.trials, 0);
        return ShadowDialog.getLatestDialog();
    }
}
