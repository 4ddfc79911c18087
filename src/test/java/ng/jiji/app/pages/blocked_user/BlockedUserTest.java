package ng.jiji.app.pages.blocked_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ng.jiji.app.AppStart;
import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.pages.auth.AuthScreens;
import ng.jiji.app.pages.auth.SignedOutStart;

import static ng.jiji.app.pages.auth.AuthScreens.click;
import static ng.jiji.app.pages.auth.AuthScreens.open;
import static ng.jiji.app.pages.auth.AuthScreens.shown;
import static ng.jiji.app.pages.auth.AuthScreens.type;

@RunWith(RobolectricTestRunner.class)
public class BlockedUserTest extends SignedOutStart {

    private void signInAsBlockedTunde() {
        accounts.block("tunde@example.com");
        View form = open(activity, RequestBuilder.makeEmailAuthorization(null)).getView();
        type(form, "E-mail or phone", "tunde@example.com");
        type(form, "Password", "secret2");
        click(form, R.id.submit);
    }

    @Test
    public void aBlockedUserSeesTheBlockedPageAndSubmitsADocument() throws Exception {
        signInAsBlockedTunde();
        assertEquals(shown(activity), R.layout.fragment_blocked, activity.getRouter().currentRequest().layout);

        click(AppStart.currentPage(activity).getView(), R.id.submit);
        AppStart.idle(1500);
        assertEquals(R.layout.fragment_submit_documents, activity.getRouter().currentRequest().layout);
        // the documents form the backend serves for the block's reason
        assertTrue(shown(activity).contains("Send a document that proves who you are (blocked_user)"));

        View page = AppStart.currentPage(activity).getView();
        // without a file the form is not sent
        click(page, R.id.submit);
        assertTrue(shown(activity), shown(activity).contains("Please attach required document"));

        AuthScreens.pickPicture(activity, page, R.id.file, "id-card.png");
        // the fields of the first document type: the file, then the comment
        type(((ViewGroup) page.findViewById(R.id.fields_panel)).getChildAt(2), "", "my card");
        click(page, R.id.submit);

        List<JsonObject> sent = accounts.reports("doc_form");
        assertEquals(1, sent.size());
        JsonObject data = sent.get(0).getAsJsonObject("data");
        assertEquals("my card", data.get("comment").getAsString());
        assertTrue(data.get("document").getAsString().matches("\\d+"));
        assertTrue(shown(activity), shown(activity).contains("Your documents were sent for review"));
    }

    @Test
    public void aBlockedPageWithoutItsInfoOpensTheFormAndAFailedUploadStopsLoading() throws Exception {
        signInAsBlockedTunde();
        click(open(activity, new PageRequest(R.layout.fragment_blocked)).getView(), R.id.submit);
        AppStart.idle(1500);
        // the form of the default reason
        assertTrue(shown(activity), shown(activity).contains("(blocked_user)"));

        View page = AppStart.currentPage(activity).getView();
        AuthScreens.pickPicture(activity, page, R.id.file, "id-card.png");
        type(((ViewGroup) page.findViewById(R.id.fields_panel)).getChildAt(2), "", "my card");
        server.stop();
        click(page, R.id.submit);
        AppStart.idle(1500);
        assertFalse(AppStart.loadingShown());
    }
}
