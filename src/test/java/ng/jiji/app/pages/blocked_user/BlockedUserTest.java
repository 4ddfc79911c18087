package ng.jiji.app.pages.blocked_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.AccountsView;
import apiserver.ApiServer;
import ng.jiji.app.AppStart;
import ng.jiji.app.JijiActivity;
import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.pages.auth.AuthScreens;

import static ng.jiji.app.pages.auth.AuthScreens.click;
import static ng.jiji.app.pages.auth.AuthScreens.open;
import static ng.jiji.app.pages.auth.AuthScreens.shown;
import static ng.jiji.app.pages.auth.AuthScreens.type;

@RunWith(RobolectricTestRunner.class)
public class BlockedUserTest {

    private ApiServer server;
    private AccountsView accounts;
    private JijiActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppStart.backend();
        accounts = new AccountsView(server);
        activity = AppStart.launch(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aBlockedUserSeesTheBlockedPageAndTheDocumentsForm() {
        accounts.block("tunde@example.com");
        View form = open(activity, RequestBuilder.makeEmailAuthorization(null)).getView();
        type(form, "E-mail or phone", "tunde@example.com");
        type(form, "Password", "secret2");
        click(form, R.id.submit);
        assertEquals(shown(activity), R.layout.fragment_blocked, activity.getRouter().currentRequest().layout);

        click(AppStart.currentPage(activity).getView(), R.id.submit);
        AppStart.idle(1500);
        assertEquals(R.layout.fragment_submit_documents, activity.getRouter().currentRequest().layout);
        // the documents form the backend serves for the block's reason
        assertTrue(shown(activity).contains("Send a document that proves who you are (blocked_user)"));
    }
}
