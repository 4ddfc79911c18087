package ng.jiji.app.pages.profile.notifications.jiji_notifications;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.pages.profile.notifications.BaseNotificationsPage;
import ng.jiji.networking.base.OnFinish;

/**
 * The signed-in user's notifications.
 */
public class JijiNotificationsPage extends BaseNotificationsPage {

    public JijiNotificationsPage() {
        layout = R.layout.fragment_user_jiji_notifications;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.profile_notifications);
    }

    @Override
    protected void loadNotifications(long lastId, OnFinish onFinish) {
        JijiApp.app().getApi().sellerNotifications((int) lastId, onFinish);
    }
}
