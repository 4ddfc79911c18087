package ng.jiji.app.service.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import ng.jiji.app.storage.dbs.DBHelper;
import ng.jiji.bl_entities.notification.RemoteNotification;

@RunWith(RobolectricTestRunner.class)
public class SaveRemoteNotificationsJobTest {

    private static RemoteNotification notification(long id, String title) throws Exception {
        return new RemoteNotification(new JSONObject().put("id", id).put("title", title));
    }

    @Test
    public void savedNotificationsAreReadBackOncePerId() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        new SaveRemoteNotificationsJob(context, Arrays.asList(notification(1, "old"), notification(2, "two"))).run();
        // the server sends notification 1 again, changed
        new SaveRemoteNotificationsJob(context, Arrays.asList(notification(1, "new"))).run();
        // the clean-up of old notifications keeps the ones just saved
        ng.jiji.app.storage.NotificationCenter.deleteOld(context);

        List<RemoteNotification> saved = new DBHelper(context).getRemoteNotifications(0, 10);
        assertEquals(2, saved.size());
        assertEquals(2, saved.get(0).getId());
        assertEquals("new", saved.get(1).toJSON().getString("title"));
    }
}
