// Stand-in for Datadog's Android SDK (not served by any registry here): only the members the app
// calls. Whether the user agreed to have data collected.
package com.datadog.android.privacy;

public enum TrackingConsent {
    GRANTED,
    PENDING
}
