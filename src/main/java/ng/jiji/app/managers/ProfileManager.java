package ng.jiji.app.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import javax.inject.Inject;
import javax.inject.Singleton;

import ng.jiji.analytics.events.Event;
import ng.jiji.analytics.events.db.ImpressionsDB;
import ng.jiji.app.JijiApp;
import ng.jiji.app.NavigateCallbacks;
import ng.jiji.app.R;
import ng.jiji.app.common.entities.delivery.DeliverySettings;
import ng.jiji.app.config.AdPrefsNew;
import ng.jiji.app.config.DeliveryPrefs;
import ng.jiji.app.config.Prefs;
import ng.jiji.app.config.RemoteNotificationPrefs;
import ng.jiji.app.fcm.UtilGCM;
import ng.jiji.app.pages.auth.ProfileAuthGateway;
import ng.jiji.app.pages.home.PersonalRecommendationPrefs;
import ng.jiji.app.storage.NotificationCenter;
import ng.jiji.app.storage.dbs.ChatsDB;
import ng.jiji.app.storage.dbs.ChatsDBOperable;
import ng.jiji.app.storage.dbs.DBHelper;
import ng.jiji.app.storage.repository.delivery.DeliveryOrdersProvider;
import ng.jiji.app.storage.repository.delivery.DeliveryPurchasesProvider;
import ng.jiji.bl_entities.profile.CompanyProfile;
import ng.jiji.bl_entities.profile.Profile;
import ng.jiji.bl_entities.profile.ProfileConverter;
import ng.jiji.bl_entities.response.BaseApiResponse;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.networking.base.OnFinish;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.texts.TextUtils;

import org.json.JSONObject;

/**
 * Singleton that keeps the signed-in profile and company profile in memory and mirrors them in the
 * "profile" and "company_settings" preference keys.
 */
@Singleton
public class ProfileManager {

	public static class Param {

		public static final String SETTINGS = "settings";
		public static final String IS_PAID_EMPLOYER = "is_paid_employer";

		public static final String FOLLOWERS = "followers";
		public static final String FOLLOWINGS = "followings";
		public static final String IS_FOLLOWING = "is_following";
		public static final String IS_FOLLOWED = "is_followed";

		public static final String LAST_SEEN = "last_seen";
		public static final String VERIFIED = "verified";

		public static final String BOOST_TITLE = "boost_title";
		public static final String BOOST_START = "boost_starttime";
		public static final String BOOST_END = "boost_endtime";

	}

	public enum EmployerStatus {
		PAID,
		NOT_EMPLOYER,
		UNDEFINED,
	}

	private final Context appContext;
	/**
	 * One lock guards both sharedProfile and sharedCompanyProfile.
	 */
	private static final Object profileLock = new Object();
	private EmployerStatus employerStatus = EmployerStatus.UNDEFINED;
	private Profile sharedProfile = null;
	private CompanyProfile sharedCompanyProfile = null;
	private final ProfileConverter profileConverter;

	@Inject
	public ProfileManager(Context appContext) {
		profileConverter = new ProfileConverter();
		this.appContext = appContext;
		// Warms the cache at construction. If a stored profile parses, the analytics user params
		// are also set here.
		getProfile(); // load the cached profile from preferences
	}

	/**
	 * Leaves "login_once", "delivery_settings" and "company_settings" in place. Logout clears
	 * company settings separately. The analytics user params are reset to nulls.
	 */
	public void clearProfile() {
		SharedPreferences.Editor edit = getPreferences().edit();
		edit.remove("profile");
		edit.remove("unread_messages_count");
		edit.remove("is_agent");
		edit.remove("is_agent_car_dealer");
		edit.remove("is_agent_property");
		synchronized (profileLock) {
			sharedProfile = null;
		}
		edit.apply();
		updateAnalyticsProfile(null);
	}

	private SharedPreferences getPreferences() {
		return Prefs.settings(appContext);
	}

