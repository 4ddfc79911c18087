package ng.jiji.app.pages.auth;

import org.junit.After;
import org.junit.Before;

import apiserver.AccountsView;
import apiserver.ApiServer;
import ng.jiji.app.AppStart;
import ng.jiji.app.JijiActivity;

/** The start of the sign-in, settings and blocked-user tests: the backend stand-in, and the app started signed out. */
public abstract class SignedOutStart {

    protected ApiServer server;
    protected AccountsView accounts;
    protected JijiActivity activity;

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
}
