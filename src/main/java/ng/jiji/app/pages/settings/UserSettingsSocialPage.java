package ng.jiji.app.pages.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.Set;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.bl_entities.profile.Profile;
import ng.jiji.utils.collections.Sets;
import ng.jiji.utils.interfaces.Status;

import org.json.JSONObject;

/**
 * Links the profile to a Facebook or Google account, or drops the link, for signing in with them.
 */
public class UserSettingsSocialPage extends BasePage {

    private Button facebookButton;
    private Button googleButton;

    public UserSettingsSocialPage() {
        layout = R.layout.fragment_user_settings_social;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        facebookButton = view.findViewById(R.id.fb_login);
        googleButton = view.findViewById(R.id.gplus_login);
        facebookButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        showState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // a Google link made meanwhile comes back through the activity: the session tells it
        JijiApp.app().getProfileManager().checkSession(callbacks, (result, status) -> {
            if (!isFinishing()) showState();
        });
    }

    private void showState() {
        Profile profile = JijiApp.app().getProfileManager().getProfile();
        boolean facebook = profile != null && profile.hasFacebookAuth();
        boolean google = profile != null && profile.hasGoogleAuth();
        facebookButton.setText(facebook ? R.string.social_disconnect_facebook : R.string.social_connect_facebook);
        googleButton.setText(google ? R.string.social_disconnect_google : R.string.social_connect_google);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Profile profile = JijiApp.app().getProfileManager().getProfile();
        if (id == R.id.fb_login) {
            if (profile != null && profile.hasFacebookAuth()) {
                callbacks.progressShow(R.string.saving_settings_dlg);
                JijiApp.app().getApi().profileDetachFacebook(this::onLinkChanged);
            } else {
                callbacks.getSocialNetworks().connectFB(this::onLinkChanged);
            }
        } else if (id == R.id.gplus_login) {
            if (profile != null && profile.hasGoogleAuth()) {
                callbacks.progressShow(R.string.saving_settings_dlg);
                JijiApp.app().getApi().profileDetachGPlus(this::onLinkChanged);
            } else {
                callbacks.getSocialNetworks().connectGPlus(request);
            }
        } else {
            super.onClick(v);
        }
    }

    private void onLinkChanged(JSONObject result, Status status) {
        if (isFinishing()) return;
        callbacks.progressHide();
        if (status == Status.S_OK) {
            JijiApp.app().getProfileManager().checkSession(callbacks, (data, st) -> {
                if (!isFinishing()) showState();
            });
        } else {
            handleError(status, result);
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
        return "SocialSettings";
    }

    @Override
    protected CharSequence getTitle() {
        return "Social networks";
    }
}
