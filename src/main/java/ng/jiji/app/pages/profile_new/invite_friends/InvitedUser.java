package ng.jiji.app.pages.profile_new.invite_friends;

/**
 * A contact the user invited, as the invites info lists it. isNew tells a newly joined user from
 * one who already had an account.
 */
class InvitedUser {

    final long userId;
    final boolean isNew;
    private final String avatarUrl;
    private final String name;
    private final String phone;

    InvitedUser(long userId, boolean isNew, String avatarUrl, String name, String phone) {
        this.userId = userId;
        this.isNew = isNew;
        this.avatarUrl = avatarUrl;
        this.name = name;
        this.phone = phone;
    }

    String getAvatarUrl() {
        return avatarUrl;
    }

    String getName() {
        return name;
    }

    String getPhone() {
        return phone;
    }
}
