/*
 * Followers section model. applyParams copies both counts from the result's followers info, and
 * getText appends them to the section title.
 */
package ng.jiji.app.pages.profile.profile;

import android.content.Context;

import ng.jiji.utils.texts.TextUtils;

class ProfileFollowersSectionViewModel extends ProfileSectionViewModel {

    private int followersCount;
    private int followingCount;

    ProfileFollowersSectionViewModel(ProfileSection section, int index, CharSequence text) {
        super(section, index, text);
    }

    @Override
    void applyParams(Context context, ProfileScopesData result) {
        super.applyParams(context, result);

        ProfileFollowersInfo followersInfo = result.getFollowersInfo();
        // If the followers info is missing, the previous counts are kept; they start at 0.
        if (followersInfo != null) {
            followersCount = followersInfo.getFollowersCount();
            followingCount = followersInfo.getFollowingCount();
        }
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    @Override
    CharSequence getText() {
        // The sum only decides whether to decorate the title. For example, 3 followers and 0
        // following give "<title> | 3 | 0", while 0 and 0 keep the plain title.
        int n = followersCount + followingCount;
        return (n <= 0 ? super.getText() : TextUtils.htmlFormat(
                "%s <font color=\"#99B2BF\">| %d | %d</font>",
                super.getText(), followersCount, followingCount));
    }

}
