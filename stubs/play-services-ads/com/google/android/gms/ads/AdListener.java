// Stand-in for the Google Mobile Ads SDK (an ad service: the served 19.0.1 lacks LoadAdError,
// and no served version has both it and the unified native ads the app calls). Only the members
// the app calls. With no ad service to reach, every request ends in "no fill".
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
