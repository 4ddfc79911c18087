package ng.jiji.app.pages.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Set;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.common.entities.delivery.DeliverySettings;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.utils.collections.Sets;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

/**
 * The seller's delivery settings: the pick-up address that the couriers come to. The router loads
 * the settings before the page opens and hands them in as the request's params.
 */
public class UserSettingsDeliveryPage extends BasePage {

    private DeliverySettings settings;
    private EditText address;
    private TextView state;

    public UserSettingsDeliveryPage() {
        layout = R.layout.fragment_user_settings_delivery;
    }

    public static UserSettingsDeliveryPage newInstance(JSONObject params) {
        UserSettingsDeliveryPage page = new UserSettingsDeliveryPage();
        page.settings = new DeliverySettings(params == null ? new JSONObject() : params);
        return page;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (settings == null) {
            // recreated page: the params hold the settings again
            settings = new DeliverySettings(request.getParams() == null ? new JSONObject() : request.getParams());
        }
        address = view.findViewById(R.id.address);
        state = view.findViewById(R.id.textState);
        address.setText(settings.toJSON().optString("address", ""));
        showState();
        view.findViewById(R.id.save).setOnClickListener(this);
    }

    private boolean canDelivery() {
        return settings.toJSON().optBoolean("can_delivery", false);
    }

    private void showState() {
        state.setText(canDelivery() ? R.string.delivery_settings_active : R.string.delivery_settings_inactive);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save) {
            save();
        } else {
            super.onClick(v);
        }
    }

    private void save() {
        JSONObject body = new JSONObject();
        try {
            body.put("address", address.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        callbacks.progressShow(R.string.saving_settings_dlg);
        JijiApp.app().getApi().saveDeliverySettings(body, (result, status) -> {
            if (status == Status.S_OK && result != null) {
                settings = new DeliverySettings(result);
                JijiApp.app().getProfileManager().setDeliverySettings(canDelivery() ? settings : null);
            }
            if (isFinishing()) return;
            callbacks.progressHide();
            if (status == Status.S_OK && result != null) {
                showState();
                showInstantMessage(1000, R.string.settings_saved);
            } else if (status == Status.S_ERROR && JSON.optString(result, "message", null) != null) {
                showInstantMessage(2000, JSON.optString(result, "message"));
            } else {
                handleError(status, result);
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

    @Override
    public String getPageName() {
        return "DeliverySettings";
    }

    @Override
    protected CharSequence getTitle() {
        return "Delivery settings";
    }
}
