package ng.jiji.app.pages.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import ng.jiji.analytics.events.entities.TagEventItem;
import ng.jiji.analytics.events.providers.TagEventsProvider;
import ng.jiji.app.AppStart;
import ng.jiji.app.JijiActivity;
import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.app.windows.RocketGameActivity;

/** About, a web page and the rocket game, opened the app's way from JijiActivity's router. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

    private ApiServer server;
    private JijiActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppStart.backend();
        activity = AppStart.launch(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private BasePage open(ng.jiji.app.api.PageRequest request) {
        activity.getRouter().open(request);
        AppStart.idle(500);
        return AppStart.currentPage(activity);
    }

    @Test
    public void aboutShowsTheAppVersion() {
        BasePage page = open(RequestBuilder.makeAbout());
        assertTrue(page instanceof AboutPage);
        TextView version = page.getView().findViewById(R.id.version);
        assertEquals("Version: 4.5.6.0", version.getText().toString());
    }

    @Test
    public void aWebPageLoadsItsUrl() {
        String url = "http://127.0.0.1/help.html";
        BasePage page = open(RequestBuilder.makeWebSite(url, "Help"));
        assertTrue(page instanceof WebSitePage);
        AppStart.idle(1000);
        WebView web = page.getView().findViewById(R.id.webview);
        assertEquals(url, Shadows.shadowOf(web).getLastLoadedUrl());
        assertEquals("Help", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void theGameEndsWithAScoreAndLogsItOnce() throws Exception {
        activity.getRouter().open(RequestBuilder.makeGame());
        Intent next = AppStart.nextStarted(activity, 2000);
        assertEquals(RocketGameActivity.class.getName(), next.getComponent().getClassName());
        RocketGameActivity game = Robolectric.buildActivity(RocketGameActivity.class, next).setup().get();

        game.showGameOver(4, true);
        game.showGameOver(4, true);
        AppStart.idle(1500);
        List<String> logged = new ArrayList<>();
        for (TagEventItem item : new TagEventsProvider(ApplicationProvider.getApplicationContext()).getEvents(500)) {
            if ("app_game".equals(item.getEventName())) {
                logged.add(item.getEventName());
            }
        }
        assertEquals(1, logged.size());
    }
}
