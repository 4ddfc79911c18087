package ng.jiji.app.service.jobs;

import android.content.Context;
import android.os.Bundle;

import ng.jiji.app.JijiApp;
import ng.jiji.app.managers.Parsers;
import ng.jiji.app.managers.ProfileManager;
import ng.jiji.bl_entities.ad.AdItem;

/**
 * On the "promo_top_ctr_ad" push: fetches the user's own advert that draws the most clicks and
 * suggests promoting it. The push's title and text, when given, replace the default ones.
 */
public class JobCheckPromoCtrAd extends AdvertNotificationJob {
    public static final String TAG = "Promo_top_ctr_ad";

    public JobCheckPromoCtrAd(Context appContext, Bundle extras) {
        super(appContext, extras);
    }

    @Override
    public void run() {
        try {
            JijiApp app = JijiApp.app();
            AdItem ad = (AdItem) Parsers.forAdItem().parseItem(advertItem(app.getApi().getPromoCtrAds()));
            String title = ProfileManager.templateOrFixedString(
                    app.getProfileManager().getProfile(),
                    "Dear User!", "Dear {user_name}");
            showAdvert(TAG, ad, title, "Your advert '" + ad.getTitle() + "' is popular. Promote it to sell faster!");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getNotificationSlot() {
        return 12731;
    }
}
