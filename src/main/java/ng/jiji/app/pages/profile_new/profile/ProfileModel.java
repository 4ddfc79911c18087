/*
 * Reads and writes the profile screen's data. Cached copies come from AdPrefsNew preferences and
 * the app's profile manager, and fresh data comes from the app API, with a parser handed to each
 * request. Scope data and alerts are stored as JSON and read back with the same parser classes
 * that encode them, so saving and loading use one format. saveUserInfo copies any changed name or
 * avatar into the shared profile, and writes it out only when something differed.
 */
package ng.jiji.app.pages.profile_new.profile;

import android.content.Context;

import com.annimon.stream.Stream;

import java.util.Collection;
import java.util.List;

import ng.jiji.app.JijiApp;
import ng.jiji.app.config.AdPrefsNew;
import ng.jiji.bl_entities.profile.Profile;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.utils.texts.Strings;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileModel implements ProfileHomePresenter.IModel {

    private final Context appContext;

    public ProfileModel(Context appContext) {
        this.appContext = appContext;
    }

    @Override
    public Profile loadLocalUserInfo() {
        return JijiApp.app().getProfileManager().getProfile();
    }

    @Override
    public ProfileScopesData loadLocalProfileScopes() {
        // Returns null when no scope JSON has been stored. The last-viewed counters are not part
        // of that JSON; they are read from their own preferences and attached to the parsed
        // result.
        JSONObject params = AdPrefsNew.getProfileParams(appContext);
        if (params != null) {
            ProfileScopesData res = new ProfileScopesData.Parser().parse(params);
            res.setLastViewedAdsCounts(AdPrefsNew.getProfileAdvertsCounts(appContext));
            res.setLastViewedFeedbackCounts(AdPrefsNew.getProfileFeedbackCounts(appContext));
            res.setLastViewedFollowersCounts(AdPrefsNew.getProfileFollowersCount(appContext));
            return res;
        } else {
            return null;
        }
    }

    @Override
    public void saveProfileScopes(ProfileScopesData data) {
        // Null data is ignored. An exception while encoding or storing is printed and swallowed,
        // so the previously stored value stays as it was.
        if (data != null) {
            try {
                JSONObject json = new JSONObject();
                // The default parser covers every scope, but only scopes that its toJSON can
                // encode end up in the stored object.
                new ProfileScopesData.Parser().write(data, json);
                AdPrefsNew.setProfileParams(appContext, json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public List<ProfileAlert> loadLocalAlerts() {
        try {

            // Null comes back both when nothing is stored and when parsing throws, so callers
            // cannot tell the two apart.
            JSONArray params = AdPrefsNew.getProfileAlerts(appContext);
            if (params != null) {
                return new ProfileAlertsResponse.Parser().parseJSON(params);
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void saveAlerts(List<ProfileAlert> alerts) {

        try {

            // Encoding and storing happen in one try block, so any failure leaves the old alerts
            // in place.
            AdPrefsNew.setProfileAlerts(appContext,
                    new ProfileAlertsResponse.Parser().toJSON(alerts));

        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void loadProfileScopes(Collection<ProfileScope> scopes,
                                  INetworkRequestCallback<ProfileScopesData> callback) {
        // The slugs tell the server which blocks to return. The parser is built from the same
        // collection, so it reads only those blocks from the response.
        JijiApp.app().getApi().profileScopes(
                Stream.of(scopes).map(ProfileScope::getSlug).toList(),
                new ProfileScopesData.Parser(scopes),
                callback);
    }

    @Override
    public void loadAlerts(INetworkRequestCallback<ProfileAlertsResponse> callback) {
        JijiApp.app().getApi().profileAlerts(new ProfileAlertsResponse.Parser(), callback);
    }

    @Override
    public boolean saveUserInfo(ProfileUserInfo profileUserInfo) {
        // Each of the three fields is checked with Strings.compare and overwritten on the profile
        // when the check fails. The method returns true only if at least one field was overwritten
        // and saveProfile ran; null input returns false.
        boolean needSave = false;
        if (profileUserInfo != null) {
            Profile profile = JijiApp.app().getProfileManager().getProfile();
            if (!Strings.compare(profileUserInfo.getFirstName(), profile.getFirstName(), true)) {
                profile.setFirstName(profileUserInfo.getFirstName());
                needSave = true;
            }
            if (!Strings.compare(profileUserInfo.getLastName(), profile.getLastName(), true)) {
                profile.setLastName(profileUserInfo.getLastName());
                needSave = true;
            }
            if (!Strings.compare(profileUserInfo.getAvatarUrl(), profile.getAvatarUrl(), true)) {
                profile.setAvatarUrl(profileUserInfo.getAvatarUrl());
                needSave = true;
            }

            if (needSave) {
                JijiApp.app().getProfileManager().saveProfile();
            }
        }
        return needSave;
    }
}
