/*
 * Holds one profile response, with one optional info object per scope, plus last-viewed counters
 * that callers attach from preferences. The nested Parser works only on its set of scopes. parse
 * fills a field only for keys present as JSON objects, and write emits a key only when toJSON
 * yields an object. A scope that is absent leaves its field null, so readers must handle null for
 * each block.
 */
package ng.jiji.app.pages.profile_new.profile;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ng.jiji.app.pages.premium.mysubscription.model.PremiumBalanceInfo;
import ng.jiji.app.pages.profile_new.profile_ads.AdsSection;
import ng.jiji.networking.http.HttpHeader;
import ng.jiji.networking.parsers.IObjectConverter;
import ng.jiji.utils.collections.Lists;

import org.json.JSONException;
import org.json.JSONObject;

class ProfileScopesData {

    private PremiumBalanceInfo balanceInfo;
    private ProfileAdvertsInfo adsInfo;
    private ProfileFollowersInfo followersInfo;
    private ProfileManagersHelpInfo managersHelpInfo;
    private ProfileFeedbackInfo feedbackInfo;
    private ProfileAccountInfo accountInfo;
    private ProfileUserInfo userInfo;
    private ProfileViewStatsInfo viewStats;
    private PotentialClientsInfo potentialClientsInfo;
    /**
     * These three counters are neither parsed nor written by Parser; ProfileModel sets them after
     * loading from preferences.
     */
    private Map<AdsSection, Integer> lastViewedAdsCounts;
    private Map<ProfileFeedbackKind, Integer> lastViewedFeedbackCounts;
    private int lastViewedFollowersCounts;

    /**
     * Private, so instances come only from Parser.parse.
     */
    private ProfileScopesData() {

    }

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

    public PotentialClientsInfo getPotentialClientsInfo() {
        return potentialClientsInfo;
    }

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

    public int getLastViewedFollowersCounts() {
        return lastViewedFollowersCounts;
    }

    public void setLastViewedFollowersCounts(int lastViewedFollowersCounts) {
        this.lastViewedFollowersCounts = lastViewedFollowersCounts;
    }

    static class Parser implements IObjectConverter<ProfileScopesData, JSONObject> {

        /**
         * Copied into a HashSet, so duplicate scopes collapse and iteration follows hash order.
         * Order does not matter here, because each scope touches only its own field and key.
         */
        private final Set<ProfileScope> scopes;

        Parser() {
            this(Lists.newArrayList(ProfileScope.values()));
        }

        Parser(Collection<ProfileScope> scopes) {
            this.scopes = new HashSet<>(scopes);
        }

        @Override
        public ProfileScopesData parse(String data, List<HttpHeader> headers) throws Exception {
            return parse(new JSONObject(data));
        }

        ProfileScopesData parse(JSONObject json) {

            ProfileScopesData res = new ProfileScopesData();

            for (ProfileScope s : scopes) {
                // optJSONObject gives null for a missing key or a non-object value, and that scope
                // is then skipped without error.
                JSONObject scopeJson = json.optJSONObject(s.getSlug());
                if (scopeJson != null) {
                    parseScope(res, s, scopeJson);
                }
            }

            return res;
        }

        @Override
        public void write(ProfileScopesData data, JSONObject json) throws Exception {

            for (ProfileScope s : scopes) {
                JSONObject scopeJson = toJSON(data, s);
                if (scopeJson != null) {
                    json.put(s.getSlug(), scopeJson);
                }
            }
        }

        /**
         * Each case builds its block from the scope's sub-object; a later entry for the same scope
         * would overwrite the earlier one.
         */
        private void parseScope(ProfileScopesData res, ProfileScope scope, JSONObject json) {
            switch(scope) {
                case USER_INFO: res.userInfo = new ProfileUserInfo(json); break;
                case ACCOUNT: res.accountInfo = new ProfileAccountInfo(json); break;
                case FEEDBACK: res.feedbackInfo = new ProfileFeedbackInfo(json); break;
                case MANAGERS_HELP: res.managersHelpInfo = new ProfileManagersHelpInfo(json); break;
                case FOLLOWERS: res.followersInfo = new ProfileFollowersInfo(json); break;
                case ADS_COUNTS: res.adsInfo = new ProfileAdvertsInfo(json); break;
                case BALANCE: res.balanceInfo = new PremiumBalanceInfo(json); break;
                case VIEWS_STATS: res.viewStats = new ProfileViewStatsInfo(json); break;
                case MY_CLIENTS: res.potentialClientsInfo = new PotentialClientsInfo(json); break;
            }
        }

        /**
         * Null here means write omits the key. USER_INFO and MY_CLIENTS have no case, so a stored
         * copy holds neither block, and reloading it leaves those two fields null.
         */
        private JSONObject toJSON(ProfileScopesData data, ProfileScope scope) throws JSONException {
            switch(scope) {
                case ACCOUNT: return data.accountInfo == null ? null : data.accountInfo.toJSON();
                case FEEDBACK: return data.feedbackInfo == null ? null : data.feedbackInfo.toJSON();
                case MANAGERS_HELP: return data.managersHelpInfo == null ? null : data.managersHelpInfo.toJSON();
                case FOLLOWERS: return data.followersInfo == null ? null : data.followersInfo.toJSON();
                case ADS_COUNTS: return data.adsInfo == null ? null : data.adsInfo.toJSON();
                case BALANCE: return data.balanceInfo == null ? null : data.balanceInfo.toJSON();
                case VIEWS_STATS: return data.viewStats == null ? null : data.viewStats.toJSON();
            }
            return null;
        }
    }
}
