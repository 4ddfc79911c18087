/*
 * Shows the notification settings screen by creating the presenter, supplying the three container
 * layouts, and rendering each list of models as one switch per row. Switch changes go back to the
 * presenter through onCheckedChanged. The presenter can later reset a single switch through
 * updateNotificationSetting, which finds it in the model-to-switch map.
 */
package ng.jiji.app.pages.settings.toggle_notifications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ng.jiji.app.R;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.utils.collections.Sets;

public class UserSettingsNotificationsPage extends BasePage
        implements CompoundButton.OnCheckedChangeListener, UserNotificationSettingsPresenter.IView {

    private ViewGroup pushNotificationSettingsLayout;
    private ViewGroup emailNotificationSettingsLayout;
    private ViewGroup smsNotificationSettingsLayout;
    private UserNotificationSettingsPresenter presenter;
    /**
     * Lets updateNotificationSetting find the switch drawn for a given model, and is filled each
     * time a section is drawn.
     */
    private final Map<NotificationSettingViewModel, SwitchCompat> viewMap = new HashMap<>();

    public UserSettingsNotificationsPage() {
        layout = R.layout.fragment_manage_notifications;
    }

    @Override
    protected Set<Integer> getTopBarButtons() {
        return Sets.newHashSet(R.id.title, R.id.back);
    }

    @Override
    public int getTopBarLayout() {
        return R.layout.menu_def_back;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        presenter = new UserNotificationSettingsPresenter(this);
        presenter.setInitialData(request);
        // Layouts must be bound before present, which draws into them straight away.
        bindSubviews(view);
        presenter.present();
    }

    private void bindSubviews(View root) {
        pushNotificationSettingsLayout = root.findViewById(R.id.push_notification_settings_layout);
        emailNotificationSettingsLayout = root.findViewById(R.id.email_notification_settings_layout);
        smsNotificationSettingsLayout = root.findViewById(R.id.sms_notification_settings_layout);
    }

    @Override
    public void showPushNotificationSettings(List<NotificationSettingViewModel> models) {
        showNotificationsInLayout(models, pushNotificationSettingsLayout);
    }

    @Override
    public void showEmailNotificationSettings(List<NotificationSettingViewModel> models) {
        showNotificationsInLayout(models, emailNotificationSettingsLayout);
    }

    @Override
    public void showSmsNotificationSettings(List<NotificationSettingViewModel> models) {
        showNotificationsInLayout(models, smsNotificationSettingsLayout);
    }

    @Override
    public void updateNotificationSetting(NotificationSettingViewModel model) {
        // setChecked here fires onCheckedChanged, which the presenter ignores because the model
        // already holds this value.
        SwitchCompat switcher = viewMap.get(model);
        if (switcher != null) {
            switcher.setChecked(model.enabled);
        }
    }

    private void showNotificationsInLayout(List<NotificationSettingViewModel> models, ViewGroup layout) {
        // Clearing first lets the remote reload replace the rows drawn from local data instead of
        // adding to them.
        layout.removeAllViews();
        final LayoutInflater inflater = getLayoutInflater();
        for (NotificationSettingViewModel model : models) {
            final SwitchCompat switcher = (SwitchCompat) inflater.inflate(R.layout.item_notification_settings, layout, false);
            // The state is set before the listener is attached, so applying the initial value does
            // not reach the presenter.
            switcher.setChecked(model.enabled);
            // The tag carries the model back to onCheckedChanged.
            switcher.setTag(model);
            switcher.setOnCheckedChangeListener(this);
            switcher.setText(model.title);
            layout.addView(switcher);
            viewMap.put(model, switcher);
        }
    }

    @Override
    protected CharSequence getTitle() {
        return "Notification settings";
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.prepareToFinish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        // Each switch drawn by showNotificationsInLayout has its model as tag, so the cast holds
        // for those switches.
        presenter.setNotificationEnabled((NotificationSettingViewModel) buttonView.getTag(), checked);
    }

    @Override
    public String getPageName() {
        return "NotificationSettings";
    }
}
