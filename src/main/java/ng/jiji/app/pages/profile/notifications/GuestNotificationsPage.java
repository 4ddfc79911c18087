package ng.jiji.app.pages.profile.notifications;

import android.os.Bundle;
import android.view.View;

import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.base.view.BasePage;

/**
 * What a guest sees in place of notifications: a prompt to sign in, which then leads on to the
 * notifications.
 */
public class GuestNotificationsPage extends BasePage {

    public GuestNotificationsPage() {
        layout = R.layout.fragment_notifications;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.profile_notifications);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.but_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.but_login) {
            open(RequestBuilder.makeUnauthorized(RequestBuilder.makeUserJijiNotifications(), "notifications"));
        } else {
            super.onClick(v);
        }
    }
}
