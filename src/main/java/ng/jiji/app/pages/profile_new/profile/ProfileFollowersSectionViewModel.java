/*
 * Row model for the followers section. applyParams copies follower and following counts from
 * ProfileScopesData and records the last-viewed follower count. getText adds a count badge to the
 * base label.
 */
package ng.jiji.app.pages.profile_new.profile;

import android.content.Context;

import ng.jiji.utils.texts.TextUtils;

class ProfileFollowersSectionViewModel extends ProfileSectionViewModel {
    private int followersCount;
    private int followingCount;
    /**
     * Stays 0 until a nonzero last-viewed value arrives.
     */
    private int lastViewedFollowersCount;

    ProfileFollowersSectionViewModel(
        ProfileCardSection cardSection,
        ProfileSection section,
        int iconResId,
        CharSequence text
    ) {
        super(cardSection, section, iconResId, text);
    }

    @Override
    void applyParams(Context context, ProfileScopesData data) {
        super.applyParams(context, data);

        ProfileFollowersInfo followersInfo = data.getFollowersInfo();
        // With null followers info, all three counts keep their earlier values.
        if (followersInfo != null) {
            followersCount = followersInfo.getFollowersCount();
            followingCount = followersInfo.getFollowingCount();

            // A zero here is treated as no value, so a stored last-viewed count is never reset to
            // 0 by this method.
            if (data.getLastViewedFollowersCounts() != 0) {
                lastViewedFollowersCount = data.getLastViewedFollowersCounts();
            }
        }
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public int getLastViewedFollowersCount() {
        return lastViewedFollowersCount;
    }

    @Override
    CharSequence getText() {
        // The badge shows when either count is positive, but it displays only followersCount. For
        // example, 0 followers and 5 following gives "• 0".
        int count = followersCount + followingCount;
        return count > 0
            ? TextUtils.htmlFormat("%s <font color=\"#99B2BF\"> • %d</font>", super.getText(), followersCount)
            : super.getText();
    }
}
