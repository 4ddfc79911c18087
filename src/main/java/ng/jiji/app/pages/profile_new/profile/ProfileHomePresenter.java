package ng.jiji.app.pages.profile_new.profile;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Pair;
import android.view.View;

import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ng.jiji.app.JijiApp;
import ng.jiji.app.NavigateCallbacks;
import ng.jiji.app.R;
import ng.jiji.app.api.DeepLinkSource;
import ng.jiji.app.api.DeeplinkTaskRequest;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.config.AdPrefsNew;
import ng.jiji.app.config.Flags;
import ng.jiji.app.config.HintsPrefs;
import ng.jiji.app.config.Prefs;
import ng.jiji.app.deeplinks.DeepLink;
import ng.jiji.app.navigation.NavigationParams;
import ng.jiji.app.net.ApiPrefs;
import ng.jiji.app.pages.premium.services.model.CatPremiumServicesDataSource;
import ng.jiji.app.pages.premium.services.model.PackageType;
import ng.jiji.app.pages.profile_new.invite_friends.ReferralProgramParams;
import ng.jiji.app.pages.profile_new.profile_ads.AdsSection;
import ng.jiji.app.utils.AttrUtils;
import ng.jiji.app.windows.main.IMainContainerView;
import ng.jiji.base.presenter.BasePresenter;
import ng.jiji.base.view.IBaseView;
import ng.jiji.bl_entities.profile.BlockedInfo;
import ng.jiji.bl_entities.profile.CompanyProfile;
import ng.jiji.bl_entities.profile.Profile;
import ng.jiji.bl_entities.response.BaseApiResponse;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.networking.base.OnFinish;
import ng.jiji.utils.collections.Lists;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.popups.IPopupMenuItem;
import ng.jiji.views.popups.SimplePopupMenuItem;

import org.json.JSONObject;

public class ProfileHomePresenter extends BasePresenter<ProfileHomePresenter.IView> {

    public interface IModel {

        Profile loadLocalUserInfo();
        boolean saveUserInfo(ProfileUserInfo userInfo);

        ProfileScopesData loadLocalProfileScopes();
        void loadProfileScopes(Collection<ProfileScope> scopes, INetworkRequestCallback<ProfileScopesData> callback);
        void saveProfileScopes(ProfileScopesData profileScopesData);

        List<ProfileAlert> loadLocalAlerts();
        void loadAlerts(INetworkRequestCallback<ProfileAlertsResponse> callback);
        void saveAlerts(List<ProfileAlert> alerts);

    }

    public interface IView extends IBaseView {

        NavigateCallbacks callbacks();

        void restoreScrollPosition();

        void showUserInfo(Profile userInfo);

        void showSections(Pair<List<? extends ProfileCardSectionViewModel>, List<? extends ProfileCardSectionViewModel>> sections);

        void showAlerts(List<ProfileAlert> alerts);

        void showBlocked(String msg, View.OnClickListener clk);
        void showBlockedSubmitDetails(BlockedInfo blockedInfo, String screenMsg, String buttonText);

        void showRequestAlreadySentMessage(String requestAlreadySentMessage);

        void showLoadingState(boolean show);
        void showLoadingError();
        void hideStateMessages();

        void openManagersHelpDialog();

        void open(PageRequest request);

        void updateSection(ProfileSectionViewModel sectionViewModel);
    }

    private final IModel model;
    private final Context appContext;
    /**
     * Each section view model is created once in setInitialData and reused. getOrderedSections
     * only chooses which of them to show, so setInitialData must run before any sections are
     * shown.
     */
    private final Map<ProfileSection, ProfileSectionViewModel> sectionMap = new HashMap<>();
    /**
     * Stays null until cached or server scope data arrives. Several visibility rules treat null as
     * "not known yet".
     */
    private ProfileScopesData params;
    private List<ProfileAlert> alerts;
    private Profile profile;
    private boolean isLoadingAlerts = false;
    private boolean isLoadingProfile = false;
    ReferralProgramParams referralProgramParams;

    /**
     * Cached scopes are read only once per presenter, even though present() can run again after
     * the session check.
     */
    private boolean isLoadedPreviousParams = false;