	/**
	 *
	 * @param profile may be null, then clears the profile
	 */
	public void saveProfile(Profile profile) {
		// A null profile goes to clearProfile, so "login_once" is not set in that case.
		if (profile == null) {
			clearProfile();
			return;
		}
		// A serialization failure is only logged. The in-memory profile and analytics are still
		// updated, but the stored copy keeps its old value.
		try {
			SharedPreferences.Editor edit = getPreferences().edit();
			edit.putBoolean("login_once", true);
			edit.putString("profile", profileConverter.asJSON(profile).toString());
			edit.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
		synchronized (profileLock) {
			sharedProfile = profile;
		}
		updateAnalyticsProfile(profile);
	}

	/**
	 * Re-persists the cached profile after it was changed in place, as setChatEnabled does. Does
	 * not touch "login_once", and does nothing without a profile.
	 */
	public void saveProfile() {
		Profile profile = getProfile();
		if (profile != null) {
			try {
				SharedPreferences.Editor edit = Prefs.settings(appContext).edit();
				edit.putString("profile", profileConverter.asJSON(profile).toString());
				edit.apply();
			} catch (Exception e) {
				e.printStackTrace();
			}
			updateAnalyticsProfile(profile);
		}
	}

	/**
	 * Returns -1 when there is no profile. The session checks only save profiles with a positive
	 * user id.
	 */
	public int getJijiUserId() {
		Profile profile = getProfile();
		if (profile != null) {
			return profile.getUserId();
		} else {
			return -1;
		}
	}

	public void setEmployerStatus(EmployerStatus employerStatus) {
		this.employerStatus = employerStatus;
	}

	/**
	 * Lazy double-checked load. When the stored JSON is missing or fails to parse, it returns
	 * null, and the cache stays empty, so every later call reads preferences again.
	 */
	public Profile getProfile() {
		if (sharedProfile == null) {
			synchronized (profileLock) {
				if (sharedProfile == null) {
					String json = getPreferences().getString("profile", "");
					if (json != null && !json.isEmpty()) {
						try {
							//noinspection ConstantConditions
							sharedProfile = profileConverter.parse(new JSONObject(json), false);
							updateAnalyticsProfile(sharedProfile);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return sharedProfile;
	}

	/**
	 * With null navigateCallbacks, it returns without calling onFinish.
	 */
	public void checkSession(NavigateCallbacks navigateCallbacks, OnFinish onFinish) {

		if (navigateCallbacks == null) {
			return;
		}

		JijiApp.app().getApi().profileGet((result, status) -> {
			// Profile data loaded
			Profile profile = null;
			if (status == Status.S_OK) {
				try {
					// On S_OK, a null result or unparsable settings leaves profile null. A missing
					// profile or a user id <= 0 turns the status into S_UNAUTHORIZED before
					// onFinish sees it.
					profile = profileConverter.parse(result.optJSONObject("settings"), true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (profile == null || profile.getUserId() <= 0) {
					status = Status.S_UNAUTHORIZED;
				}
			}
			if (status != Status.S_OK) {
				if (onFinish != null) {
					onFinish.onFinish(result, status);
				}
				return;
			}
			try {
				FirebaseCrashlytics.getInstance().setUserId(String.valueOf(profile.getUserId()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Saving, scheduling jobs and UI setup share one try, so a failure skips the later
			// steps. onFinish still runs with S_OK.
			try {
				saveProfile(profile);
				JijiApp.app().getScheduler().scheduleProfileDependantJobs(profile);
				navigateCallbacks.setupAppUIForProfile(profile);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (onFinish != null) {
				onFinish.onFinish(result, status);
			}
		});

	}

	/**
	 * Same validation as checkSession, but only saves the profile: no crash-report id, no jobs and
	 * no UI setup.
	 */
	public void checkSessionSettings(OnFinish onFinish) {
		JijiApp.app().getApi().userSettings((result, status) -> {
			Profile profile = null;
			if (status == Status.S_OK) {
				try {
					profile = profileConverter.parse(result.optJSONObject(Param.SETTINGS), true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (profile == null || profile.getUserId() <= 0) {
					status = Status.S_UNAUTHORIZED;
				}
			}
			if (status != Status.S_OK) {
				if (onFinish != null) {
					onFinish.onFinish(result, status);
				}
				return;
			}
			try {
				saveProfile(profile);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (onFinish != null) {
				onFinish.onFinish(result, status);
			}
		});
	}

	/**
	 * Null when there is no profile or the email is already confirmed.
	 */
	public String getUnconfirmedEmail() {
		Profile profile = getProfile();
		if (profile != null && !profile.isEmailConfirmed()) {
			return profile.getEmail();
		}
		return null;
	}

	public boolean hasProfile() {
		return getProfile() != null;
	}

	/**
	 * Returns decorated string (converted) or not. Replaces {name}, {first_name}, {user_name} by profile name.
	 *
	 * @param profile
	 * @param originalString
	 * @param templateString
	 * @return modified or not, depending of params and content
	 */
	public static String templateOrFixedString(Profile profile, String originalString, String templateString) {

		// No placeholders in the template: use it as-is when there is a profile
		if (templateString != null && !templateString.contains("{")) {
			// A template without "{" is used only when a profile exists. Otherwise the original
			// string is returned untouched.
			return profile != null ? templateString : originalString;
		}

		// the template contains tags

		// decorate in template variant
		if (templateString != null && templateString.contains("{") && profile != null) {
			// Example: "Hi {name}" with first name Ada gives "Hi Ada". A null first name makes
			// replace throw, and that is caught here.
			try {
				String name = profile.getFirstName();
				templateString = templateString
						.replace("{name}", name)
						.replace("{first_name}", name)
						.replace("{user_name}", name);
				// A template that still has an unknown tag, such as "{city}", falls through to the
				// original string.
				if (!templateString.contains("{")) {
					return templateString;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// decorate in original variant
		if (originalString != null && originalString.contains("{") && profile != null) {
			// The original string is filled the same way. If that throws too, it is returned
			// unchanged.
			try {
				String name = profile.getFirstName();
				originalString = originalString
						.replace("{name}", name)
						.replace("{first_name}", name)
						.replace("{user_name}", name);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// fail-safe
		return originalString;

	}

	public boolean isAgent() {
		Profile profile = getProfile();
		return profile != null && profile.isAgent();
	}

	public boolean isAgentTeamlead() {
		Profile profile = getProfile();
		return profile != null && profile.isOfflineTeamLead();
	}

	public boolean isAgentOfCarOrPropertyDepartment() {
		Profile profile = getProfile();
		return profile != null && (profile.isAgentCarDealer() || profile.isAgentProperty());
	}

	/**
	 * A changed phone drops its confirm type and allows sending an SMS again. Does nothing without
	 * a profile.
	 */
	public void setNewPhone(String phone) {
		try {
			Profile profile = getProfile();
			if (profile != null) {
				profile.setPhone(phone);
				profile.setPhoneConfirmType(null);
				profile.setPhoneConfirmCanSendSms(true);
				saveProfile(profile);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setCanDelivery(boolean can) {
		try {
			Profile profile = getProfile();
			if (profile != null) {
				profile.setCanDelivery(can);
				saveProfile(profile);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setDeliverySettings(DeliverySettings settings) {
		SharedPreferences.Editor edit = getPreferences().edit();
		if (settings != null) {
			edit.putString("delivery_settings", settings.toJSON().toString()).apply();
		} else {
			edit.remove("delivery_settings").apply();
		}
	}

	/**
	 * Without a profile, unreachable defaults to false and chat (isChatEnabled) to true.
	 */
	public boolean isUserUnreachable() {
		if (hasProfile()) {
			return getProfile().isUserUnreachable();
		} else {
			return false;
		}
	}

	/**
	 * Changes only the in-memory profile. Nothing is persisted.
	 */
	public void setUserStatus(String status) {
		if (hasProfile()) {
			getProfile().setUserStatus(status);
		}
	}

	public boolean isChatEnabled() {
		if (hasProfile()) {
			return getProfile().isChatEnabled();
		} else {
			return true;
		}
	}

	/**
	 * Writes only when the value actually changes.
	 */
	public void setChatEnabled(boolean enabled) {
		if (hasProfile() && getProfile().isChatEnabled() != enabled) {
			getProfile().setChatEnabled(enabled);
			saveProfile();
		}
	}

	/**
	 * Null when the key is absent or the stored JSON does not parse.
	 */
	public DeliverySettings deliverySettings() {
		SharedPreferences pref = getPreferences();
		if (pref.contains("delivery_settings")) {
			try {
				return new DeliverySettings(new JSONObject(pref.getString("delivery_settings", "")));
			} catch (Exception e) { e.printStackTrace(); }
		}
		return null;
	}

	public void downloadAndCacheDeliverySettings(OnFinish onFinish) {
		JijiApp.app().getApi().getDeliverySettings((result, status) -> {
			// Settings are touched only on S_OK with a "can_delivery" field. True stores the whole
			// response, and false removes the stored settings. onFinish is always called and must
			// be non-null.
			if (status == Status.S_OK && result != null && result.has("can_delivery")) {
				boolean can = result.optBoolean("can_delivery", false);
				setCanDelivery(can);
				if (can) {
					setDeliverySettings(new DeliverySettings(result));
				} else {
					setDeliverySettings(null);
				}
			}
			onFinish.onFinish(result, status);
		});
	}

	/**
	 * With premium services off, everyone may view contacts. Otherwise only PAID may, and
	 * UNDEFINED counts as not paid.
	 */
	public boolean canViewContactsOnCVs() {
		return !JijiApp.app().getConfigProvider().getPrefs().isPremiumServicesEnabled()
				|| employerStatus == EmployerStatus.PAID;
	}

	/**
	 * The progress UI is hidden whatever the outcome. Local data is wiped only when the server
	 * confirms the logout. Each cleanup step has its own try so that one failure does not stop the
	 * rest. callbackResult, if given, always gets the response.
	 */
	public void logout(NavigateCallbacks navigateCallbacks, INetworkRequestCallback<BaseApiResponse> callbackResult) {

		if (navigateCallbacks == null) return;

		if (!navigateCallbacks.isFinishing()) {
			navigateCallbacks.progressShow(R.string.requesting_data);
		}

		// Taken before the async call so that the cleanup uses the application context.
		final Context context = navigateCallbacks.getApplicationContext();

		new ProfileAuthGateway()
				.profileLogout(new ProfileLogoutCallback(this, navigateCallbacks, context, callbackResult));
	}

	void _lambda$logout$3$ProfileManager(NavigateCallbacks navigateCallbacks, Context context, INetworkRequestCallback<BaseApiResponse> callbackResult, NetworkResponse<BaseApiResponse> response) {
					try {
						if (navigateCallbacks != null && !navigateCallbacks.isFinishing()) {
							navigateCallbacks.progressHide();
						}
					} catch (Exception e) { e.printStackTrace(); }
					// Only for OK
					if (response.isSuccess() && response.getResult().isStatusOk()) {
						JijiApp.app().getEventsManager().log(Event.Logout.INSTANCE);
						try { UtilGCM.dropRegistrationId(context); } catch (Exception e) { e.printStackTrace(); }
						try { clearProfile(); } catch (Exception e) { e.printStackTrace(); }
						try { clearCompanySettings(); } catch (Exception e) { e.printStackTrace(); }
						try { AdPrefsNew.clear(context); } catch (Exception e) { e.printStackTrace(); }
						// clearProfile removed this key, so it now reads 0 instead of being
						// absent.
						try { getPreferences().edit().putInt("unread_messages_count", 0).apply(); } catch (Exception e) { e.printStackTrace(); }
						try { new ChatsDBOperable(context).write(ChatsDB::resetDB); } catch (Exception e) { e.printStackTrace(); }
						try { NotificationCenter.clearRemoteNotifications(context); RemoteNotificationPrefs.setCacheState(context, false); } catch (Exception e) { e.printStackTrace(); }
						try { JijiApp.app().getFavoritesCache().clear(); } catch (Exception e) { e.printStackTrace(); }
						try { JijiApp.app().getApi().clearPremiumServicesCache(); } catch (Exception e) { e.printStackTrace(); }
						try {
							ImpressionsDB impressionsDB = new ImpressionsDB(context);
							impressionsDB.clearImpressions();
							impressionsDB.deleteAllEvents();
							impressionsDB.deleteScreenViews();
							impressionsDB.close();
						} catch (Exception e) { e.printStackTrace(); }
						try {
							DBHelper dbHelper = new DBHelper(context);
							dbHelper.clear();
							dbHelper.close();
						} catch (Exception e) { e.printStackTrace(); }
						// Social networks
						try { navigateCallbacks.getSocialNetworks().logoutFB(); } catch (Exception e) { e.printStackTrace(); }
						try { navigateCallbacks.getSocialNetworks().logoutGPlus(); } catch (Exception e) { e.printStackTrace(); }
						try { new DeliveryOrdersProvider(context).resetCache(); } catch (Exception e) { e.printStackTrace(); }
						try { new DeliveryPurchasesProvider(context).resetCache(); } catch (Exception e) { e.printStackTrace(); }
						try { new PersonalRecommendationPrefs(context).clear(); } catch (Exception e) { e.printStackTrace(); }
						try { new DeliveryPrefs(context).clear(); } catch (Exception e) { e.printStackTrace(); }
						try { JijiApp.app().getApi().clearPremiumServicesCache(); } catch (Exception e) { e.printStackTrace(); }
					}
					// Callback
					if (callbackResult != null) {
						callbackResult.onResult(response);
					}
	}

	private void clearCompanySettings() {
		synchronized (profileLock) {
			sharedCompanyProfile = null;
		}
		getPreferences().edit().remove("company_settings").apply();
	}

	/**
	 * Loads lazily from "company_settings" under the lock. Null when the key is absent or
	 * unparsable, in which case the next call tries again.
	 */
	public CompanyProfile getLocalCompanyProfile() {
		synchronized (profileLock) {
			if (sharedCompanyProfile != null) {
				return sharedCompanyProfile;
			}
			String localString = getPreferences().getString("company_settings", null);
			if (localString != null) {
				// has local cache
				try {
					return sharedCompanyProfile = new CompanyProfile(new JSONObject(localString));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}

	// get company settings
	public void getCompanyProfile(boolean useCache, INetworkRequestCallback<CompanyProfile> callback) {

		// useCache only short-circuits on a local hit. Otherwise it always goes to the network,
		// because preferLocal is false.
		if (useCache) {
			CompanyProfile profile = getLocalCompanyProfile();
			if (profile != null) {
				callback.onResult(new NetworkResponse<>(profile));
				return;
			}
		}

		// don't have initialized or shared cache - load

		getCompanySettings(false, (result, status) -> {
			// Unlike getCompanySettings, a null result with S_OK is reported as a failure
			// response.
			if (status == Status.S_OK && result != null) {
				CompanyProfile profile = new CompanyProfile(result);
				synchronized (profileLock) {
					sharedCompanyProfile = profile;
				}
				callback.onResult(new NetworkResponse<>(profile));
			} else {
				callback.onResult(new NetworkResponse<>(status, result));
			}
		});

	}

	public void getCompanySettings(boolean preferLocal, OnFinish onFinish) {

		// A local hit answers with the cached JSON under "settings" and S_OK. If building that
		// JSON throws, onFinish is not called.
		if (preferLocal) {
			CompanyProfile localProfile = getLocalCompanyProfile();
			if (localProfile != null) {
				try {
					onFinish.onFinish(new JSONObject().put("settings", localProfile.asJSON()), Status.S_OK);
				} catch (Exception e) { e.printStackTrace(); }
				return;
			}
		}

		JijiApp.app().getApi().userCompanySettings((response, status) -> {

			if (status != Status.S_OK) {
				onFinish.onFinish(response, status);
				return;
			}

			// cache the company profile locally
			try {
				CompanyProfile profile = new CompanyProfile(response);
				synchronized (profileLock) {
					sharedCompanyProfile = profile;
				}
				SharedPreferences.Editor edit = getPreferences().edit();
				edit.putString("company_settings", response.toString());
				edit.apply();
			} catch (Exception e) { e.printStackTrace(); }
			onFinish.onFinish(response, status);
		});

	}

	public void setPhoneNeedConfirm(String type) {
		Profile profile = getProfile();
		// Writes only on a change. A null type clears a pending phone, and a non-null type marks
		// one when none is pending. A new type while one is already pending is ignored.
		if (profile != null && profile.hasUnconfirmedPhone() == (type == null)) {
			profile.setUnconfirmedPhone(type);
			saveProfile(profile);
		}
	}

	private void updateAnalyticsProfile(Profile profile) {
		if (profile == null) {
			JijiApp.app().getEventsManager().setUserParams(null, null, null, null, null);
		} else {
			// The fifth user parameter is always null.
			JijiApp.app().getEventsManager().setUserParams(
					profile.getEmail(),
					profile.getFirstName(),
					profile.getLastName(),
					profile.getPhone() == null ? null : TextUtils.leaveOnlyDigits(profile.getPhone()),
					null
			);
		}
	}

}
