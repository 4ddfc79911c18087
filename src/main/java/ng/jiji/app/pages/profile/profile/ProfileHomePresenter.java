/*
 * Drives the profile home screen. It builds a set of section view models, shows the cached
 * profile, scopes and alerts first, then refreshes scopes and alerts from the server and routes
 * section, alert and menu taps to pages. setInitialData must run before present(), because rows
 * are looked up in the map it fills and rows missing from that map are dropped. Two flags allow at
 * most one scopes request and one alerts request at a time, and the loading indicator stays on
 * while either is pending. saveState writes the latest scopes and alerts back through the model so
 * the next present() can show them before the network answers.
 */
package ng.jiji.app.pages.profile.profile;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.annimon.stream.Stream;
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
import ng.jiji.app.config.AdPrefs;
import ng.jiji.app.config.Flags;
import ng.jiji.app.config.Prefs;
import ng.jiji.app.deeplinks.DeepLink;
import ng.jiji.app.navigation.NavigationParams;
import ng.jiji.app.pages.premium.services.model.CatPremiumServicesDataSource;
import ng.jiji.app.pages.premium.services.model.PackageType;
import ng.jiji.app.pages.profile.invite_friends.ReferralProgramParams;
import ng.jiji.app.pages.profile.profile_ads.AdsSection;
import ng.jiji.app.utils.AttrUtils;
import ng.jiji.app.windows.main.IMainContainerView;
import ng.jiji.base.presenter.BasePresenter;
import ng.jiji.base.view.IBaseView;
import ng.jiji.bl_entities.profile.BlockedInfo;
import ng.jiji.bl_entities.profile.CompanyProfile;
import ng.jiji.bl_entities.profile.Profile;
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

class ProfileHomePresenter extends BasePresenter<ProfileHomePresenter.IView> {

    /**
     * Local cache and network access for user info, profile scopes and alerts. The presenter reads
     * the local copies first and the network results later. saveUserInfo's boolean decides whether
     * the header is redrawn.
     */
    interface IModel {
        Profile loadLocalUserInfo();
        boolean saveUserInfo(ProfileUserInfo userInfo);
        ProfileScopesData loadLocalProfileScopes();
        void saveProfileScopes(ProfileScopesData data);
        void loadProfileScopes(Collection<ProfileScope> scopes, INetworkRequestCallback<ProfileScopesData> callback);

        void saveAlerts(List<ProfileAlert> alerts);
        List<ProfileAlert> loadLocalAlerts();
        void loadAlerts(INetworkRequestCallback<ProfileAlertsResponse> callback);
    }

    interface IView extends IBaseView {
        NavigateCallbacks callbacks();
        void showUserInfo(Profile user);
        void showSections(List<? extends ProfileSectionViewModel> sections);
        void updateSection(ProfileSectionViewModel sectionModel);
        void open(PageRequest request);
        void openManagersHelpDialog();
        void showLoadingState(boolean isLoading);
        void showLoadingError();
        void hideStateMessages();
        void showBlocked(String message, View.OnClickListener onClickListener);
        void showBlockedSubmitDetails(BlockedInfo blockedInfo, String message, String caption);
        void showAlerts(List<ProfileAlert> alerts);
        void restoreScrollPosition();
    }

    private IModel model;
    private Context appContext;
    /**
     * Keeps loadInfoFromServer to one request at a time. The callback clears it whatever the
     * outcome, so a later reload can request again.
     */
    private boolean isLoadingProfile = false;

    /**
     * Last scopes data applied to the sections. It stays null until the local cache or the server
     * supplies one, and several branches below treat null as "no data yet".
     */
    private ProfileScopesData params;
    /**
     * Lets the local scopes cache be applied only once per presenter, so a repeated present() does
     * not re-apply the cached copy over data already received from the server.
     */
    private boolean isLoadedPreviousParams = false;

    private List<ProfileAlert> alerts;
    private boolean isLoadingAlerts = false;

    private Profile profile;

