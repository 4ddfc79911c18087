/*
 * Builds and keeps the three lists of notification switches for the settings screen. Push switches
 * are stored only on the device, while e-mail and SMS switches live on the server and are cached
 * locally as raw JSON. present fills every list from local storage and shows them at once. It then
 * asks the server for current e-mail and SMS values and redraws those two sections when the answer
 * arrives. setNotificationEnabled receives each switch change from the view, saves push changes
 * locally, and sends e-mail or SMS changes to the server, rolling the model back if the request
 * fails.
 */
package ng.jiji.app.pages.settings.toggle_notifications;

import android.content.Context;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.app.JijiApp;
import ng.jiji.app.NavigateCallbacks;
import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.config.NotificationSettings;
import ng.jiji.base.presenter.BasePresenter;
import ng.jiji.base.view.IBaseView;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.networking.http.HttpHeader;
import ng.jiji.networking.parsers.IObjectParser;
import ng.jiji.utils.json.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

class UserNotificationSettingsPresenter extends BasePresenter<UserNotificationSettingsPresenter.IView> {
    /**
     * Device-side store holding per-slug push flags plus the last e-mail/SMS array received from
     * the server.
     */
    private final NotificationSettings settings;
    private final List<NotificationSettingViewModel> pushNotificationSettings = new ArrayList<>();
    private final List<NotificationSettingViewModel> emailNotificationSettings = new ArrayList<>();
    private final List<NotificationSettingViewModel> smsNotificationSettings = new ArrayList<>();
    /**
     * One parser instance serves both the network responses and the re-parsing of the cached array
     * in loadLocalSettings.
     */
    private final NotificationSettingsResponse.Parser parser = new NotificationSettingsResponse.Parser();
    private final Context appContext;

    UserNotificationSettingsPresenter(IView view) {
        super(view);
        this.appContext = view.getApplicationContext();
        this.settings = new NotificationSettings(this.appContext);
    }

    void setInitialData(PageRequest initialRequest) {

    }

    void prepareToFinish() {

    }

    /**
     * Local data is shown first so the screen is filled without waiting for the network; the
     * remote call replaces only the e-mail and SMS sections.
     */
    void present() {
        loadLocalSettings();
        view.showPushNotificationSettings(pushNotificationSettings);
        view.showEmailNotificationSettings(emailNotificationSettings);
        view.showSmsNotificationSettings(smsNotificationSettings);
        loadRemoteSettings();
    }

    private void loadRemoteSettings() {
        JijiApp.app().getApi().getRemoteNotificationsSettings(parser, response -> {
            if (response.isSuccess()) {
                // The whole "result" array, SMS entries included, is cached so the next
                // loadLocalSettings can split it again the same way.
                settings.setEmailNotificationSettings(((NotificationSettingsResponse) response.getResult()).rawList);
                // Cleared before refilling because loadLocalSettings already added the cached
                // values; without this every e-mail and SMS row would appear twice.
                emailNotificationSettings.clear();
                emailNotificationSettings.addAll(Stream.of(((NotificationSettingsResponse) response.getResult()).settings)
                        .filter(model -> model.type == NotificationType.EMAIL)
                        .toList());
                smsNotificationSettings.clear();
                smsNotificationSettings.addAll(Stream.of(((NotificationSettingsResponse) response.getResult()).settings)
                        .filter(model -> model.type == NotificationType.SMS)
                        .toList());
                // The callback may arrive after the page has closed, so the view is touched only
                // while it is still alive.
                if (view != null && !view.isFinishing()) {
                    view.showEmailNotificationSettings(emailNotificationSettings);
                    view.showSmsNotificationSettings(smsNotificationSettings);
                }
            }
        });
    }

    /**
     * Appends to the three lists. Push rows come from a fixed set of six types, each read from
     * local storage by its slug and titled from string resources.
     */
    private void loadLocalSettings() {
        for (NotificationType type : new NotificationType[]{
                NotificationType.RECOMMENDATIONS,
                NotificationType.MESSAGES,
                NotificationType.MY_ADS,
                NotificationType.PREMIUM_SERVICES,
                NotificationType.JOBS,
                NotificationType.DISCOUNTS
        }) {
            boolean enabled = settings.getPushNotificationEnabled(type.slug);
            NotificationSettingViewModel model = new NotificationSettingViewModel(
                    type,
                    appContext.getString(type.defaultTitleId), type.slug, enabled);
            pushNotificationSettings.add(model);
        }
        JSONArray json = settings.getEmailNotificationSettings();
        // With no cached array, the e-mail and SMS lists stay empty until the remote load fills
        // them.
        if (json != null) {
            List<NotificationSettingViewModel> parsed = parser.parse(json);
            emailNotificationSettings.addAll(Stream.of(parsed)
                    .filter(model -> model.type == NotificationType.EMAIL)
                    .toList());
            smsNotificationSettings.addAll(Stream.of(parsed)
                    .filter(model -> model.type == NotificationType.SMS)
                    .toList());
        }
    }

