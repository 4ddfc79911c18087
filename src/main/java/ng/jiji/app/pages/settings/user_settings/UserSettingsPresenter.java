package ng.jiji.app.pages.settings.user_settings;

import android.os.AsyncTask;
import android.view.View;

import com.annimon.stream.Stream;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.common.page.base.view.IBasePageView;
import ng.jiji.app.managers.ProfileManager;
import ng.jiji.app.storage.RegionsProvider;
import ng.jiji.base.presenter.BasePresenter;
import ng.jiji.bl_entities.profile.Profile;
import ng.jiji.networking.tasks.BaseNetworkRequestTask;
import ng.jiji.regions.providers.IRegionsProvider;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.texts.TextUtils;

import org.json.JSONObject;

/**
 * Presenter for the user settings page. When company settings have been loaded, saving sends them
 * first and saves the profile only after that call succeeds.
 */
class UserSettingsPresenter extends BasePresenter<UserSettingsPresenter.IView> {

	interface IView extends IBasePageView {
		void showProfileFields(Profile profile);
		void showCompanyFields(JSONObject company);
		void showEmailResentResult(String msg);

		void showAvatarUploadErrorRetry(String uri, String path);
        void showAvatarUploaded(String path);
        void showUploadProgress(int soFar, int total);

		void readWebSiteField(JSONObject user, Set<String> invalidFields);
		void readProfileFields(JSONObject profile, Set<String> invalidFields);
		void readCompanyFields(JSONObject company);

		void showInstantMessageWithAction(String text, int type_, View.OnClickListener listener);
		void showLoadingState(boolean show);
	}

	/**
	 * Locale.US keeps the digits and the "yyyy-MM-dd" pattern the same whatever the device locale
	 * is.
	 */
	final DateFormat birthdayDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	Profile profile;
	private JSONObject companySettings;
	JSONObject postCompanySettings;
    private boolean companySettingsLoaded = false;
	private boolean isLoadingProfile = false;

	private IRegionsProvider regionsProvider;

	private final ProfileManager profileManager;

	UserSettingsPresenter(IView view) {
		super(view);
		this.profileManager = JijiApp.app().getProfileManager();
	}

	/**
	 * Fields are shown at once from whatever is cached. Network results call the show methods
	 * again when they arrive.
	 */
	void present() {
		loadProfile(true);
		if (companySettings == null || companySettings.length() == 0) {
			loadCompanySettings(false);
		} else {
			createPostCompanySettings();
		}
		showProfileSettings();
		showCompanySettings();
	}

	void showCompanySettings() {
		if (companySettings != null) {
			view.showCompanyFields(companySettings);
		}
	}

	void setInitialData(PageRequest request) {
		if (request == null) return;

		companySettings = request.getParams();
		// This starts empty and holds only what will be posted, not the full company settings.
		postCompanySettings = new JSONObject();
	}