    /**
     * One view model per section, filled by setInitialData. getOrderedSections looks rows up here,
     * so a section that was never put in (DELIVERY with the flag off) is left out of the list.
     */
    private final Map<ProfileSection, ProfileSectionViewModel> sectionMap = new HashMap<>();

    ProfileHomePresenter(IView view, IModel model) {
        super(view);
        this.model = model;
        this.appContext = view.getApplicationContext();
    }

    /**
     * Must be called before present(). Titles and icons are fixed here, and later params only
     * update each model's state through applyParams.
     */
    void setInitialData(PageRequest request) {
        sectionMap.put(ProfileSection.ADVERTS, new ProfileAdvertsSectionViewModel(ProfileSection.ADVERTS, R.drawable.ic_profile_ads, appContext.getString(R.string.profile_my_ads)));
        sectionMap.put(ProfileSection.POTENTIAL_CLIENTS, new ProfileLeadsSectionViewModel(ProfileSection.POTENTIAL_CLIENTS, R.drawable.ic_profile_leads, appContext.getString(R.string.profile_my_clients)));
        // getOrderedSections checks the same flag. If the two checks disagreed, the missing entry
        // would simply be filtered out there.
        if(Flags.isDeliveryEnabled())
        sectionMap.put(ProfileSection.DELIVERY, new ProfileSectionViewModel(ProfileSection.DELIVERY, R.drawable.ic_delivery_settings, appContext.getString(R.string.delivery)));
        sectionMap.put(ProfileSection.PREMIUM, new ProfileSectionViewModel(ProfileSection.PREMIUM, R.drawable.ic_profile_premium, appContext.getString(R.string.profile_premium_services)));
        sectionMap.put(ProfileSection.MY_BALANCE, new ProfilePremiumSectionViewModel(ProfileSection.MY_BALANCE, R.drawable.ic_profile_wallet, appContext.getString(R.string.profile_my_balance)));

        // Stays empty if anything in the block throws, so the invite row still renders with an
        // empty amount instead of failing setup.
        String reward = "";
        try {
            JSONObject referralParams =
                    JijiApp.app().getConfigProvider().getPrefs().getInviteFriendsData();
            // Falls back to the parameters bundled as a string resource when the prefs hold none.
            if(referralParams==null)
                referralParams = new JSONObject(view.getApplicationContext().getString(R.string.referral_program_params));
            // The earn sum is scaled by 100 before formatting, so an earn sum of 50 is passed to
            // formatCurrencyPrice as 5000.
            reward = appContext.getString(R.string.get_amount_promo_tmpl, AttrUtils.formatCurrencyPrice(
                    100L * new ReferralProgramParams(referralParams).getMyEarnSum()));
        }catch (Exception e){
            e.printStackTrace();
        }

        sectionMap.put(ProfileSection.INVITE_FRIENDS, new ProfileSectionViewModel(
                ProfileSection.INVITE_FRIENDS,
                R.drawable.ic_gift_sm,
                TextUtils.html(appContext.getString(R.string.profile_invite_friends_tmpl, reward))
        ));

        sectionMap.put(ProfileSection.MANAGERS_HELP, new ProfileManagersHelpSectionViewModel(ProfileSection.MANAGERS_HELP, R.drawable.ic_profile_callme, appContext.getString(R.string.profile_help)));
        sectionMap.put(ProfileSection.STATISTICS, new ProfileSectionViewModel(ProfileSection.STATISTICS, R.drawable.ic_profile_statistics, appContext.getString(R.string.profile_statistics)));

        sectionMap.put(ProfileSection.FEEDBACK, new ProfileFeedbackSectionViewModel(ProfileSection.FEEDBACK, R.drawable.ic_profile_feedback, appContext.getString(R.string.feedback)));
        sectionMap.put(ProfileSection.FOLLOWERS, new ProfileFollowersSectionViewModel(ProfileSection.FOLLOWERS, R.drawable.ic_profile_followers, appContext.getString(R.string.profile_followers)));

        sectionMap.put(ProfileSection.NOTIFICATIONS, new ProfileSectionViewModel(ProfileSection.NOTIFICATIONS, R.drawable.ic_profile_notifications, appContext.getString(R.string.profile_notifications)));
        sectionMap.put(ProfileSection.SETTINGS, new ProfileSectionViewModel(ProfileSection.SETTINGS, R.drawable.ic_profile_settings, appContext.getString(R.string.profile_settings)));

        // SPLITTER has no icon or title. This single instance is reused at every divider position,
        // so the same object can appear several times in the shown list.
        sectionMap.put(ProfileSection.SPLITTER, new ProfileSectionViewModel(ProfileSection.SPLITTER, 0, null));
    }

