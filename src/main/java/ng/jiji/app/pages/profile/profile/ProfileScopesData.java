/*
 * Holds parsed profile scopes, one optional info object per ProfileScope, plus last-viewed ads and
 * feedback counts that are set from outside. The nested Parser converts between this object and a
 * JSON object keyed by scope slugs, limited to the scopes it was built with. The same Parser
 * converts network responses and reads and writes the local cache. The private constructor lets
 * only this class, through its Parser, create instances.
 */
package ng.jiji.app.pages.profile.profile;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ng.jiji.app.pages.premium.mysubscription.model.PremiumBalanceInfo;
import ng.jiji.app.pages.profile.profile_ads.AdsSection;
import ng.jiji.networking.http.HttpHeader;
import ng.jiji.networking.parsers.IObjectConverter;
import ng.jiji.utils.collections.Lists;

import org.json.JSONException;
import org.json.JSONObject;

class ProfileScopesData {

	private ProfileUserInfo userInfo;
	private ProfileViewStatsInfo viewStats;
	private PremiumBalanceInfo balanceInfo;
	private ProfileAdvertsInfo adsInfo;
	private PotentialClientsInfo potentialClientsInfo;
	private ProfileFollowersInfo followersInfo;
	private ProfileFeedbackInfo feedbackInfo;
	private ProfileAccountInfo accountInfo;
	private ProfileManagersHelpInfo managersHelpInfo;

	/**
	 * The Parser neither reads nor writes these maps, so they are null until their setters are
	 * called.
	 */
	private Map<AdsSection, Integer> lastViewedAdsCounts;
	private Map<ProfileFeedbackKind, Integer> lastViewedFeedbackCounts;

	private ProfileScopesData() {}

	PremiumBalanceInfo getBalanceInfo() {
		return balanceInfo;
	}

	ProfileAdvertsInfo getAdsInfo() {
		return adsInfo;
	}

	ProfileFollowersInfo getFollowersInfo() {
		return followersInfo;
	}

	ProfileManagersHelpInfo getManagersHelpInfo() {
		return managersHelpInfo;
	}

	ProfileFeedbackInfo getFeedbackInfo() {
		return feedbackInfo;
	}

	ProfileAccountInfo getAccountInfo() {
		return accountInfo;
	}

	ProfileUserInfo getUserInfo() {
		return userInfo;
	}

	PotentialClientsInfo getPotentialClientsInfo() {
		return potentialClientsInfo;
	}

	/**
	 * Returns the ads last-viewed counts.
	 */
	Map<AdsSection, Integer> getLastViewedCounts() {
		return lastViewedAdsCounts;
	}

	void setLastViewedAdsCounts(Map<AdsSection, Integer> lastViewedAdsCounts) {
		this.lastViewedAdsCounts = lastViewedAdsCounts;
	}

	Map<ProfileFeedbackKind, Integer> getLastViewedFeedbackCounts() {
		return lastViewedFeedbackCounts;
	}

	void setLastViewedFeedbackCounts(Map<ProfileFeedbackKind, Integer> lastViewedFeedbackCounts) {
		this.lastViewedFeedbackCounts = lastViewedFeedbackCounts;
	}

	static class Parser implements IObjectConverter<ProfileScopesData, JSONObject> {

		/**
		 * Only scopes in this set are parsed or written, and the set drops duplicates from the
		 * given collection.
		 */
		private final Set<ProfileScope> scopes;

		Parser() {
			// The default covers every ProfileScope.
			this(Lists.newArrayList(ProfileScope.values()));
		}

		Parser(Collection<ProfileScope> scopes) {
			this.scopes = new HashSet<>(scopes);
		}

		/**
		 * Converts a network response: the body must be a JSON object or this throws, and headers
		 * are not used.
		 */
		@Override
		public ProfileScopesData parse(String data, List<HttpHeader> headers) throws Exception {
			return parse(new JSONObject(data));
		}

		ProfileScopesData parse(final JSONObject json) {
			ProfileScopesData data = new ProfileScopesData();

			for (ProfileScope scope : scopes) {
				// A scope whose key is absent or not an object is skipped and its field stays
				// null. Keys that match no chosen scope are ignored.
				JSONObject scopeJson = json.optJSONObject(scope.getSlug());
				if (scopeJson != null) {
					parseScope(data, scope, scopeJson);
				}
			}

			return data;
		}

		@Override
		public void write(ProfileScopesData data, JSONObject json) throws Exception {
			for (ProfileScope scope : scopes) {
				JSONObject scopeJson = toJSON(data, scope);
				if (scopeJson != null) {
					json.put(scope.getSlug(), scopeJson);
				}
			}
		}

		private void parseScope(ProfileScopesData data, ProfileScope scope, JSONObject json) {
			// Each case builds that scope's info object from its own sub-object and replaces any
			// earlier value of the field.
			switch (scope) {
				case USER_INFO:
					data.userInfo = new ProfileUserInfo(json);
					break;
				case ADS_COUNTS:
					data.adsInfo = new ProfileAdvertsInfo(json);
					break;
				case BALANCE:
					data.balanceInfo = new PremiumBalanceInfo(json);
					break;
				case MY_CLIENTS:
					data.potentialClientsInfo = new PotentialClientsInfo(json);
					break;
				case FOLLOWERS:
					data.followersInfo = new ProfileFollowersInfo(json);
					break;
				case MANAGERS_HELP:
					data.managersHelpInfo = new ProfileManagersHelpInfo(json);
					break;
				case FEEDBACK:
					data.feedbackInfo = new ProfileFeedbackInfo(json);
					break;
				case ACCOUNT:
					data.accountInfo = new ProfileAccountInfo(json);
					break;
				case VIEWS_STATS:
					data.viewStats = new ProfileViewStatsInfo(json);
					break;
			}
		}

		private JSONObject toJSON(ProfileScopesData data, ProfileScope scope) throws JSONException {
			switch (scope) {
				case USER_INFO:
					// User info is never written, so data read back from such JSON has a null
					// getUserInfo().
					return null;
				case ADS_COUNTS:
					return data.adsInfo == null ? null : data.adsInfo.toJSON();
				case BALANCE:
					return data.balanceInfo == null ? null : data.balanceInfo.toJSON();
				case MY_CLIENTS:
					return data.potentialClientsInfo == null ? null : data.potentialClientsInfo.toJSON();
				case FOLLOWERS:
					return data.followersInfo == null ? null : data.followersInfo.toJSON();
				case MANAGERS_HELP:
					return data.managersHelpInfo == null ? null : data.managersHelpInfo.toJSON();
				case FEEDBACK:
					return data.feedbackInfo == null ? null : data.feedbackInfo.toJSON();
				case ACCOUNT:
					return data.accountInfo == null ? null : data.accountInfo.toJSON();
				case VIEWS_STATS:
					return data.viewStats == null ? null : data.viewStats.toJSON();
			}
			// Every current constant returns inside the switch. This line is still required
			// because Java does not treat a switch statement over an enum as exhaustive.
			return null;
		}

	}

}
