package ng.jiji.app.monetize;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import ng.jiji.monetize.BaseAdPool;
import ng.jiji.monetize.R;

import org.json.JSONObject;

/**
 * Banner pool on PublisherAdView. Nothing is preloaded, so isAdReady is always true and every cell
 * starts its own request.
 */
public class AdMobWebPool extends BaseAdPool {

    private String mUnitId;
    private AdSize adSize = AdSize.BANNER;

    AdMobWebPool(Context context, JSONObject config) {
        super(context, config);

        // id, width and height are read in one try. Any failure, including a null config or
        // missing width, sets the fallback unit id even if id was read.
        try {
            mUnitId = config.getString("id");
            int width = config.getInt("width");
            int height = config.getInt("height");
            // Non-positive sizes keep BANNER. Exact banner dimensions reuse the constant.
            if (width > 0 && height > 0) {
                if (width == AdSize.BANNER.getWidth() && height == AdSize.BANNER.getHeight())
                    adSize = AdSize.BANNER;
                else
                    adSize = new AdSize(width, height);
            }
        } catch (Exception ignore) {
            mUnitId = "ca-app-pub-0000000000000000/0000000000";
        }
    }

    @Override
    protected void download() {

    }

    @Override
    protected boolean isAdReady() {
        return true;
    }

    @Override
    public View cellWithAd(View convertView, ViewGroup parent, LayoutInflater inflater) {
        Context context = this.context.get();
        if (context == null) return null;

        PublisherAdView mAdView;
        // convertView is reused only when the parent's unit_id tag equals this unit id and the
        // view is a PublisherAdView.
        if (mUnitId.equals(parent.getTag(R.id.unit_id)) && (convertView instanceof PublisherAdView)){
            mAdView = (PublisherAdView) convertView;
        } else {
            mAdView = new PublisherAdView(context);
            parent.setTag(R.id.unit_id, mUnitId);
            mAdView.setBackgroundResource(0);
            mAdView.setAdUnitId(mUnitId);
            // A custom size is offered with BANNER as the alternate size.
            if (adSize != null && !AdSize.BANNER.equals(adSize)) {
                mAdView.setAdSizes(adSize, AdSize.BANNER);
            } else {
                mAdView.setAdSizes(AdSize.BANNER);
            }

            // Only RelativeLayout and FrameLayout parents get centered, full-width params.
            if (parent instanceof RelativeLayout) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                mAdView.setLayoutParams(params);
            } else if (parent instanceof FrameLayout) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                mAdView.setLayoutParams(params);
            }
        }

        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        // Every call issues a new request, including for a reused view.
        mAdView.loadAd(adRequest);

        return mAdView;
    }
}
