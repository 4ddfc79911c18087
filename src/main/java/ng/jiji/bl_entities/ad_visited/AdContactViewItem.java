package ng.jiji.bl_entities.ad_visited;

import ng.jiji.bl_entities.ad.AdItem;

/**
 * One of the user's adverts whose contacts someone with a CV viewed, with that person's id, name
 * and avatar.
 */
public class AdContactViewItem extends AdItem {

    long cvUserId;
    String cvUserName;
    String cvUserAvatarUrl;

    public long getCvUserId() {
        return cvUserId;
    }

    public String getCvUserName() {
        return cvUserName;
    }

    public String getCvUserAvatarUrl() {
        return cvUserAvatarUrl;
    }
}
