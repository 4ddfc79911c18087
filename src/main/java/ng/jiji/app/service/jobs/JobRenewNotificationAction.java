package ng.jiji.app.service.jobs;

import android.content.Context;

import org.json.JSONObject;

import ng.jiji.app.JijiApp;
import ng.jiji.app.managers.Parsers;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.networking.requests.JSONResponse;

/**
 * Carries out the answer given on the renew notification's buttons: "sold" closes the advert,
 * "not yet" renews it.
 */
public class JobRenewNotificationAction extends BaseJob {

    public enum Action {
        RENEW,
        CLOSE
    }

    private final String adJson;
    private final Action action;

    public JobRenewNotificationAction(Context context, String adJson, Action action) {
        super(context);
        this.adJson = adJson;
        this.action = action;
    }

    @Override
    public void run() {
        try {
            AdItem ad = (AdItem) Parsers.forAdItem().parseItem(new JSONObject(adJson));
            JSONResponse response = action == Action.RENEW
                    ? JijiApp.app().getApi().userAdvertRenew(ad.getId())
                    : JijiApp.app().getApi().userAdvertClose(ad.getId());
            if (response != null && response.statusCode == 200) {
                RenewNotificationJob.trackEvent(action == Action.RENEW ? "renew" : "close");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
