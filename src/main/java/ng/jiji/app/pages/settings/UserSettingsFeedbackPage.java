package ng.jiji.app.pages.settings;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.bl_entities.profile.Profile;

/**
 * Turns the feedback that other users may leave on the profile on or off.
 */
public class UserSettingsFeedbackPage extends UserSettingsSwitchPage {

    public UserSettingsFeedbackPage() {
        layout = R.layout.fragment_user_settings_feedback;
    }

    @Override
    protected String getSettingName() {
        return "feedback_enabled";
    }

    @Override
    protected boolean isSettingEnabled(Profile profile) {
        return profile.isFeedbackEnabled();
    }

    @Override
    protected void onSettingSaved(boolean enabled) {
        Profile profile = JijiApp.app().getProfileManager().getProfile();
        if (profile != null) {
            profile.setFeedbackEnabled(enabled);
            JijiApp.app().getProfileManager().saveProfile(profile);
        }
    }

    @Override
    public String getPageName() {
        return "FeedbackSettings";
    }

    @Override
    protected CharSequence getTitle() {
        return "Feedback settings";
    }
}