    /**
     * The early check matters. When a failed request rolls model.enabled back and the view resets
     * its switch, the switch calls this method again with a value equal to model.enabled, so the
     * call ends here instead of sending another request.
     */
    void setNotificationEnabled(NotificationSettingViewModel model, boolean enabled) {
        if (model.enabled != enabled) {
            model.enabled = enabled;
            switch (model.type) {
                case EMAIL:
                case SMS:
                    // The body holds a single change, e.g.
                    // {"settings":[{"key":"sms_info","value":false}]}.
                    JSONObject body = new JSONObject();
                    try {
                        JSONArray array = new JSONArray();
                        JSONObject emailNotification = new JSONObject();
                        emailNotification
                                .put("key", model.slug)
                                .put("value", enabled);
                        array.put(emailNotification);
                        body.put("settings", array);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Progress stays on screen until the response callback hides it.
                    view.callbacks().progressShow(R.string.loading);
                    JijiApp.app().getApi().postRemoteNotificationsSettings(
                            body, parser, response -> {
                                // On failure the model returns to its previous value, !enabled.
                                // The view then redraws the switch, which undoes the user's
                                // toggle.
                                if (!response.isSuccess()) {
                                    model.enabled = !enabled;
                                } else {
                                    model.enabled = enabled;
                                }
                                if (view != null && !view.isFinishing()) {
                                    view.callbacks().progressHide();
                                    view.updateNotificationSetting(model);
                                }
                            });
                    break;
                case MESSAGES:
                case MY_ADS:
                case RECOMMENDATIONS:
                case DISCOUNTS:
                case JOBS:
                case PREMIUM_SERVICES:
                // Push types, and any type not listed, are saved locally only, with no network
                // call.
                default:
                    settings.setPushNotificationSetting(model.getSlug(), model.isEnabled());
                    break;
            }
        }
    }

    /**
     * Pairs the parsed models with the raw JSON array they came from, so the array can be cached
     * as is.
     */
    private static class NotificationSettingsResponse {
        final List<NotificationSettingViewModel> settings;
        final JSONArray rawList;

        NotificationSettingsResponse(List<NotificationSettingViewModel> settings, JSONArray rawList) {
            this.settings = settings;
            this.rawList = rawList;
        }

        /**
         * Reads a response of the form {"result":[{"key":..., "title":..., "value":...}]}.
         */
        private static class Parser implements IObjectParser<NotificationSettingsResponse> {
            @Override
            public NotificationSettingsResponse parse(String stringContent, List<HttpHeader> headers) throws Exception {
                JSONArray array = new JSONObject(stringContent).optJSONArray("result");
                final List<NotificationSettingViewModel> settings = parse(array);
                return new NotificationSettingsResponse(settings, array);
            }

            public List<NotificationSettingViewModel> parse(JSONArray array) {
                final List<NotificationSettingViewModel> models = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    final JSONObject item = array.optJSONObject(i);
                    final String key = JSON.optString(item, "key");
                    // only the "sms_info" key is an SMS setting, all others are e-mail settings
                    final NotificationType type;
                    if ("sms_info".equals(key)) {
                        type = NotificationType.SMS;
                    } else {
                        type = NotificationType.EMAIL;
                    }
                    // A missing title becomes an empty string, and a missing value counts as
                    // enabled.
                    models.add(new NotificationSettingViewModel(
                            type, JSON.optString(item, "title", ""),
                            key, item.optBoolean("value", true)
                    ));
                }
                return models;
            }
        }
    }

    /**
     * The presenter calls these to draw each section and to reset a single switch.
     */
    interface IView extends IBaseView {
        void showPushNotificationSettings(List<NotificationSettingViewModel> models);

        void showEmailNotificationSettings(List<NotificationSettingViewModel> models);

        void showSmsNotificationSettings(List<NotificationSettingViewModel> models);

        void updateNotificationSetting(NotificationSettingViewModel model);

        NavigateCallbacks callbacks();
    }
}
