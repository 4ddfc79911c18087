/*
 * Stand-in for play-services-analytics' CampaignTrackingReceiver (not served): Google Analytics'
 * campaign tracking is an outside analytics service, so the install referrer broadcast it is
 * handed is accepted and not sent anywhere. The app keeps its own referrer (InstallReferrerParams).
 */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
