package ng.jiji.app.receivers;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    private void receive(String referrer) {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
        if (referrer != null) {
            intent.putExtra("referrer", referrer);
        }
        new InstallReceiver().onReceive(context, intent);
    }

    @Test
    public void installBroadcastStoresTheReferrerParams() {
        receive("uid%3D42%26browser%3Dchrome%26referral_token%3Dabc");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        assertEquals("uid=42&browser=chrome&referral_token=abc", prefs.getString("install_source", null));
        assertEquals("42", prefs.getString("install_uid", null));
        assertEquals("chrome", prefs.getString("install_browser", null));
        assertEquals("abc", prefs.getString("referral_token", null));

        // a broadcast without a referrer leaves the stored params as they are
        receive(null);
        assertEquals("42", prefs.getString("install_uid", null));

        // a new referrer replaces them, dropping the values it lacks
        receive("uid=7");
        assertEquals("7", prefs.getString("install_uid", null));
        assertEquals(null, prefs.getString("install_browser", null));
    }
}
