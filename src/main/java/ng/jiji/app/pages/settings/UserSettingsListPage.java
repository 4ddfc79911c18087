package ng.jiji.app.pages.settings;

import android.os.Bundle;
import android.view.View;

import java.util.Set;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.app.navigation.NavigationParams;
import ng.jiji.bl_entities.profile.Profile;
import ng.jiji.utils.collections.Sets;

/**
 * The list of the signed-in user's settings; each row opens its settings page, the last one signs
 * out.
 */
public class UserSettingsListPage extends BasePage {

    private static final int[] ROWS = {
            R.id.settings_account, R.id.change_password, R.id.change_phone, R.id.settings_company,
            R.id.settings_notifications, R.id.settings_chat, R.id.settings_feedback,
            R.id.settings_social, R.id.settings_delivery, R.id.settings_delete_account, R.id.logout
    };

    public UserSettingsListPage() {
        layout = R.layout.fragment_user_settings_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (int id : ROWS) {
            view.findViewById(id).setOnClickListener(this);
        }
        // the router has just saved the session's profile: rows the account may not use are hidden
        Profile profile = JijiApp.app().getProfileManager().getProfile();
        if (profile != null) {
            view.findViewById(R.id.settings_chat).setVisibility(profile.canSwitchChat() ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.settings_feedback).setVisibility(
                    Boolean.TRUE.equals(profile.canSwitchFeedback()) ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.settings_delete_account).setVisibility(
                    profile.canManageAccount() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.settings_account) {
            open(RequestBuilder.makeAccountSettings());
        } else if (id == R.id.change_password) {
            open(RequestBuilder.makeSettingsChangePassword());
        } else if (id == R.id.change_phone) {
            open(RequestBuilder.makePhoneSettings(null));
        } else if (id == R.id.settings_company) {
            open(RequestBuilder.makeCompanySettings(null));
        } else if (id == R.id.settings_notifications) {
            open(RequestBuilder.makeManageNotifications());
        } else if (id == R.id.settings_chat) {
            open(RequestBuilder.makeManageChats());
        } else if (id == R.id.settings_feedback) {
            open(RequestBuilder.makeManageFeedback());
        } else if (id == R.id.settings_social) {
            open(RequestBuilder.makeSocialSettings());
        } else if (id == R.id.settings_delivery) {
            open(RequestBuilder.makeDeliverySettings());
        } else if (id == R.id.settings_delete_account) {
            open(RequestBuilder.makeUserDeleteAccount());
        } else if (id == R.id.logout) {
            JijiApp.app().getProfileManager().logout(callbacks, response -> {
                if (!isFinishing() && response.isSuccess()) {
                    getRouter().openWithAnim(RequestBuilder.makeHome(), NavigationParams.CLEAR_HISTORY());
                }
            });
        } else {
            super.onClick(v);
        }
    }

    @Override
    public int getTopBarLayout() {
        return R.layout.menu_def_back;
    }

    @Override
    protected Set<Integer> getTopBarButtons() {
        return Sets.newHashSet(R.id.title, R.id.back);
    }

    @Override
    public String getPageName() {
        return "Settings";
    }

    @Override
    protected CharSequence getTitle() {
        return "Settings";
    }
}