    /**
     * With no local profile, it asks the profile manager to check the session and re-enters
     * present() if a local profile exists afterwards. Otherwise it reports unauthorized. Order on
     * the normal path is header, cached rows, cached alerts, then the network reload.
     */
    void present() {
        profile = model.loadLocalUserInfo();
        if(profile == null) {
            JijiApp.app().getProfileManager().checkSession(view.callbacks(), (body, status) -> {
                // The session check can finish after the screen has closed, so the result is
                // dropped in that case.
                if(!isFinishing()) {
                    if (model.loadLocalUserInfo() != null) {
                        present();
                    } else {
                        view.callbacks().handleError(Status.S_UNAUTHORIZED, body);
                    }
                }
            });
            return;
        }

        view.showUserInfo(model.loadLocalUserInfo());

        // Cached scopes are applied before the first showSections so the rows show last-known
        // values instead of blanks until the server replies.
        loadLatestSectionParams();
        view.showSections(getOrderedSections());

        loadLatestAlerts();

        reload();
    }

    private void loadLatestSectionParams() {
        if(isLoadedPreviousParams)
            return;
        isLoadedPreviousParams = true;
        updateProfileScopesData(model.loadLocalProfileScopes());
    }

    private void loadLatestAlerts() {
        // The field is replaced even by null. The view is told only when there is at least one
        // alert, so an empty cache leaves whatever it already shows.
        alerts = model.loadLocalAlerts();
        if(alerts != null && !alerts.isEmpty())
            view.showAlerts(alerts);
    }

    /**
     * Null input is ignored, keeping the previous params. Each view model derives its own display
     * from the data. The header is redrawn only when user info is present, saveUserInfo returns
     * true and the screen is still open.
     */
    private void updateProfileScopesData(ProfileScopesData profileScopesData) {
        if(profileScopesData != null) {
            params = profileScopesData;
            // Inside this loop, model is the section view model. After the loop it again means the
            // IModel field.
            for (ProfileSectionViewModel model : sectionMap.values())
                model.applyParams(appContext, profileScopesData);
            if(profileScopesData.getUserInfo()!=null && model.saveUserInfo(profileScopesData.getUserInfo()) && !isFinishing())
                view.showUserInfo(model.loadLocalUserInfo());
        }
    }

    /**
     * Clears error and blocked messages, then fires both requests. Each request is skipped if one
     * of its kind is still pending.
     */
    void reload() {
        view.hideStateMessages();
        loadInfoFromServer();
        loadAlertsFromServer();
    }

    private void loadInfoFromServer() {
        if(isLoadingProfile)
            return;

        isLoadingProfile = true;
        notifyLoadingState();

        // Every scope is requested on each reload.
        Collection<ProfileScope> scopesToLoad = Lists.newArrayList(ProfileScope.values());
        model.loadProfileScopes(scopesToLoad, response -> {
            // Cleared before the isFinishing check, so the flag never stays set after a response.
            isLoadingProfile = false;
            if(!isFinishing())
                notifyLoadingState();

            if(response.isSuccess()) {
                // Rows are rebuilt, not just refreshed, because which rows appear depends on
                // params (active ad count, balance visibility).
                updateProfileScopesData(response.getResult());
                if(!isFinishing())
                    view.showSections(getOrderedSections());
            } else
                handleError(response);
        });
    }

