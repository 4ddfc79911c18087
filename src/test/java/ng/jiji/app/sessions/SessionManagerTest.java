package ng.jiji.app.sessions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.analytics.utms.UTM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void startsASessionOnFirstLaunchAndAfterALongPauseOnly() {
        SessionManager manager = new SessionManager(app);
        List<Long> started = new ArrayList<>();
        manager.addObserver((m, sessionId) -> started.add(sessionId));

        manager.onResume();
        manager.setCampaignURL(Uri.parse("jiji://content/home?utm_source=mail&utm_campaign=spring"));
        assertEquals("mail", manager.getUTMs().get(UTM.SOURCE));

        // a short trip to the background keeps the session and its campaign
        manager.onPause();
        manager.onResume();
        assertEquals(1, started.size());
        assertEquals("spring", manager.getUTMs().get(UTM.CAMPAIGN));

        // a long one starts a new session, which forgets the campaign; the count survives restarts
        manager.onPause();
        app.getSharedPreferences("sessions", Context.MODE_PRIVATE).edit()
                .putLong("paused_at", System.currentTimeMillis() - SessionManager.SESSION_TIMEOUT_MS - 1000)
                .commit();
        SessionManager restarted = new SessionManager(app);
        restarted.addObserver((m, sessionId) -> started.add(sessionId));
        restarted.onResume();
        assertEquals(Long.valueOf(2), started.get(1));
        assertTrue(restarted.getUTMs().isEmpty());
    }

    @Test
    public void aLinkWithoutCampaignKeepsTheSessionsCampaign() {
        SessionManager manager = new SessionManager(app);
        manager.onResume();
        manager.setCampaignURL(Uri.parse("https://example.org/?utm_medium=push"));
        manager.setCampaignURL(Uri.parse("https://example.org/ad/5"));
        assertEquals("push", manager.getUTMs().get(UTM.MEDIUM));
    }
}
