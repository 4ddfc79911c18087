/*
 * Holds the referral program's two per-invite amounts, read from earn_amount and
 * other_earn_amount, plus the invitation cap that the page multiplies by to show the total a user
 * can earn.
 */
package ng.jiji.app.pages.profile_new.invite_friends;

import org.json.JSONObject;

public class ReferralProgramParams {

    public static final int MAX_INVITATIONS = 100;

    long myEarnSum;
    long otherEarnSum;

    public ReferralProgramParams(JSONObject json) {
        // A null object gives zeros, and so does any missing key.
        if (json == null) {
            myEarnSum = 0;
            otherEarnSum = 0;

        } else {
            myEarnSum = json.optLong("earn_amount");
            otherEarnSum = json.optLong("other_earn_amount");
        }
    }

    public long getMyEarnSum() {
        return myEarnSum;
    }

    public long getOtherEarnSum() {
        return otherEarnSum;
    }
}