    public ProfileHomePresenter(IView view, IModel model) {
        super(view);

        this.model = model;
        this.appContext = view.getApplicationContext();
    }

    public void setInitialData(PageRequest request) {

        sectionMap.put(ProfileSection.MAKE_MONEY,
                new ProfileSectionViewModel(ProfileCardSection.FOR_NEW,
                        ProfileSection.MAKE_MONEY,
                        R.drawable.ic_profile_make_money,
                        appContext.getString(R.string.profile_make_money)));
        sectionMap.put(ProfileSection.POTENTIAL_CLIENTS,
                new ProfileLeadsSectionViewModel(ProfileCardSection.SELL,
                        ProfileSection.POTENTIAL_CLIENTS,
                        R.drawable.ic_profile_leads,
                        appContext.getString(R.string.profile_my_clients)));
        sectionMap.put(ProfileSection.ADVERTS,
                new ProfileAdvertsSectionViewModel(ProfileCardSection.SELL,
                        ProfileSection.ADVERTS,
                        R.drawable.ic_profile_ads_new,
                        appContext.getString(R.string.profile_my_ads)));
        sectionMap.put(ProfileSection.DELIVERY,
                new ProfileSectionViewModel(ProfileCardSection.SELL,
                        ProfileSection.DELIVERY,
                        R.drawable.ic_delivery_settings,
                        appContext.getString(R.string.delivery)));
        sectionMap.put(ProfileSection.PREMIUM,
                new ProfileSectionViewModel(ProfileCardSection.PREMIUM,
                        ProfileSection.PREMIUM,
                        R.drawable.ic_profile_premium_service,
                        appContext.getString(R.string.profile_premium_services)));
        sectionMap.put(ProfileSection.MY_BALANCE,
                new ProfilePremiumSectionViewModel(ProfileCardSection.PREMIUM,
                        ProfileSection.MY_BALANCE,
                        R.drawable.ic_balance_new,
                        appContext.getString(R.string.profile_recharge_balance)));

        // Prefers invite data from the config prefs and falls back to the bundled string resource.
        // If parsing fails, the error is logged and ReferralProgramParams receives null.
        JSONObject referralParams = JijiApp.app().getConfigProvider().getPrefs().getInviteFriendsData();
        if (referralParams == null) {
            try {
                referralParams = new JSONObject(view.getApplicationContext().getString(R.string.referral_program_params));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        referralProgramParams = new ReferralProgramParams(referralParams);
        // The invite row's title is the formatted earn sum, not a string resource.
        sectionMap.put(ProfileSection.INVITE_FRIENDS,
                new ProfileSectionViewModel(ProfileCardSection.SOCIAL,
                        ProfileSection.INVITE_FRIENDS,
                        R.drawable.ic_gift_sm,
                        AttrUtils.formatCurrencyPrice(referralProgramParams.getMyEarnSum())));

        sectionMap.put(ProfileSection.MANAGERS_HELP,
                new ProfileManagersHelpSectionViewModel(ProfileCardSection.HELP,
                        ProfileSection.MANAGERS_HELP,
                        R.drawable.ic_profile_call_request,
                        appContext.getString(R.string.profile_help)));

        sectionMap.put(ProfileSection.PERFORMANCE,
                new ProfileSectionViewModel(ProfileCardSection.SELL,
                        ProfileSection.PERFORMANCE,
                        R.drawable.ic_profile_performance,
                        appContext.getString(R.string.profile_performance)));
        sectionMap.put(ProfileSection.FEEDBACK,
                new ProfileFeedbackSectionViewModel(ProfileCardSection.SELL,
                        ProfileSection.FEEDBACK,
                        R.drawable.ic_profile_feedback_new,
                        appContext.getString(R.string.feedback)));
        sectionMap.put(ProfileSection.FOLLOWERS,
                new ProfileFollowersSectionViewModel(ProfileCardSection.SOCIAL,
                        ProfileSection.FOLLOWERS,
                        R.drawable.ic_profile_followers_new,
                        appContext.getString(R.string.profile_followers)));
        sectionMap.put(ProfileSection.NOTIFICATIONS,
                new ProfileSectionViewModel(ProfileCardSection.SOCIAL,
                        ProfileSection.NOTIFICATIONS,
                        R.drawable.ic_profile_alerts,
                        appContext.getString(R.string.profile_notifications)));
        sectionMap.put(ProfileSection.FAQ,
                new ProfileSectionViewModel(ProfileCardSection.HELP,
                        ProfileSection.FAQ,
                        R.drawable.ic_profile_faq,
                        appContext.getString(R.string.profile_faq)));

    }

    /**
     * With no locally stored profile, the session is checked first. If a profile exists
     * afterwards, this method runs again; otherwise the error is reported as unauthorized. The
     * return keeps the normal flow from running without a profile.
     */
    public void present() {

        profile = model.loadLocalUserInfo();
        if (profile == null) {
            // we have no session -> check it
            JijiApp.app().getProfileManager().checkSession(view.callbacks(), (body, status) -> {
                if (!isFinishing()) {
                    if (model.loadLocalUserInfo() != null) {
                        // session is open
                        present();
                    } else {
                        view.callbacks().handleError(Status.S_UNAUTHORIZED, body);
                    }
                }
            });
            return;
        }

        // Order matters: cached section data is applied before the first showSections so the first
        // render uses stored counts. Cached alerts are shown next, then the server refresh starts.
        // The scroll position is restored last, once the sections are on screen.
        view.showUserInfo(model.loadLocalUserInfo());

        loadLatestSectionParams();
        view.showSections(getOrderedSections());
        loadLatestAlerts();

        reload();

        view.restoreScrollPosition();
    }

    private void loadLatestSectionParams() {

        if (!isLoadedPreviousParams) {
            isLoadedPreviousParams = true;

            updateProfileScopesData(model.loadLocalProfileScopes());
        }
    }

    private void loadLatestAlerts() {

        alerts = model.loadLocalAlerts();
        if (alerts != null && !alerts.isEmpty()) {
            view.showAlerts(alerts);
        }
    }

    /**
     * A null argument is ignored, so earlier data survives an empty cache. Every section view
     * model receives the new data in place. The user info is redrawn only when saveUserInfo
     * returns true.
     */
    private void updateProfileScopesData(ProfileScopesData profileScopesData) {
        if (profileScopesData != null) {
            params = profileScopesData;

            for (ProfileSectionViewModel sectionViewModel : sectionMap.values()) {
                sectionViewModel.applyParams(appContext, params);
            }

            if (params.getUserInfo() != null) {
                if (model.saveUserInfo(params.getUserInfo())) {
                    if (!isFinishing()) {
                        view.showUserInfo(model.loadLocalUserInfo());
                    }
                }
            }
        }
    }

    /**
     * Each loader returns early while its own request is running, so repeated reloads do not start
     * duplicate requests.
     */
    public void reload() {

        view.hideStateMessages();

        loadInfoFromServer();
        loadAlertsFromServer();
    }

    private void loadInfoFromServer() {

        if (isLoadingProfile) return;

        isLoadingProfile = true;
        notifyLoadingState();

        model.loadProfileScopes(Lists.newArrayList(ProfileScope.values()), response -> {

            // The flag is cleared even when the view is finishing, so a later reload is not
            // blocked.
            isLoadingProfile = false;
            if (!isFinishing()) {
                notifyLoadingState();
            }

            if (response.isSuccess()) {

                // Runs even while finishing, so the fresh user info is still saved. The view calls
                // inside check isFinishing themselves.
                updateProfileScopesData(response.getResult());

                if (!isFinishing()) {
                    view.showSections(getOrderedSections());
                }

            } else {
                handleError(response);
            }
        });
    }

    private void loadAlertsFromServer() {

        if (isLoadingAlerts) return;

        isLoadingAlerts = true;
        notifyLoadingState();

        model.loadAlerts(response -> {

            isLoadingAlerts = false;
            if (!isFinishing()) {
                notifyLoadingState();
            }

            if (response.isSuccess()) {
                // Server alerts are shown even when the list is empty, which clears the cached
                // ones. The cached path shows alerts only when the list is non-empty.
                alerts = response.getResult().getAlerts();
                view.showAlerts(alerts);
            } else {
                handleError(response);
            }
        });
    }

    /**
     * The spinner stays visible while either request is still running.
     */
    private void notifyLoadingState() {
        view.showLoadingState(isLoadingAlerts || isLoadingProfile);
    }

    /**
     * Returns true when the response has been handled and the caller should stop. While finishing
     * it always returns true so callbacks leave the view alone. S_OK returns false and lets the
     * caller continue.
     */
    private boolean handleError(NetworkResponse<?> response) {

        if (isFinishing()) return true;

        switch (response.getStatus()) {

            case S_OK:
                return false;

            case S_ERROR:
                view.showLoadingError();
                return true;

            case S_USER_BLOCKED:
                onUserBlocked(response.getErrorBody());
                return true;

            default:
                return view.handleError(response.getStatus(), response.getErrorBody());
        }
    }

    /**
     * params may still be null here. Alerts are stored only once they have been loaded.
     */
    public void saveState(PageRequest request) {
        model.saveProfileScopes(params);
        if (alerts != null) {
            model.saveAlerts(alerts);
        }
    }

    public void sectionClicked(ProfileSectionViewModel sectionViewModel) {

        switch (sectionViewModel.getSection()) {
            case POTENTIAL_CLIENTS:
                view.open(RequestBuilder.makeLeads());
                break;

            case MAKE_MONEY:
                view.open(RequestBuilder.makeWebSite(
                        String.format(appContext.getString(R.string.profile_make_money_link), ApiPrefs.WEB_API),
                        appContext.getString(R.string.profile_make_money)));
                break;

            case DELIVERY:
                checkCompanyDocumentsAndOpenDelivery();
                break;

            case ADVERTS:
                view.open(RequestBuilder.makeUserAds());
                break;

            case PREMIUM:
                openPremiumServices();
                break;

            case MY_BALANCE:
                view.open(RequestBuilder.makePremiumSubscriptions());
                break;

            case FEEDBACK:
                // The current feedback counts are stored as viewed before the page opens.
                if (params != null && params.getFeedbackInfo() != null && params.getFeedbackInfo().getFeedbackCounts() != null) {
                    AdPrefsNew.setProfileFeedbacksViewed(appContext, params.getFeedbackInfo().getFeedbackCounts());
                }
                view.open(RequestBuilder.makeReceivedOpinions());
                break;

            case FOLLOWERS:
                if (params != null && params.getFollowersInfo() != null) {
                    AdPrefsNew.setProfileFollowersCount(appContext, params.getFollowersInfo().getFollowersCount());
                }
                view.open(RequestBuilder.makeFollowers());
                break;

            case PERFORMANCE:
                view.open(RequestBuilder.makeChart());
                break;

            case MANAGERS_HELP:
                // Once a request has been sent, tapping the row only shows the already-sent
                // message instead of the dialog.
                if (params != null && params.getManagersHelpInfo().isHelpRequested()) {
                    String requestSentMessage = appContext.getString(R.string.profile_request_already_sent_message);
                    view.showRequestAlreadySentMessage(requestSentMessage);
                } else {
                    view.openManagersHelpDialog();
                }
                break;

            case NOTIFICATIONS:
                view.open(RequestBuilder.makeUserJijiNotifications());
                break;

            case INVITE_FRIENDS:
                view.open(RequestBuilder.makeInviteFriends());
                break;

            case FAQ:
                view.open(RequestBuilder.makeFaq());
                break;
        }
    }

    /**
     * Delivery needs at least one ad. If the ALL count lookup throws, the error is logged and the
     * flow falls through to the company check.
     */
    private void checkCompanyDocumentsAndOpenDelivery() {

        // check adverts
        if (params != null) {
            try {
                Integer allCount = params.getAdsInfo().getAdsCounts().get(AdsSection.ALL);
                if (allCount == 0) {
                    view.showInstantMessage(2000, R.string.post_ad_to_use_delivery);
                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        view.callbacks().progressShow(R.string.loading);
        JijiApp.app().getProfileManager().getCompanyProfile(true, response -> {

            if (!isFinishing()) {
                view.callbacks().progressHide();
            }

            if (handleError(response)) {
                return;
            }

            if (response.getResult() != null) {
                CompanyProfile profile = response.getResult();

                // Delivery opens only when both company documents are attached. Otherwise a
                // message is shown and company settings are opened with the profile data.
                if (profile.getRegistrationNumberDocUrl() != null && profile.getPinNumberDocUrl() != null) {
                    view.open(RequestBuilder.makeDelivery());
                } else {
                    view.showInstantMessage(-1, R.string.attach_company_documents_for_delivery);

                    view.open(RequestBuilder.makeCompanySettings(profile.asJSON()));
                }
            }
        });
    }

    /**
     * Opens the recommended category's services directly when one is found. Otherwise the category
     * premium home is opened with the same response body.
     */
    private void openPremiumServices() {

        view.callbacks().progressShow(R.string.loading);

        JijiApp.app().getApi().catPremiumServices((body, status) -> {

            if (isFinishing()) return;

            view.callbacks().progressHide();

            if (view.handleError(status, body)) {
                return;
            }

            CatPremiumServicesDataSource catPremiumServices = new CatPremiumServicesDataSource(body, null);
            String catId = catPremiumServices.findRecommendedCategory();
            if (catId == null) {

                view.callbacks().getRouter().open(
                        RequestBuilder.makeCatPremiumHome(body)
                );

            } else {

                view.callbacks().getRouter().open(
                        RequestBuilder.makePremiumServices(catId)
                );
            }
        });
    }

    /**
     * Builds the profile cards and splits them into two columns. Cards go to the columns
     * alternately, so indexes 0, 2, 4 go left and 1, 3 go right. For example, [sell, premium,
     * social, help] gives a left column of sell and social and a right column of premium and help.
     * Cards with no rows are dropped before the split.
     */
    private Pair<List<? extends ProfileCardSectionViewModel>, List<? extends ProfileCardSectionViewModel>> getOrderedSections() {

        List<ProfileCardSectionViewModel> sections = new ArrayList<>();
        List<ProfileCardSectionViewModel> sections1 = new ArrayList<>();
        List<ProfileCardSectionViewModel> sections2 = new ArrayList<>();

        ProfileCardSectionViewModel newSection = new ProfileCardSectionViewModel(ProfileCardSection.FOR_NEW);
        newSection.getSections().add(sectionMap.get(ProfileSection.MAKE_MONEY));

        ProfileCardSectionViewModel sellSection = new ProfileCardSectionViewModel(ProfileCardSection.SELL);
        sellSection.getSections().add(sectionMap.get(ProfileSection.ADVERTS));
        // While params is still null, POTENTIAL_CLIENTS is shown. Once params is known, it is
        // shown only when the ACTIVE ad count is present and above zero.
        if (params != null && params.getAdsInfo() != null) {
            Integer active = params.getAdsInfo().getAdsCounts().get(AdsSection.ACTIVE);
            if (active != null && active > 0) {
                sellSection.getSections().add(sectionMap.get(ProfileSection.POTENTIAL_CLIENTS));
            }
        } else {
            sellSection.getSections().add(sectionMap.get(ProfileSection.POTENTIAL_CLIENTS));
        }
        if (Flags.isDeliveryEnabled()) {
            sellSection.getSections().add(sectionMap.get(ProfileSection.DELIVERY));
        }
        sellSection.getSections().add(sectionMap.get(ProfileSection.FEEDBACK));
        if (params != null && params.getAdsInfo() != null) {
            Integer allAds = params.getAdsInfo().getAdsCounts().get(AdsSection.ALL);
            if (allAds != null && allAds > 0) {
                sellSection.getSections().add(sectionMap.get(ProfileSection.PERFORMANCE));
            }
        }

        ProfileCardSectionViewModel socialSection = new ProfileCardSectionViewModel(ProfileCardSection.SOCIAL);
        if (Flags.isActive("app_10119")) {
            socialSection.getSections().add(sectionMap.get(ProfileSection.INVITE_FRIENDS));
        }
        socialSection.getSections().add(sectionMap.get(ProfileSection.NOTIFICATIONS));
        socialSection.getSections().add(sectionMap.get(ProfileSection.FOLLOWERS));

        ProfileCardSectionViewModel premiumSection = new ProfileCardSectionViewModel(ProfileCardSection.PREMIUM);
        if (JijiApp.app().getConfigProvider().getPrefs().isPremiumServicesEnabled()) {
            premiumSection.getSections().add(sectionMap.get(ProfileSection.PREMIUM));
        }
        // The balance row needs params to be loaded, so it stays hidden until cached or server
        // data arrives.
        if (params != null && !params.getBalanceInfo().isBalanceHidden()) {
            premiumSection.getSections().add(sectionMap.get(ProfileSection.MY_BALANCE));
        }

        ProfileCardSectionViewModel helpSection = new ProfileCardSectionViewModel(ProfileCardSection.HELP);
        // The managers' help row appears only once params is known and reports that help can be
        // requested. FAQ is always added, so the help card is never empty.
        if (params != null && params.getManagersHelpInfo().canRequestHelp()) {
            helpSection.getSections().add(sectionMap.get(ProfileSection.MANAGERS_HELP));
        }
        helpSection.getSections().add(sectionMap.get(ProfileSection.FAQ));


        // Buyers and unknown users never get the premium card. On a new device they also get the
        // FOR_NEW card, which is added straight to the left column before the split, so it is
        // always shown first on the left.
        if (JijiApp.app().getHintsPrefs().userBuyerOrUnknown()) {
            if (JijiApp.app().getHintsPrefs().getDeviceProfile() == HintsPrefs.JijiDeviceProfile.NEW_DEVICE) {
                addSection(newSection, sections1);
            }

            addSection(socialSection, sections);
            addSection(sellSection, sections);
        } else {
            addSection(sellSection, sections);
            addSection(premiumSection, sections);

            addSection(socialSection, sections);
        }
        addSection(helpSection, sections);

        // The check (i + 1) % 2 == 0 is true for odd indexes, so the first card after any FOR_NEW
        // card still lands in the left column.
        for (int i = 0; i < sections.size(); i++) {
            if ((i + 1) % 2 == 0)
                sections2.add(sections.get(i));
            else
                sections1.add(sections.get(i));
        }

        return new Pair<>(sections1, sections2);
    }

    /**
     * Cards without rows are skipped so neither column shows an empty card.
     */
    private void addSection(ProfileCardSectionViewModel section, List<ProfileCardSectionViewModel> list) {
        if (!section.getSections().isEmpty()) {
            list.add(section);
        }
    }

    @Override
    public boolean isFinishing() {
        // A null view counts as finishing.
        return view == null || view.isFinishing();
    }

    /**
     * A "redirect" body leads to a screen for submitting details, with its text loaded from the
     * server; the V2 call is used when a reason is given. Every other case, and any failed text
     * request, shows the generic suspended notice.
     */
    private void onUserBlocked(JSONObject body) {

        if (isFinishing()) return;

        if (body != null && "redirect".equals(JSON.optString(body, "type"))) {

            final BlockedInfo blockedInfo = new BlockedInfo(body);

            OnFinish callback = (body1, status) -> {
                if (isFinishing()) return;

                if (status == Status.S_OK && body1 != null) {
                    String mainMessage = JSON.optString(body1, "result");
                    if (mainMessage == null) {
                        // Falls back to the profile's first name, then to "Dear user", when the
                        // server sends no message.
                        String name = profile == null ? null : profile.getFirstName();
                        if (name == null) name = "Dear user";
                        mainMessage = String.format(appContext.getString(R.string.user_blocked_message), name);
                    }

                    String buttonText = JSON.optString(body1, "title");
                    if (buttonText == null) buttonText = "Submit documents";

                    view.showBlockedSubmitDetails(blockedInfo, mainMessage, buttonText);
                } else {
                    showBlockedToast(body);
                }
            };

            if (blockedInfo.getReason() != null) {
                JijiApp.app().getApi().userBlockedContentV2(blockedInfo.getReason(), callback);
            } else {
                JijiApp.app().getApi().userBlockedContent(callback);
            }

        } else {
            showBlockedToast(body);
        }
    }

    /**
     * Tapping the notice passes the original block body on to the view's error handling.
     */
    private void showBlockedToast(JSONObject body) {

        String msg = appContext.getString(R.string.account_suspended);
        view.showBlocked(msg, v -> view.handleError(Status.S_USER_BLOCKED, body));
    }

    /**
     * The alert is removed locally and redrawn only if it was in the list. The close is sent to
     * the server only for alerts marked isLogClose.
     */
    public void closeAlert(ProfileAlert alert) {
        if (alerts != null) {
            if (alerts.remove(alert)) {
                view.showAlerts(alerts);
            }
        }

        if (alert.isLogClose()) {
            JijiApp.app().getApi().profileCloseAlert(alert.getId(), response -> {
                if (response.isSuccess()) {
                    BaseApiResponse baseApiResponse = response.getResult();
                    baseApiResponse.isStatusOk();
                }
            });
        }
    }

    /**
     * A destination is resolved in this order: known URL patterns first, then the app's deep-link
     * parser, then an in-app web page. The web page uses the alert title, or "My Profile" when the
     * title is null. Alerts with a null or empty destination do nothing.
     */
    public void openAlert(ProfileAlert alert) {
        if (alert.getDestUrl() != null && !alert.getDestUrl().isEmpty()) {
            // open destination URI

            PageRequest request = parseKnownAlertDestUrls(alert.getDestUrl());
            if (request == null) {
                request = view.callbacks().parseDeepLink(alert.getDestUrl(), DeepLinkSource.PROFILE_ALERT);
            }

            if (request == null) {
                request = RequestBuilder.makeWebSite(alert.getDestUrl(),
                        alert.getTitle() != null ? alert.getTitle() : "My Profile");
            }

            // Deep-link task requests are run as tasks, not opened through the router.
            if (request instanceof DeeplinkTaskRequest) {
                DeepLink.performTask((IMainContainerView) view.callbacks(), (DeeplinkTaskRequest) request);
            } else {
                view.callbacks().getRouter().open(request);
            }
        }
    }

    /**
     * Matching uses substrings and the first match wins, so the order of these checks matters when
     * a URL contains more than one pattern.
     */
    private PageRequest parseKnownAlertDestUrls(String destUrl) {

        if (destUrl.contains("/resend-confirmation-email")) {
            return new DeeplinkTaskRequest(DeeplinkTaskRequest.Type.RESEND_EMAIL);
        }

        if (destUrl.contains("/profile-settings.html")
                || destUrl.contains("/request-call-unreachable")
        ) {
            return RequestBuilder.makeSettingsList();
        }

        if (destUrl.contains("/profile/settings/contact-details")) {
            return RequestBuilder.makeAccountSettings();
        }

        if (destUrl.contains("/profile/settings/phone")) {
            return RequestBuilder.makePhoneSettings(null);
        }

        if (destUrl.contains("/phone-confirm-sms/")) {
            // Takes the text after the marker, cuts it at the first "." and then at the first "?",
            // and keeps only digits. For example, "/phone-confirm-sms/+1-555.html?a=b" gives
            // "+1-555", then "1555".
            String phone = destUrl.substring(destUrl.indexOf("/phone-confirm-sms/") + "/phone-confirm-sms/".length());
            if (phone.contains(".")) phone = phone.substring(0, phone.indexOf("."));
            if (phone.contains("?")) phone = phone.substring(0, phone.indexOf("?"));
            phone = TextUtils.leaveOnlyDigits(phone);
            return RequestBuilder.makeConfirmPhone(phone);
        }

        if (destUrl.contains("/sc/boost/")) {
            // Cut the same way as the phone number, but digits are not filtered. For example,
            // "/sc/boost/12345.html?src=x" gives "12345".
            String adId = destUrl.substring(destUrl.indexOf("/sc/boost/") + "/sc/boost/".length());
            if (adId.contains(".")) adId = adId.substring(0, adId.indexOf("."));
            if (adId.contains("?")) adId = adId.substring(0, adId.indexOf("?"));
            return RequestBuilder.makePremiumServices(adId, PackageType.BOOST);
        }

        return null;
    }

    /**
     * A missing "status" counts as "ok". On success, both the section row and params are marked as
     * requested, so the next tap shows the already-sent message.
     */
    public List<? extends IPopupMenuItem> getToolbarItems() {
        final boolean isSudo = profile != null && profile.isSudoSu();
        final boolean deliveryEnabled = Prefs.deliveryFeatureEnabled(appContext);
        final boolean showSupport = view.callbacks().getSupportChatPresenter().isSupported()
                && !view.callbacks().getSupportChatPresenter().isUserEnabled();
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        final boolean fbConnected = accessToken != null && accessToken.getToken() != null;

        final List<IPopupMenuItem> menuItems = new ArrayList<>();

        if (deliveryEnabled) {
            menuItems.add(new SimplePopupMenuItem(R.id.userDelivery, "Delivery"));
        }

        menuItems.add(new SimplePopupMenuItem(R.id.userSettings, "Settings"));
        menuItems.add(new SimplePopupMenuItem(R.id.feedback, "Feedback"));
        menuItems.add(new SimplePopupMenuItem(R.id.stat_but, "View statistics"));
        if (showSupport) {
            menuItems.add(new SimplePopupMenuItem(R.id.chat_window, "Live chat"));
        }
        // Mirror of the flag check in getOrderedSections.
        if(!Flags.isActive("app_10119")) {
            menuItems.add(new SimplePopupMenuItem(R.id.but_invite, "Invite friends", true));
        }
        if (fbConnected) {
            menuItems.add(new SimplePopupMenuItem(R.id.my_ads_facebook_link, "Facebook", true));
        }

        menuItems.add(new SimplePopupMenuItem(R.id.but_diagnostics, "Check connection", true));
        menuItems.add(new SimplePopupMenuItem(R.id.faq, "FAQ", true));

        if (isSudo) {
            menuItems.add(new SimplePopupMenuItem(R.id.but_sudo_exit, "Sudo Exit", true));
        }

        return menuItems;
    }

    public void sudoExit() {
        view.callbacks().getAgentSudoSuManager().sudoExit((status, newProfile) -> {
            if (isFinishing())
                return;
            // Navigation happens only when exit succeeds into an agent profile, and the back
            // history is cleared.
            if (status == Status.S_OK && newProfile != null && newProfile.isAgent()) {
                view.callbacks().getRouter().openWithAnim(RequestBuilder.makeAgent()
                        , NavigationParams.CLEAR_HISTORY());
            }
        });
    }

    public void copyFeedbackLinkToBuffer() {
        String feedbackUrl = params.getFeedbackInfo().getFeedbackUrl();
        ((ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("link", feedbackUrl));
        ProfileSectionViewModel feedbackModel = sectionMap.get(ProfileSection.FEEDBACK);
        // Only the feedback model type carries the copied flag.
        if(feedbackModel instanceof ProfileFeedbackSectionViewModel) {
            ((ProfileFeedbackSectionViewModel) feedbackModel).setUrlCopied(true);
            view.updateSection(feedbackModel);
        }
        view.showInstantMessage(1000, feedbackUrl);
    }

    public void sendManagersHelpRequest(JSONObject info) {
        JijiApp.app().getApi().requestHelp(info, (body, status) -> {

            if (view != null && !view.handleError(status, body)) {
                try {
                    final String statusStr = JSON.optString(body, "status", "ok");
                    if (statusStr.equalsIgnoreCase("ok")) {

                        ProfileSectionViewModel model = sectionMap.get(ProfileSection.MANAGERS_HELP);
                        if (model instanceof ProfileManagersHelpSectionViewModel) {
                            ((ProfileManagersHelpSectionViewModel) model).setHelpRequested(true);
                            view.updateSection(model);
                        }

                        params.getManagersHelpInfo().setHelpRequested(true);

                        view.showInstantMessage(1000, R.string.manager_request_sent);
                    } else {
                        // Shows the first error key, capitalized, with its message. For example,
                        // {"phone":"invalid"} gives "Phone - invalid". If there is no error
                        // object, the plain "result" string is shown.
                        final JSONObject errors = body.optJSONObject("result");
                        if (errors != null && errors.length() > 0) {
                            final String firstKey = errors.keys().next();
                            view.showInstantMessage(1000, String.format("%s - %s",
                                    TextUtils.capitalizeString(firstKey),
                                    JSON.optString(errors, firstKey, "Error")));
                        } else {
                            view.showInstantMessage(1000, body.getString("result"));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
