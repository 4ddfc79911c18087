package ng.jiji.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import apiserver.ApiServer;
import ng.jiji.app.common.page.base.view.BasePage;

/**
 * The start: `mvn test -Dtest=StartTest` (README). Add -Dstart.link=jiji://content/... to open a
 * page by the app's own deep link; the PNG of the screen reached is written to
 * target/start/screen.png and its path printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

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
    public void startReachesTheHomePageWithTheBackendsCategories() throws Exception {
        JijiActivity activity = AppStart.launch(System.getProperty("start.link"));
        BasePage page = AppStart.currentPage(activity);
        assertNotNull("no page is shown", page);
        if (System.getProperty("start.link") == null) {
            assertEquals(R.layout.fragment_categories, activity.getRouter().currentRequest().layout);
        }
        File png = AppStart.screenshot(activity, new File("target/start/screen.png"));
        System.out.println("start: " + page.getClass().getSimpleName() + ", screen at " + png.getAbsolutePath());
        assertTrue(png.length() > 0);
    }

    @Test
    public void dataDogLoggingFollowsItsFlagAfterAGarbageCollection() {
        AppStart.launch(null);
        System.gc();
        System.gc();
        ng.jiji.app.config.Flags.prefs(JijiApp.app()).edit().putBoolean("app_10997", true).commit();
        JijiApp.app().dataDogLogger.log(ng.jiji.analytics.datadog.DataDogLogLevel.ERROR, "probe", null);
        boolean logged = false;
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("Datadog")) {
            logged |= "probe".equals(item.msg);
        }
        assertTrue(logged);
    }
}
