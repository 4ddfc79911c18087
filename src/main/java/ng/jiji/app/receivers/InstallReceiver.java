/*
 * Handles an install broadcast in two independent steps. The intent is first forwarded to the
 * Analytics campaign receiver, then the "referrer" extra is parsed and saved to shared
 * preferences. Each step has its own try block, so a failure in the first does not prevent the
 * second.
 */
package ng.jiji.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class InstallReceiver extends BroadcastReceiver {

    public InstallReceiver() {}

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Using Analytics API
            CampaignTrackingReceiver receiver = new CampaignTrackingReceiver();
            receiver.onReceive(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        try {
            // Customizing params of installation
            String referrer = intent.getStringExtra("referrer");
            // With no referrer extra, nothing is stored or cleared.
            if (referrer != null) {
                new InstallReferrerParams(referrer).save(context);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
