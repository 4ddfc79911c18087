package ng.jiji.app.pages.blocked_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ng.jiji.app.AppStart;
import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.pages.auth.AuthScreens;
import ng.jiji.app.pages.auth.SignedOutStart;

import static ng.jiji.app.pages.auth.AuthScreens.click;
import static ng.jiji.app.pages.auth.AuthScreens.open;
import static ng.jiji.app.pages.auth.AuthScreens.shown;
import static ng.jiji.app.pages.auth.AuthScreens.type;

@RunWith(RobolectricTestRunner.class)
public class BlockedUserTest extends SignedOutStart {

    @Test
    public void aBlockedUserSeesTheBlockedPageAndSubmitsADocument() throws Exception {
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

        View page = AppStart.currentPage(activity).getView();
        // without a file the form is not sent
        click(page, R.id.submit);
        assertTrue(shown(activity), shown(activity).contains("Please attach required document"));

        Shadows.shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(page, R.id.file);
        Intent pick = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        File scan = new File(activity.getCacheDir(), "id-card.png");
        try (FileOutputStream out = new FileOutputStream(scan)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Shadows.shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(scan)));
        AppStart.idle(500);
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
}
