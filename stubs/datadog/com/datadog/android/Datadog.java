// Stand-in for Datadog's Android SDK (not served by any registry here): only the members the app
// calls. Keeps the configuration and the consent; the stand-in uploads nothing, so its loggers
// write to logcat only.
package com.datadog.android;

import android.content.Context;

import com.datadog.android.privacy.TrackingConsent;

public final class Datadog {

    private static volatile DatadogConfig config;
    private static volatile TrackingConsent consent = TrackingConsent.PENDING;

    private Datadog() {}

    public static void initialize(Context context, TrackingConsent trackingConsent, DatadogConfig datadogConfig) {
        config = datadogConfig;
        consent = trackingConsent;
    }
}