	/**
	 * Sets companySettingsLoaded, which sends saveAll through the company save. Only
	 * company_region_id is copied here; the other company fields are read from the view at save
	 * time.
	 */
	void createPostCompanySettings() {
        companySettingsLoaded = true;
		if (companySettings.has("company_region_id")) {
			try {
				postCompanySettings.putOpt("company_region_id", companySettings.opt("company_region_id"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	void loadCompanySettings(boolean force) {
		profileManager.getCompanySettings(force, (companySettings, status) -> {
			if (status == Status.S_OK) {
				this.companySettings = companySettings;
				createPostCompanySettings();
				showCompanySettings();
			} else {
				// The retry action passes force = true.
				view.showInstantMessageWithAction(null, 0, v -> loadCompanySettings(true));
			}
		});
	}

	void loadProfile(boolean preferCache) {
		// The assignment stores the cached profile even when the method returns here.
		if (preferCache && (profile = profileManager.getProfile()) != null) return;

		// Prevents a second checkSession while one is still in flight.
		if (isLoadingProfile) return;
		isLoadingProfile = true;

		profileManager.checkSession(view.callbacks(), (response, status) -> {
			// Cleared before the isFinishing check so that a finished page never leaves the flag
			// stuck on.
			isLoadingProfile = false;
			if (isFinishing()) return;

            view.showLoadingState(false);
			if (view.handleError(status, response)) return;
			try {
                profile = profileManager.getProfile();
                showProfileSettings();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

    private void showProfileSettings() {
        // Without a cached profile the fields wait for the session check.
        if (profile != null) {
            view.showProfileFields(profile);
        }
    }

    IRegionsProvider getRegionsProvider() {
        // Created lazily, once per presenter.
        if (regionsProvider == null) {
            regionsProvider = new RegionsProvider(view.getApplicationContext());
        }
        return regionsProvider;
    }

	void reloadProfile() {
		if (!isLoadingProfile) {
			// Skips the cache, but does nothing if a load is already running.
			loadProfile(false);
		}
	}

	void resendEmail() {
		view.callbacks().progressShow(R.string.loading);
		JijiApp.app().getApi().resendEmail((response, status) -> {
			if (isFinishing()) return;

			try {
				view.callbacks().progressHide();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (view.handleError(status, response)) return;

			try {
				view.showEmailResentResult(response == null ? null : JSON.optString(response, "message"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	void saveAll() {
		if (! companySettingsLoaded) {
			saveProfile();
		} else {
			saveCompanySettings();
		}
	}

	/**
	 * If reading the fields or building params throws, nothing is sent. saveProfile runs only when
	 * the status is S_OK.
	 */
	void saveCompanySettings() {
		final JSONObject params;
		try {
			view.readCompanyFields(postCompanySettings);
			params = new JSONObject().put("settings", postCompanySettings);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		JijiApp.app().getApi().userSaveCompanySettings(params, (response, status) -> {
			if (isFinishing()) return;
			// company settings saved, now save the profile; a failure is shown and stops the save
			if (status == Status.S_OK) saveProfile();
			else if (!view.handleError(status, response)) view.showInstantMessage(1000, R.string.settings_save_error);
		});
	}

	void saveProfile() {
		final JSONObject user = new JSONObject();
		final Set<String> invalid = new HashSet<>();
		view.readProfileFields(user, invalid);
		// The website field is read only when a loaded profile allows editing it.
		if (profile != null && profile.canEditWebSite()) {
			view.readWebSiteField(user, invalid);
		}

		// Any invalid field logs a validation event and stops before a request is made.
		if (!invalid.isEmpty()) {
			JijiApp.app().getEventsManager().log(new Event.ValidationFieldsError("user_settings", true, invalid));
			return;
		}

		final JSONObject params = new JSONObject();
		try {
			params.put("settings", user);
		} catch (Exception e) {
			e.printStackTrace();
		}

		view.callbacks().progressShow(R.string.saving_settings_dlg);
		JijiApp.app().getApi().profileEdit(params, (response, status) -> {
			if (isFinishing()) return;

			try {
				view.callbacks().progressHide();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (view.handleError(status, response)) return;
			try {
				// The server can report field errors as status "error" even after handleError
				// passes. "result" maps each field to an array of messages. Only the first key and
				// its first message are shown, as "Key: message".
				if (response.has("status") && response.getString("status").equalsIgnoreCase("error")) {
					try {
						JSONObject errors = response.getJSONObject("result");
						JijiApp.app().getEventsManager().log(new Event.ValidationFieldsError("user_settings", false, Stream.of(errors.keys()).toList()));
						String key = errors.keys().next();
						String message = String.format("%s: %s", TextUtils.capitalizeString(key), errors.getJSONArray(key).getString(0));
						view.showInstantMessage(1000, message);
					} catch (Exception e) {
						view.showInstantMessage(1000, R.string.settings_save_error);
					}
				} else {
					view.showInstantMessage(1000, R.string.settings_saved);
					// The session is checked again after a successful save. Its result is ignored.
					profileManager.checkSession(view.callbacks(), (result, resultStatus) -> {});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

    void uploadNewAvatarFromFile(String imagePath) {
        view.callbacks().progressShow(R.string.saving_settings_dlg);
        final BaseNetworkRequestTask task = JijiApp.app().getApi().uploadAvatar(imagePath,
                new UploadAvatarProgressHandler(imagePath, view));
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so repeated avatar uploads
        // never overlap.
        AsyncTask.SERIAL_EXECUTOR.execute(task);
    }

	void saveState(PageRequest request) {
	}
}
