package ng.jiji.app.monetize;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.monetize.BaseAdPool;
import ng.jiji.monetize.R;
import ng.jiji.monetize.utils.PicassoLoader;
import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

/**
 * Native-ad pool backed by AdMob. It keeps a queue of loaded ads, refills it at the threshold and
 * binds one ad per list cell.
 */
public class AdMobPool extends BaseAdPool {

    private final static int DEFAULT_ADS_BUFFER_SIZE = 1;
    private final static int DEFAULT_ADS_BUFFER_FORCE_REFRESH_SIZE = 2;

    /**
     * Thread-safe queue: ads are added by the loader callback and taken one per cell.
     */
    private final Queue<UnifiedNativeAd> ads = new LinkedBlockingQueue<>();

    private AdLoader loader;
    private String unitId;
    /**
     * Back-off delay in ms after no-fill or request errors. It doubles only while under 10 s, so
     * successive waits are 5000, 10000, 10000 and so on.
     */
    private int extraTimeout = 5000;
    private int bgColor = 0xfff7fff3;
    private final boolean requestAdsOneByOne, cropImage, videoMuted, precacheImages;
    private boolean errorTrackedOnce = false;
    private final PicassoLoader picassoLoader;
    private final int adsBufferSize, adsBufferRefreshSize;
    private final boolean isGalleryMode;

    AdMobPool(Context context, JSONObject config) {
        super(context, config);

        picassoLoader = new PicassoLoader(context);

        if (config == null) {
            config = new JSONObject();
        }

        // A missing id falls back to a fixed unit id.
        try {
            unitId = config.getString("id");
        } catch (Exception ignore) {
            unitId = "ca-app-pub-0000000000000000/0000000000";
        }

        adsBufferSize = config.optInt("buffer_size", DEFAULT_ADS_BUFFER_SIZE);
        // A buffer of 1 or less uses single loadAd calls. The default refill threshold is 2, plus
        // 1 in one-by-one mode. For example, buffer_size 1 refills while 3 or fewer ads are
        // queued, and buffer_size 5 refills while 2 or fewer are queued.
        requestAdsOneByOne = adsBufferSize <= 1;
        int defaultMinSize = requestAdsOneByOne ? 1 : 0;
        defaultMinSize += DEFAULT_ADS_BUFFER_FORCE_REFRESH_SIZE;
        adsBufferRefreshSize = config.optInt("buffer_refresh_size", defaultMinSize);
        cropImage = config.optBoolean("crop_image", true);
        videoMuted = config.optBoolean("video_muted", true);
        precacheImages = config.optBoolean("precache_images", false);

        String style = JSON.optString(config, "style");
        isGalleryMode = "gallery".equals(style);

        // An unparseable bg_color keeps the default background.
        String colorStr = JSON.optString(config, "bg_color");
        if (colorStr != null) {
            try {
                bgColor = Color.parseColor(colorStr);
            } catch (Exception e) { e.printStackTrace(); }
        }
    }

    /**
     * Downloads only when not finishing, the queue is at or below the threshold, the back-off has
     * passed and the loader is idle. force is not read.
     */
    @Override
    public void prepareNextAd(boolean force) {
        if (isFinishing) {
            return;
        }

        if (!shouldDownloadMoreAds()) {
            return;
        }

        if (nextDownloadTime != 0 && nextDownloadTime > System.currentTimeMillis()) {
            return;
        }

        if (!getAdLoader().isLoading()) {
            download();
        }
    }

    @Override
    protected void download() {
        final long now = System.currentTimeMillis();
        // A non-zero nextDownloadTime is a throttle or back-off window, and no request is sent
        // before it ends. When it is 0, a window of max(3, buffer) seconds is opened so repeated
        // calls don't stack requests. For example, buffer 5 gives 5000 ms. A successful load
        // resets it to 0.
        if (nextDownloadTime > 0L) {
            if (now < nextDownloadTime) return;
        } else {
            nextDownloadTime = now + 1000 * Math.max(3, adsBufferSize);
        }

        AdRequest.Builder builder = new AdRequest.Builder();
        if (contentUrl != null && !contentUrl.isEmpty()) {
            builder.setContentUrl(contentUrl);
        }
        if (requestAdsOneByOne) {
            getAdLoader().loadAd(builder.build());
        } else {
            getAdLoader().loadAds(builder.build(), adsBufferSize);
        }
    }

    @Override
    protected boolean isAdReady() {
        return !ads.isEmpty();
    }

    private boolean shouldDownloadMoreAds() {
        // Uses <=, so a refill starts even when the queue is exactly at the threshold.
        return ads.size() <= adsBufferRefreshSize;
    }

