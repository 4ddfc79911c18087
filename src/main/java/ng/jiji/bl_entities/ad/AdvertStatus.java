/*
 * String constants for the advert status values, from active and draft through moderation,
 * duplicate and spam outcomes.
 */
package ng.jiji.bl_entities.ad;

public final class AdvertStatus {
    public static final String ACTIVE = "active";
    public static final String CLOSED = "closed";
    public static final String DRAFT = "draft";
    /**
     * The value has a space, not an underscore, so comparisons need this exact text.
     */
    public static final String ON_MODERATION = "on moderation";
    public static final String DECLINED = "declined";
    public static final String REVIEWING = "reviewing";
    public static final String DUPLICATE = "duplicate";
    public static final String ON_HOLD = "on hold";
    public static final String PROHIBITED = "prohibited";
    public static final String DELETED = "deleted";
    public static final String SPAM = "spam";
}
