/*
 * Adds a top banner ad to an advert screen. It puts an ad view into a caller-supplied wrapper and
 * hides the wrapper. The ad request fires after a short delay. The wrapper is shown again only
 * once an ad has loaded, so a failed or skipped load leaves nothing visible.
 */
package ng.jiji.app.monetize;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.lang.ref.WeakReference;

public class SpecificAds {

    /**
     * Call on the main thread; the wrapper stays GONE until the listener below reports a loaded
     * ad.
     */
    public static void addAdvertTopBanner(Context ctx, final FrameLayout viewWrapper) {
        PublisherAdView publisherAdView = new PublisherAdView(ctx);
        publisherAdView.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
        publisherAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE, AdSize.BANNER, AdSize.FULL_BANNER, AdSize.LARGE_BANNER);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        publisherAdView.setLayoutParams(params);
        publisherAdView.postDelayed(() -> {
            // After the 300 ms delay the request is skipped if the view is no longer attached.
            // isAttachedToWindow exists only from API 19, so older devices always load.
            if (Build.VERSION.SDK_INT >= 19 && !publisherAdView.isAttachedToWindow()) return;
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                    .build();
            publisherAdView.loadAd(adRequest);
        }, 300);
        // Hidden first so an empty or failed slot takes no space in the layout.
        viewWrapper.setVisibility(View.GONE);
        viewWrapper.addView(publisherAdView,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        // A weak reference means that if the wrapper has been garbage-collected by the time the ad
        // loads, the callback simply does nothing.
        WeakReference<FrameLayout> parentViewRef = new WeakReference<>(viewWrapper);
        publisherAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                try {
                    View v = parentViewRef.get();
                    if (v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
