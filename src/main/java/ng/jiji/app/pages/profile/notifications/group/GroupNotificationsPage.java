package ng.jiji.app.pages.profile.notifications.group;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.pages.profile.notifications.BaseNotificationsPage;
import ng.jiji.networking.base.OnFinish;

import org.json.JSONObject;

/**
 * The notifications of one group (the request's regionId). The router has already loaded the
 * first page into the request's params.
 */
public class GroupNotificationsPage extends BaseNotificationsPage {

    public GroupNotificationsPage() {
        layout = R.layout.fragment_user_notifications_specific_type;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.profile_notifications);
    }

    /**
     * Taken once: a refresh or a later visit loads the list from the server again.
     */
    @Override
    protected JSONObject takeLoadedPage() {
        JSONObject loaded = request.getParams();
        request.setParams(null);
        return loaded;
    }

    @Override
    protected void loadNotifications(long lastId, OnFinish onFinish) {
        JijiApp.app().getApi().groupNotificationsDetail(request.getRegionId(), (int) lastId, onFinish);
    }
}
