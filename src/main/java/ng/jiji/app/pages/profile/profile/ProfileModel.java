/*
 * Implements the profile presenter's model over three stores. The user profile comes from the
 * app's profile manager, cached scopes and alerts are JSON in AdPrefs, and fresh scopes and alerts
 * come from the app API. Cached scopes are parsed with a parser that covers every ProfileScope,
 * then given last-viewed counts that are stored apart from them. The save methods write the JSON
 * that the local loads read back, and network loads pass their results to the caller's callback.
 */
package ng.jiji.app.pages.profile.profile;

import android.content.Context;

import com.annimon.stream.Stream;

import java.util.Collection;
import java.util.List;

import ng.jiji.app.JijiApp;
import ng.jiji.app.config.AdPrefs;
import ng.jiji.bl_entities.profile.Profile;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.utils.texts.Strings;

import org.json.JSONArray;
import org.json.JSONObject;

class ProfileModel implements ProfileHomePresenter.IModel {

	private final Context appContext;

	ProfileModel(Context context) {
		appContext = context;
	}

	@Override
	public Profile loadLocalUserInfo() {
		return JijiApp.app().getProfileManager().getProfile();
	}

	@Override
	public ProfileScopesData loadLocalProfileScopes() {
		JSONObject json = AdPrefs.getProfileParams(appContext);
		// Null means nothing is cached, and the method then returns null, so callers must handle a
		// missing cache.
		if (json != null) {
			ProfileScopesData data = new ProfileScopesData.Parser().parse(json);
			// Last-viewed counts are not in the scopes JSON. They are attached after parsing, from
			// their own prefs entries.
			data.setLastViewedAdsCounts(AdPrefs.getProfileAdvertsCounts(appContext));
			data.setLastViewedFeedbackCounts(AdPrefs.getProfileFeedbackCounts(appContext));
			return data;
		}
		return null;
	}

	@Override
	public void saveProfileScopes(ProfileScopesData data) {
		if (data != null) {
			try {
				final JSONObject json = new JSONObject();
				// The no-arg parser's toJSON returns null for USER_INFO, so user info is never put
				// into this cache.
				new ProfileScopesData.Parser().write(data, json);
				AdPrefs.setProfileParams(appContext, json);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public List<ProfileAlert> loadLocalAlerts() {
		try {
			final JSONArray json = AdPrefs.getProfileAlerts(appContext);
			if (json != null) {
				return new ProfileAlertsResponse.Parser().parseJSON(json);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	@Override
	public void saveAlerts(List<ProfileAlert> alerts) {
		try {
			AdPrefs.setProfileAlerts(appContext, new ProfileAlertsResponse.Parser().toJSON(alerts));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void loadProfileScopes(Collection<ProfileScope> scopes,
								  INetworkRequestCallback<ProfileScopesData> callback) {
		// The requested slugs and the parser come from the same scope collection, so only the
		// requested scopes are read from the response.
		JijiApp.app().getApi().profileScopes(
				Stream.of(scopes).map(ProfileScope::getSlug).toList(),
				new ProfileScopesData.Parser(scopes),
				callback
		);
	}

	@Override
	public void loadAlerts(INetworkRequestCallback<ProfileAlertsResponse> callback) {
		JijiApp.app().getApi().profileAlerts(new ProfileAlertsResponse.Parser(), callback);
	}

	/**
	 * Each name and avatar field is compared with the stored profile using Strings.compare. Only
	 * changed fields are copied, and the profile is saved once if any changed. Returns whether
	 * anything changed; null input returns false.
	 */
	@Override
	public boolean saveUserInfo(ProfileUserInfo userInfo) {
		if (userInfo != null) {
			final Profile profile = JijiApp.app().getProfileManager().getProfile();

			boolean doRefresh = false;

			if (!Strings.compare(userInfo.getFirstName(), profile.getFirstName(), true)) {
				profile.setFirstName(userInfo.getFirstName());
				doRefresh = true;
			}

			if (!Strings.compare(userInfo.getLastName(), profile.getLastName(), true)) {
				profile.setLastName(userInfo.getLastName());
				doRefresh = true;
			}

			if (!Strings.compare(userInfo.getAvatarUrl(), profile.getAvatarUrl(), true)) {
				profile.setAvatarUrl(userInfo.getAvatarUrl());
				doRefresh = true;
			}

			if (doRefresh) {
				JijiApp.app().getProfileManager().saveProfile();
			}

			return doRefresh;
		}
		return false;
	}

}
