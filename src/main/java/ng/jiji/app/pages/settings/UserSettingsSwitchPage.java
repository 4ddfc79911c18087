package ng.jiji.app.pages.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import java.util.Set;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.bl_entities.profile.Profile;
import ng.jiji.utils.collections.Sets;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

/**
 * A settings page with one switch for one profile setting, sent as {"settings": {name: value}}
 * through the profile edit request. A refused change puts the switch back.
 */
abstract class UserSettingsSwitchPage extends BasePage implements CompoundButton.OnCheckedChangeListener {

    private SwitchCompat switcher;

    protected abstract String getSettingName();

    protected abstract boolean isSettingEnabled(Profile profile);

    protected abstract void onSettingSaved(boolean enabled);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        switcher = view.findViewById(R.id.setting_switch);
        Profile profile = JijiApp.app().getProfileManager().getProfile();
        switcher.setChecked(profile != null && isSettingEnabled(profile));
        switcher.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean enabled) {
        JSONObject body = new JSONObject();
        try {
            body.put("settings", new JSONObject().put(getSettingName(), enabled));
        } catch (Exception e) {
            e.printStackTrace();
        }
        callbacks.progressShow(R.string.saving_settings_dlg);
        JijiApp.app().getApi().profileEdit(body, (result, status) -> {
            boolean ok = status == Status.S_OK && result != null
                    && JSON.optString(result, "status", "error").equals("ok");
            if (ok) {
                onSettingSaved(enabled);
            }
            if (isFinishing()) {
                return;
            }
            callbacks.progressHide();
            if (ok) {
                showInstantMessage(1000, R.string.settings_saved);
            } else {
                // back to the value the server still holds, without sending it again
                switcher.setOnCheckedChangeListener(null);
                switcher.setChecked(!enabled);
                switcher.setOnCheckedChangeListener(this);
                if (!handleError(status, result)) {
                    showInstantMessage(1000, R.string.settings_save_error);
                }
            }
        });
    }

    @Override
    public int getTopBarLayout() {
        return R.layout.menu_def_back;
    }

    @Override
    protected Set<Integer> getTopBarButtons() {
        return Sets.newHashSet(R.id.title, R.id.back);
    }
}
