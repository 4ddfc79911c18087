package ng.jiji.fluentsnackbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ng.jiji.views.R;

/**
 * Messages show one at a time: the next waits until the shown one is gone, and a message whose
 * condition fails when its turn comes is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class InstantMessageManagerTest {

    private static String shownText(InstantMessageManager manager) {
        View view = manager.getCurrentSnackbar().getView();
        return ((TextView) view.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void messagesAreQueuedAndShownInTurn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        InstantMessageManager manager = new InstantMessageManager(root);

        manager.showInstantMessage(1000, "Saved %d ads", 3);
        manager.newMessage("dropped").show(view -> false);
        manager.newMessage("No connection").duration(Integer.MAX_VALUE).actionText("Retry").action(v -> { }).show();
        assertEquals("Saved 3 ads", shownText(manager));
        assertEquals(2, manager.getQueuedCount());

        manager.getCurrentSnackbar().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No connection", shownText(manager));
        assertEquals(0, manager.getQueuedCount());

        manager.clearMessageQueue();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(manager.getCurrentSnackbar());
    }
}
