package ng.jiji.app.pages.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;
import ng.jiji.app.AppStart;
import ng.jiji.app.R;
import ng.jiji.app.net.ApiPrefs;
import ng.jiji.app.windows.splash.SplashActivity;

/** The splash, with the backend down, offers retry and diagnostics; retry goes on once it answers. */
@RunWith(RobolectricTestRunner.class)
public class NoConnectionTest {

    private ApiServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    private static Dialog noConnectionDialog(Activity splash) {
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            AppStart.idle(100);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog while the backend is down", dialog);
        assertNotNull(dialog.findViewById(R.id.but_retry));
        return dialog;
    }

    @Test
    public void retryStartsTheAppOnceTheBackendAnswers() throws Exception {
        server = AppStart.backend();
        int port = Integer.parseInt(ApiPrefs.DEBUG_HOST.substring(ApiPrefs.DEBUG_HOST.indexOf(':') + 1));
        server.stop();

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = noConnectionDialog(splash);

        server = new ApiServer();
        server.start(port);
        dialog.findViewById(R.id.but_retry).performClick();
        Intent next = AppStart.nextStarted(splash, 20000);
        assertNotNull("retry opened nothing", next);
        assertTrue(next.getComponent().getClassName().startsWith("ng.jiji.app."));
    }

    @Test
    public void diagnosticsReportTheServerThatDoesNotAnswer() throws Exception {
        server = AppStart.backend();
        server.stop();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        noConnectionDialog(splash).findViewById(R.id.but_diagnostics).performClick();
        Intent next = AppStart.nextStarted(splash, 5000);
        assertEquals(NetworkDiagnosticsPage.class.getName(), next.getComponent().getClassName());

        Activity check = Robolectric.buildActivity(NetworkDiagnosticsPage.class, next).setup().get();
        TextView report = check.findViewById(R.id.info_report);
        for (int i = 0; i < 100 && !report.getText().toString().contains(check.getString(R.string.info_no_server)); i++) {
            AppStart.idle(100);
        }
        assertTrue(report.getText().toString(), report.getText().toString().contains(check.getString(R.string.info_no_server)));
    }
}
