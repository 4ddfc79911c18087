package ng.jiji.app.service.jobs;

import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.TimeUnit;

import ng.jiji.app.JijiApp;
import ng.jiji.app.managers.Parsers;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.profile.ProfileConverter;

import org.json.JSONObject;

/**
 * On the "followed_recommended_advert" push: fetches the best new advert of the sellers the user
 * follows, posted in the last 24 hours, and shows it. The push's title and text, when given,
 * replace the default ones.
 */
public class JobCheckBestFollowedUserNewAds extends AdvertNotificationJob {
    public static final String TAG = "Followed_recommended_advert";

    public JobCheckBestFollowedUserNewAds(Context appContext, Bundle extras) {
        super(appContext, extras);
    }

    @Override
    public void run() {
        try {
            long since = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(24);
            JSONObject item = advertItem(JijiApp.app().getApi().getBestFollowedUserAds(since));
            AdItem ad = (AdItem) Parsers.forAdItem().parseItem(item);
            showAdvert(TAG, ad, ProfileConverter.parseName(item) + " has added new advert", ad.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getNotificationSlot() {
        return 12730;
    }
}
