package ng.jiji.app.pages.settings;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.bl_entities.profile.Profile;

/**
 * Turns the chat with buyers on or off.
 */
public class UserSettingsChatPage extends UserSettingsSwitchPage {

    public UserSettingsChatPage() {
        layout = R.layout.fragment_user_settings_chat;
    }

    @Override
    protected String getSettingName() {
        return "chat_enabled";
    }

    @Override
    protected boolean isSettingEnabled(Profile profile) {
        return profile.isChatEnabled();
    }

    @Override
    protected void onSettingSaved(boolean enabled) {
        JijiApp.app().getProfileManager().setChatEnabled(enabled);
    }

    @Override
    public String getPageName() {
        return "ChatSettings";
    }

    @Override
    protected CharSequence getTitle() {
        return "Chat settings";
    }
}