    private void loadAlertsFromServer() {
        if(isLoadingAlerts)
            return;

        isLoadingAlerts = true;
        notifyLoadingState();

        model.loadAlerts(response -> {
            isLoadingAlerts = false;
            if(!isFinishing())
                notifyLoadingState();

            if(response.isSuccess()) {
                // The server list replaces the local one wholesale. This is the list saveState
                // later persists and closeAlert edits.
                alerts = response.getResult().getAlerts();
                if(!isFinishing())
                    view.showAlerts(alerts);
            } else
                handleError(response);
        });
    }

    private void notifyLoadingState() {
        // The indicator stays on while either request is pending. For example, if alerts finish
        // first, isLoadingProfile still true keeps it shown.
        view.showLoadingState(isLoadingAlerts || isLoadingProfile);
    }

    /**
     * Returns true when the caller should stop: the screen is finishing, a generic error was
     * shown, the user is blocked, or view.handleError claims another status. It returns false only
     * for S_OK.
     */
    private boolean handleError(NetworkResponse<?> response) {
        if(isFinishing())
            return true;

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
     * Scopes are always handed to the model. Alerts are saved only once some list has been loaded.
     */
    void saveState(PageRequest request) {
        model.saveProfileScopes(params);
        if(alerts != null)
            model.saveAlerts(alerts);
    }

    /**
     * SPLITTER and any section without a case do nothing when tapped.
     */
    void sectionClicked(ProfileSectionViewModel sectionModel) {
        switch (sectionModel.getSection()) {
            case POTENTIAL_CLIENTS:
                view.open(RequestBuilder.makeLeads());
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
                // Records the current feedback counts as viewed before opening, only when scopes,
                // feedback info and counts are all present.
                if(params!=null && params.getFeedbackInfo()!=null && params.getFeedbackInfo().getFeedbackCounts()!= null)
                    AdPrefs.setProfileFeedbacksViewed(appContext, params.getFeedbackInfo().getFeedbackCounts());
                view.open(RequestBuilder.makeReceivedOpinions());
                break;
            case SETTINGS:
                view.open(RequestBuilder.makeSettingsList());
                break;
            case FOLLOWERS:
                view.open(RequestBuilder.makeFollowers());
                break;
            case STATISTICS:
                view.open(RequestBuilder.makeChart());
                break;
            case MANAGERS_HELP:
                view.openManagersHelpDialog();
                break;
            case NOTIFICATIONS:
                view.open(RequestBuilder.makeUserJijiNotifications());
                break;
            case INVITE_FRIENDS:
                view.open(RequestBuilder.makeInviteFriends());
                break;
        }
    }

    /**
     * If cached counts show zero ads in total, a message asks the user to post an ad first and
     * nothing is loaded. Any exception while reading the counts, such as unboxing a missing ALL
     * entry, is logged and the company check goes ahead.
     */
    private void checkCompanyDocumentsAndOpenDelivery() {
        if(params != null) {
            try {
                if (params.getAdsInfo().getAdsCounts().get(AdsSection.ALL) == 0) {
                    view.showInstantMessage(2000, R.string.post_ad_to_use_delivery);
                    return;
                }
            }catch (Exception ignored){
                ignored.printStackTrace();
            }
        }

        view.callbacks().progressShow(R.string.loading);
        JijiApp.app().getProfileManager().getCompanyProfile(true, response -> {
            if (!isFinishing())
                view.callbacks().progressHide();
            if (handleError(response))
                return;

            // Delivery opens only when both document URLs exist. Otherwise the user is sent to
            // company settings seeded with the company JSON. A null result only hides the
            // progress.
            if (response.getResult() != null) {
                CompanyProfile company = response.getResult();
                if (company.getRegistrationNumberDocUrl() != null
                 && company.getPinNumberDocUrl() != null)
                    view.open(RequestBuilder.makeDelivery());
                else {
                    view.showInstantMessage(-1, R.string.attach_company_documents_for_delivery);
                    view.open(RequestBuilder.makeCompanySettings(company.asJSON()));
                }
            }
        });
    }

    private void openPremiumServices() {
        view.callbacks().progressShow(R.string.loading);
        // Progress is hidden only if the screen is still open. A recommended category opens its
        // services page directly; without one the category premium home opens with the raw result.
        JijiApp.app().getApi().catPremiumServices((result, status) -> {
            if(isFinishing())
                return;

            view.callbacks().progressHide();
            if(view.handleError(status, result))
                return;

            final CatPremiumServicesDataSource dataSource = new CatPremiumServicesDataSource(result, null);
            final String recommendedCatId = dataSource.findRecommendedCategory();
            if(recommendedCatId == null)
                view.callbacks().getRouter().open(RequestBuilder.makeCatPremiumHome(result));
            else {
                view.callbacks().getRouter().open(RequestBuilder.makePremiumServices(recommendedCatId));
            }
        });
    }

    /**
     * Builds the row order separately from the map so rows can be conditional. Potential clients
     * appear when there is no ads info yet, or when the ACTIVE count is above zero. For example,
     * an ACTIVE count of 0, or no ACTIVE entry, hides it once ads info exists.
     */
    private List<? extends ProfileSectionViewModel> getOrderedSections() {
        List<ProfileSection> sections = new ArrayList<>(15);

        sections.add(ProfileSection.ADVERTS);
        if(params != null && params.getAdsInfo() != null) {
            Integer activeAdsCount = params.getAdsInfo().getAdsCounts().get(AdsSection.ACTIVE);
            if(activeAdsCount != null && activeAdsCount > 0)
                sections.add(ProfileSection.POTENTIAL_CLIENTS);
        } else {
            sections.add(ProfileSection.POTENTIAL_CLIENTS);
        }

        if(Flags.isDeliveryEnabled())
            sections.add(ProfileSection.DELIVERY);

        sections.add(ProfileSection.STATISTICS);
        sections.add(ProfileSection.SPLITTER);

        if(JijiApp.app().getConfigProvider().getPrefs().isPremiumServicesEnabled()) {
            sections.add(ProfileSection.PREMIUM);
            // The balance row is hidden only when params exist and the balance info says it is
            // hidden.
            if(params == null || !params.getBalanceInfo().isBalanceHidden())
            sections.add(ProfileSection.MY_BALANCE);
            sections.add(ProfileSection.MANAGERS_HELP);
            sections.add(ProfileSection.SPLITTER);
        }

        if(Flags.isActive("app_10119"))
            sections.add(ProfileSection.INVITE_FRIENDS);

        sections.add(ProfileSection.FEEDBACK);
        sections.add(ProfileSection.FOLLOWERS);
        sections.add(ProfileSection.SPLITTER);
        sections.add(ProfileSection.NOTIFICATIONS);
        sections.add(ProfileSection.SETTINGS);

        // Sections absent from sectionMap map to null and are dropped here.
        return Stream.of(sections)
                .map(sectionMap::get)
                .withoutNulls()
                .toList();
    }

    /**
     * Builds the overflow menu on each call. Delivery follows the Prefs setting rather than Flags.
     * Live chat appears only when support chat is supported but not yet enabled for the user.
     * Facebook appears only when the SDK holds an access token with a token string. Invite friends
     * appears here only when the flag that adds it to the section list is off, so it shows in
     * exactly one place.
     */
    List<? extends IPopupMenuItem> getToolbarItems() {
        // profile is set in present(), so before that, or with no local profile, no sudo item is
        // added.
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

    /**
     * Navigates to the agent page with history cleared only when the exit succeeds and returns an
     * agent profile. Any other outcome leaves the screen as is.
     */
    void sudoExit() {
        view.callbacks().getAgentSudoSuManager().sudoExit((status, newProfile) -> {
            if (isFinishing())
                return;
            if (status == Status.S_OK && newProfile != null && newProfile.isAgent()) {
                view.callbacks().getRouter().openWithAnim(RequestBuilder.makeAgent()
                        , NavigationParams.CLEAR_HISTORY());
            }
        });
    }

    @Override
    public boolean isFinishing() {
        // A detached view counts as finishing, so late network callbacks are ignored.
        return view == null || view.isFinishing();
    }

    /**
     * Only error bodies whose type is "redirect" take the detailed path. All others, including a
     * null body, show the generic suspended message. The detailed path asks the server for the
     * block text, using the V2 call when a reason exists, and falls back to the generic message if
     * that request fails.
     */
    private void onUserBlocked(final JSONObject errorBody) {
        if(isFinishing())
            return;

		boolean handled = false;
		if(errorBody != null && "redirect".equals(JSON.optString(errorBody, "type"))){
			handled = true;
			final BlockedInfo blockedInfo = new BlockedInfo(errorBody);
			OnFinish onFinish = (body, status) -> {
                if(isFinishing())
                    return;

                if(status == Status.S_OK && body != null){
					String message = JSON.optString(body, "result");
					if (message == null) {
						// Fills the blocked-message template with the first name, or "Dear user"
						// when there is none.
						String name = profile != null ? profile.getFirstName() : null;
						if(name == null){
							name = "Dear user";
						}
						message = String.format(appContext.getString(R.string.user_blocked_message), name);
					}
					// Button caption for the submit-details view, defaulting to "Submit
					// documents".
					String submitText = JSON.optString(body, "title");
					if(submitText == null){
						submitText = "Submit documents";
					}
					view.showBlockedSubmitDetails(blockedInfo, message, submitText);
				} else {
					showBlockedToast(errorBody);
				}
			};
			if(blockedInfo.getReason() != null) {
				JijiApp.app().getApi().userBlockedContentV2(blockedInfo.getReason(), onFinish);
			} else {
				JijiApp.app().getApi().userBlockedContent(onFinish);
			}
		}
		if(!handled){
			showBlockedToast(errorBody);
		}
    }

    private void showBlockedToast(final JSONObject errorBody) {
        String blockedText = appContext.getString(R.string.account_suspended);
        // Tapping the blocked message passes the original error body to view.handleError with the
        // blocked status.
        view.showBlocked(blockedText, v -> view.handleError(Status.S_USER_BLOCKED, errorBody));
    }

    /**
     * The alert is removed locally first, and the view is refreshed only if it was really in the
     * list. The server is told only for alerts flagged to log closing, and its answer does not
     * change the screen.
     */
    void closeAlert(ProfileAlert alert) {
        if(alerts != null && alerts.remove(alert))
            view.showAlerts(alerts);

        if(alert.isLogClose())
            JijiApp.app().getApi().profileCloseAlert(alert.getId(), resp -> {
                if(resp.isSuccess())
                    resp.getResult().isStatusOk();
            });
    }

    /**
     * Resolution order is the known paths, then the deep link parser, then a web page titled with
     * the alert title or "My Profile". Null or empty URLs are ignored. Task requests run directly
     * instead of being opened as pages.
     */
    void openAlert(ProfileAlert alert) {
        if(alert.getDestUrl() != null && !alert.getDestUrl().isEmpty()) {
            PageRequest request = parseKnownAlertDestUrls(alert.getDestUrl());
            if(request == null)
                request = view.callbacks().parseDeepLink(alert.getDestUrl(), DeepLinkSource.PROFILE_ALERT);
            if(request == null)
                request = RequestBuilder.makeWebSite(alert.getDestUrl(), alert.getTitle() != null ? alert.getTitle() : "My Profile");

            if(request instanceof DeeplinkTaskRequest)
                DeepLink.performTask((IMainContainerView) view.callbacks(), (DeeplinkTaskRequest) request);
            else
                view.callbacks().getRouter().open(request);
        }
    }

    /**
     * Matches by substring, and the first match in this order wins, so a URL containing two
     * patterns takes the earlier branch. Returns null when nothing matches.
     */
    private PageRequest parseKnownAlertDestUrls(String destUrl) {
        if(destUrl.contains("/resend-confirmation-email")) {
            return new DeeplinkTaskRequest(DeeplinkTaskRequest.Type.RESEND_EMAIL);
        } else if(destUrl.contains("/profile-settings.html") || destUrl.contains("/request-call-unreachable")) {
            return RequestBuilder.makeSettingsList();
        } else if(destUrl.contains("/profile/settings/contact-details")) {
            return RequestBuilder.makeAccountSettings();
        } else if(destUrl.contains("/profile/settings/phone")) {
            return RequestBuilder.makePhoneSettings(null);
        } else if(destUrl.contains("/phone-confirm-sms/")) {
            // 19 is the length of "/phone-confirm-sms/". For example,
            // ".../phone-confirm-sms/+234-80.html?x=1" is cut to "+234-80" and then to "23480".
            String number = destUrl.substring(destUrl.indexOf("/phone-confirm-sms/") + 19);
            if(number.contains("."))
                number = number.substring(0, number.indexOf("."));
            if(number.contains("?"))
                number = number.substring(0, number.indexOf("?"));
            number = TextUtils.leaveOnlyDigits(number);
            return RequestBuilder.makeConfirmPhone(number);
        } else if(destUrl.contains("/sc/boost/")) {
            // 10 is the length of "/sc/boost/". For example, ".../sc/boost/my-ad-123.html?a=b"
            // gives "my-ad-123".
            String adPath = destUrl.substring(destUrl.indexOf("/sc/boost/") + 10);
            if(adPath.contains("."))
                adPath = adPath.substring(0, adPath.indexOf("."));
            if(adPath.contains("?"))
                adPath = adPath.substring(0, adPath.indexOf("?"));
            return RequestBuilder.makePremiumServices(adPath, PackageType.BOOST);
        }
        return null;
    }

    /**
     * Expects scopes with feedback info to be loaded. The URL goes to the clipboard, only the
     * feedback row is refreshed to show the copied state, and the URL itself is shown briefly.
     */
    void copyFeedbackLinkToBuffer() {
        String feedbackUrl = params.getFeedbackInfo().getFeedbackUrl();
        ((ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("link", feedbackUrl));
        ProfileSectionViewModel feedbackModel = sectionMap.get(ProfileSection.FEEDBACK);
        if(feedbackModel instanceof ProfileFeedbackSectionViewModel) {
            ((ProfileFeedbackSectionViewModel) feedbackModel).setUrlCopied(true);
            view.updateSection(feedbackModel);
        }
        view.showInstantMessage(1000, feedbackUrl);
    }

    void sendManagersHelpRequest(JSONObject requestParams) {
        JijiApp.app().getApi().requestHelp(requestParams, (result, status) -> {
            // Only a null view stops the callback here, not isFinishing.
            if(view == null || view.handleError(status, result))
                return;
            try {
                // A missing status counts as "ok".
                if(JSON.optString(result, "status", "ok").equalsIgnoreCase("ok")) {
                    ProfileSectionViewModel sectionModel = sectionMap.get(ProfileSection.MANAGERS_HELP);
                    if(sectionModel instanceof ProfileManagersHelpSectionViewModel) {
                        ((ProfileManagersHelpSectionViewModel) sectionModel).setHelpRequested(true);
                        view.updateSection(sectionModel);
                    }
                    view.showInstantMessage(1000, R.string.manager_request_sent);
                } else {
                    // For an error object, shows its first key capitalized with its value. For
                    // example, {"phone":"Invalid"} gives "Phone - Invalid". Otherwise "result" is
                    // shown as a string, and any parsing exception is logged.
                    JSONObject errorJson = result.optJSONObject("result");
                    if(errorJson != null && errorJson.length() > 0) {
                        String form = errorJson.keys().next();
                        view.showInstantMessage(
                                1000,
                                String.format("%s - %s",
                                        TextUtils.capitalizeString(form),
                                        JSON.optString(errorJson, form, "Error"))
                        );
                    } else {
                        view.showInstantMessage(1000, result.getString("result"));
                    }
                }
            } catch (Exception e) {e.printStackTrace();}
        });
    }

}
