/*
 * Parses the invite-friends info reply into the invited-user list, the referral link, the bonus
 * earned so far and the two per-invite earn amounts. Parser builds it from the raw body, and every
 * field is final once the constructor returns.
 */
package ng.jiji.app.pages.profile_new.invite_friends;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.bl_entities.response.BaseApiResponse;
import ng.jiji.networking.http.HttpHeader;
import ng.jiji.networking.parsers.IObjectParser;
import ng.jiji.utils.json.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

class ProfileInvitesInfo extends BaseApiResponse {

    private final List<InvitedUser> invitedUsers;
    private final String referralUrl;
    private final long bonusEarned;
    private final Long earnAmount;
    private final Long otherEarnAmount;

    private ProfileInvitesInfo(JSONObject json) {
        super(json);
        // The list is null when invited_users is absent or not an array, which differs from an
        // empty list.
        invitedUsers = Parser.parseInvitedUsers(json.optJSONArray("invited_users"));
        // A missing or non-numeric bonus_earned reads as 0.
        bonusEarned = json.optLong("bonus_earned");
        referralUrl = JSON.optString(json, "referral_url");
        // isNull is true both for an absent key and for an explicit JSON null, so either case
        // yields null; a value that is present but not numeric becomes 0.
        earnAmount = !json.isNull("earn_amount") ? json.optLong("earn_amount", 0) : null;
        otherEarnAmount = !json.isNull("other_earn_amount") ? json.optLong("other_earn_amount", 0) : null;
    }

    List<InvitedUser> getInvitedUsers() {
        return invitedUsers;
    }

    String getReferralUrl() {
        return referralUrl;
    }

    long getBonusEarned() {
        return bonusEarned;
    }

    /**
     * True only when both amounts are present; one amount alone does not count.
     */
    public boolean hasEarnAmounts() {
        return earnAmount != null && otherEarnAmount != null;
    }

    public Long getEarnAmount() {
        return earnAmount;
    }

    public Long getOtherEarnAmount() {
        return otherEarnAmount;
    }

    static class Parser implements IObjectParser<ProfileInvitesInfo> {

        @Override
        public ProfileInvitesInfo parse(String body, List<HttpHeader> headers) throws Exception {
            return new ProfileInvitesInfo(new JSONObject(body));
        }

        static List<InvitedUser> parseInvitedUsers(JSONArray array) {
            if (array == null) {
                return null;
            }
            List<InvitedUser> invitedUsers = new ArrayList<>();
            for (int i = 0; i < array.length(); ++i) {
                InvitedUser invitedUser = parseUser(array.optJSONObject(i));
                // Array entries that are not JSON objects are skipped, so the list can be shorter
                // than the array.
                if (invitedUser != null) {
                    invitedUsers.add(invitedUser);
                }
            }
            return invitedUsers;
        }

        private static InvitedUser parseUser(JSONObject object) {
            if (object == null) {
                return null;
            }
            // A missing user_id reads as 0 and a missing is_new_user as false.
            return new InvitedUser(object.optLong("user_id"), object.optBoolean("is_new_user"),
                    JSON.optString(object, "avatar_url"),
                    JSON.optString(object, "first_name"),
                    JSON.optString(object, "phone"));
        }
    }
}
