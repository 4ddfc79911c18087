package ng.jiji.app.storage.dbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import ng.jiji.agent.entities.AgentAd;
import ng.jiji.agent.entities.Company;
import ng.jiji.utils.json.JSON;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgentDBTest {

    private AgentDB db;

    @Before
    public void setUp() {
        db = new AgentDB(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        db.close();
    }

    private static Company remote(long id, String name, String phone) {
        return new Company(JSON.obj("id", id, "name", name, "phone", phone), 0);
    }

    @Test
    public void serverCompaniesAreMatchedByServerIdAndThoseNoLongerListedAreRemoved() {
        Company offline = new Company(0);
        offline.updateWithJSON(JSON.obj("name", "Not uploaded"));
        db.saveCompany(offline, 0);
        assertTrue(offline.getOfflineId() > 0);

        Company a = remote(10, "Alpha Motors", "0801");
        assertEquals(2, db.updateRealCompanies(Arrays.asList(a, remote(11, "Beta Cars", "0802")), true));
        int alphaId = a.getOfflineId();

        // the same company again replaces the stored one, under the same local id
        Company renamed = remote(10, "Alpha Motors Ltd", "0801");
        db.updateRealCompanies(Collections.singletonList(renamed), true);
        assertEquals(alphaId, renamed.getOfflineId());
        Company stored = db.getCompany(alphaId);
        assertEquals("Alpha Motors Ltd", stored.name());
        assertEquals(10, stored.getRealId());
        assertEquals(1, stored.getStatus());
        assertEquals(3, db.getCompanies(10, 0).size());

        db.removeCompaniesNotWithinList(Collections.singletonList(10L));
        List<Company> left = db.getCompanies(10, 0);
        assertEquals(2, left.size());
        // newest first: the one added last comes first, the offline one stays
        assertEquals("Alpha Motors Ltd", left.get(0).name());
        assertEquals("Not uploaded", left.get(1).name());
        assertEquals(1, db.getCompanies(1, 1).size());

        assertEquals(1, db.searchCompanies("0801").size());
        assertEquals(1, db.searchCompanies("alpha").size());
        assertEquals(2, db.searchCompanies(" ").size());
        assertNull(db.getCompany(9999));
    }

    @Test
    public void advertsAreReplacedByServerIdAndListedNewestFirst() {
        AgentAd old = new AgentAd(JSON.obj("title", "Old car"), 0);
        old.remoteId = 1;
        old.dateCreated = new GregorianCalendar(2024, 0, 1);
        AgentAd recent = new AgentAd(JSON.obj("title", "New car"), 0);
        recent.remoteId = 2;
        recent.dateCreated = new GregorianCalendar(2024, 5, 1);
        db.updateRealAds(7, Arrays.asList(old, recent), true);

        AgentAd changed = new AgentAd(JSON.obj("title", "Old car, sold"), 0);
        changed.remoteId = 1;
        changed.dateCreated = old.dateCreated;
        db.updateRealAds(7, Collections.singletonList(changed), false);

        List<AgentAd> ads = db.getCompanyAds(7);
        assertEquals(2, ads.size());
        assertEquals("New car", ads.get(0).getTitle());
        assertEquals(1, ads.get(0).mStatus);
        assertEquals("Old car, sold", ads.get(1).getTitle());
        assertEquals(0, ads.get(1).mStatus);
        assertEquals(old.dateCreated.getTimeInMillis(), ads.get(1).dateCreated.getTimeInMillis());
        assertTrue(db.getCompanyAds(8).isEmpty());
    }

    @Test
    public void offlineVisitsWaitOnePerCompanyUntilCleared() throws Exception {
        db.scheduleVisitOffline(5, JSON.obj("company_id", 5, "date", "2024-03-01"));
        db.scheduleVisitOffline(5, JSON.obj("company_id", 5, "date", "2024-03-08"));
        List<JSONObject> schedules = db.offlineVisitsNextDates();
        assertEquals(1, schedules.size());
        assertEquals("2024-03-08", schedules.get(0).getString("date"));

        db.visitDoneOffline(5, JSON.obj("company_id", 5, "comment", "met the owner"));
        db.visitDoneOffline(6, JSON.obj("company_id", 6, "comment", "closed"));
        db.visitDoneOffline(5, null);
        List<JSONObject> done = db.offlineDoneVisits();
        assertEquals(1, done.size());
        assertEquals(6, done.get(0).getInt("company_id"));
        assertEquals(1, db.offlineVisitsNextDates().size());
    }
}