    private View emptyCell(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.item_empty_frame, parent, false);
    }

    @Override
    public View cellWithAd(View convertView, ViewGroup parent, LayoutInflater inflater) {
        // Each cell consumes one queued ad and immediately asks for a top-up.
        final UnifiedNativeAd ad = ads.poll();
        prepareNextAd(false);

        // With no ad ready, the cell is never null: convertView is returned as is, or an empty
        // frame.
        if (ad == null) {
            return convertView == null ? emptyCell(inflater, parent) : convertView;
        }

        final long startedView = System.currentTimeMillis();

        final View containerView;
        View convertViewContents = convertView == null ? null : convertView.findViewById(ng.jiji.app.R.id.ad_view);

        // Video goes into the MediaView, and the image view is hidden below.
        final boolean hasMedia = ad.getMediaContent() != null
                && ad.getMediaContent().hasVideoContent();

        final int viewToInflate;
        final boolean shouldReuse;

        boolean shouldUseGalleryLayout = isGalleryMode;
        // Gallery layout is dropped for video whose aspect ratio is in (0.01, 1.1], i.e. square or
        // portrait. If reading the ratio throws, it stays 1, which also drops gallery. A ratio of
        // 0 keeps gallery.
        if (hasMedia && shouldUseGalleryLayout) {
            float aspectRatio = 1;
            try {
                aspectRatio = ad.getMediaContent().getAspectRatio();
            } catch (Throwable t) { t.printStackTrace(); }
            if (aspectRatio > 0.01f && aspectRatio <= 1.1f) {
                shouldUseGalleryLayout = false;
            }
        }

        shouldReuse = convertView != null
                && convertViewContents instanceof UnifiedNativeAdView;

        final UnifiedNativeAdView adView;

        final ImageView iconView, imageView;
        final TextView titleView, footerView, textView, buttonView;

        if (shouldReuse) {
            Object adStyle = convertViewContents.getTag(ng.jiji.app.R.id.ad_style);
            // The ad_style tag holds the Boolean gallery flag set below. A mismatch forces a fresh
            // inflate, while a missing tag counts as a match.
            if (adStyle != null && !adStyle.equals(shouldUseGalleryLayout)) {
                // if the previous ad style does not fit to the new one —
                // always inflate new layout
                viewToInflate = shouldUseGalleryLayout ?
                        ng.jiji.app.R.layout.item_ad_admob_unified_gallery
                        : ng.jiji.app.R.layout.item_ad_admob_unified;
                containerView = inflater.inflate(viewToInflate, parent, false);
                adView = containerView.findViewById(ng.jiji.app.R.id.ad_view);
                adView.setBackgroundColor(bgColor);
                //
                iconView = adView.findViewById(ng.jiji.app.R.id.adIcon);
                // adIcon is optional in the layout. Without it, no icon is registered or shown.
                if (iconView != null) {
                    adView.setIconView(iconView);
                }
                imageView = adView.findViewById(ng.jiji.app.R.id.adImage);
                adView.setImageView(imageView);
                imageView.setScaleType(cropImage ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.CENTER_INSIDE);
                //
                titleView = adView.findViewById(ng.jiji.app.R.id.adTitle);
                adView.setHeadlineView(titleView);
                footerView = adView.findViewById(ng.jiji.app.R.id.adSubtitle);
                adView.setAdvertiserView(footerView);
                textView = adView.findViewById(ng.jiji.app.R.id.adDescription);
                adView.setBodyView(textView);
                buttonView = adView.findViewById(ng.jiji.app.R.id.adAction);
                adView.setCallToActionView(buttonView);
                adView.setMediaView(adView.findViewById(ng.jiji.app.R.id.adMedia));
            } else {
                // if it's an overall equal view —
                // reuse convertedView
                containerView = convertView;
                // A reused view supplies the asset views registered when it was first built.
                adView = (UnifiedNativeAdView) convertViewContents;
                //
                iconView = (ImageView) adView.getIconView();
                imageView = (ImageView) adView.getImageView();
                //
                titleView = (TextView) adView.getHeadlineView();
                footerView = (TextView) adView.getAdvertiserView();
                textView = (TextView) adView.getBodyView();
                buttonView = (TextView) adView.getCallToActionView();
            }
        } else {
            // inflate new layout
            viewToInflate = shouldUseGalleryLayout ?
                    ng.jiji.app.R.layout.item_ad_admob_unified_gallery
                    : ng.jiji.app.R.layout.item_ad_admob_unified;

            containerView = inflater.inflate(viewToInflate, parent, false);
            adView = containerView.findViewById(ng.jiji.app.R.id.ad_view);
            adView.setBackgroundColor(bgColor);
            //
            iconView = adView.findViewById(ng.jiji.app.R.id.adIcon);
            if (iconView != null) {
                adView.setIconView(iconView);
            }
            imageView = adView.findViewById(ng.jiji.app.R.id.adImage);
            adView.setImageView(imageView);
            imageView.setScaleType(cropImage ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.CENTER_INSIDE);
            //
            titleView = adView.findViewById(ng.jiji.app.R.id.adTitle);
            adView.setHeadlineView(titleView);
            footerView = adView.findViewById(ng.jiji.app.R.id.adSubtitle);
            adView.setAdvertiserView(footerView);
            textView = adView.findViewById(ng.jiji.app.R.id.adDescription);
            adView.setBodyView(textView);
            buttonView = adView.findViewById(ng.jiji.app.R.id.adAction);
            adView.setCallToActionView(buttonView);
            adView.setMediaView(adView.findViewById(ng.jiji.app.R.id.adMedia));
        }

        // Records which layout this view holds, for the reuse check on the next bind.
        adView.setTag(ng.jiji.app.R.id.ad_style, shouldUseGalleryLayout);

        // destroy the previous ad to avoid memory leaks
        Object previousAd = parent.getTag();
        if (previousAd instanceof UnifiedNativeAd) {
            try {
                ((UnifiedNativeAd) previousAd).destroy();
            } catch (Exception e) { e.printStackTrace(); }
        }
        parent.setTag(ad);

        titleView.setText(ad.getHeadline());
        footerView.setText(ad.getAdvertiser());
        textView.setText(ad.getBody());
        buttonView.setText(ad.getCallToAction());

        if (hasMedia) {
            // Here MediaView is used to display the image
            imageView.setVisibility(View.GONE);
        } else {
            displayImage(getImageFromAd(ad), imageView);
        }

        if (iconView != null) {
            displayImage(ad.getIcon(), iconView);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(ad);

        return containerView;
    }

    private void displayImage(NativeAd.Image image, ImageView view) {
        if (image == null) {
            view.setVisibility(View.GONE);
            return;
        }
        final Drawable drawable = image.getDrawable();
        if (drawable != null) {
            view.setImageDrawable(drawable);
            view.setVisibility(View.VISIBLE);
        } else if (image.getUri() != null) {
            // URI images are always center-cropped here, whatever crop_image says. Drawables keep
            // the scale type set when the cell was built.
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setVisibility(View.VISIBLE);
            picassoLoader.loadImageUrl(image.getUri().toString(), view);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Only the first image is used. Returns null when there are none.
     */
    private NativeAd.Image getImageFromAd(UnifiedNativeAd ad) {
        final List<NativeAd.Image> images = ad.getImages();
        if (images == null || images.isEmpty()) {
            return null;
        }
        return images.get(0);
    }

    /**
     * Only the first internal or invalid-request error per pool is logged as a non-fatal event.
     */
    private void trackErrorOnce(LoadAdError reason) {
        if (errorTrackedOnce) {
            return;
        }
        errorTrackedOnce = true;
        JijiApp.app().getEventsManager()
                .log(new Event.NonFatal(
                        new RuntimeException("Admob error: "
                                + reason.getCode() + " for " + unitId + ": "
                                + reason.toString())));
    }

    /**
     * A null reason means one ad arrived. In one-by-one mode, or once a multi-ad batch has
     * finished loading, the throttle is cleared and the queue is topped up again. No-fill and
     * request errors back off for extraTimeout. Any other error retries at once.
     */
    private void onAdLoadingFinished(LoadAdError reason) {
        if (reason == null) {
            if (requestAdsOneByOne || !getAdLoader().isLoading()) {
                nextDownloadTime = 0;
                prepareNextAd(false);
            }
            return;
        }

        switch (reason.getCode()) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                trackErrorOnce(reason);
                nextDownloadTime = System.currentTimeMillis() + extraTimeout;
                if (extraTimeout < 10_000) {
                    extraTimeout *= 2;
                }
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                nextDownloadTime = System.currentTimeMillis() + extraTimeout;
                if (extraTimeout < 10_000) {
                    extraTimeout *= 2;
                }
                break;
            default:
                if (requestAdsOneByOne || !getAdLoader().isLoading()) {
                    nextDownloadTime = 0;
                    prepareNextAd(false);
                }
                break;
        }
    }

    /**
     * Built once on first use, so unit id and options are fixed from then on. Precaching asks the
     * SDK for drawables instead of image URLs. The application context is used if the weak context
     * was cleared.
     */
    private AdLoader getAdLoader() {
        if (loader == null) {
            NativeAdOptions.Builder builder = new NativeAdOptions.Builder()
                    .setReturnUrlsForImageAssets(!precacheImages);

            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(videoMuted)
                    .build();

            builder.setVideoOptions(videoOptions);

            final Context context = this.context.get();

            loader = new AdLoader.Builder(context == null ? JijiApp.app() : context, unitId)
                    .withNativeAdOptions(builder.build())
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError reason) {
                            super.onAdFailedToLoad(reason);
                            Log.v("Ads", "request failed with code " + reason.getCode()
                                            + " for " + unitId
                                            + " : " + reason.toString());
                            onAdLoadingFinished(reason);
                        }
                    })
                    .forUnifiedNativeAd(ad -> {
                        // Only non-null ads are queued.
                        if (ad != null) {
                            Log.v("Ads", "request success for " + unitId);
                            ads.add(ad);
                            onAdLoadingFinished(null);
                        }
                    })
                    .build();
        }

        return loader;
    }

}
