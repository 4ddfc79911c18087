/*
 * Lists the actions an owner may take on an ad, each paired with the wire slug used in JSON and a
 * string resource for its title. parseSlug maps a slug from the server to a constant, and getSlug
 * gives it back for serialization.
 */
package ng.jiji.bl_entities.ad_editable;

import ng.jiji.bl_entities.R;

public enum AdOwnerAction {
    CLOSE("close", R.string.ad_action_close),
    DELETE("delete", R.string.ad_action_delete),
    RENEW("renew", R.string.ad_action_renew),
    REACTIVATE("reactivate", R.string.ad_action_reactivate),
    TOP("top", R.string.ad_action_top),
    MOVE_BOOSTER("move_booster", R.string.ad_action_move_booster),
    APPLY_BOOSTER("apply_booster", R.string.ad_action_apply_booster),
    PUBLISH("publish", R.string.ad_action_publish),
    SEE_ORIGINAL("see_original", R.string.ad_action_see_original),
    ;

    private final String slug;
    private final int title;
    /**
     * The slug's String hash is computed once so parseSlug can compare ints.
     */
    private final int hashCode;

    AdOwnerAction(String slug, int title) {
        this.slug = slug;
        this.title = title;
        this.hashCode = slug.hashCode();
    }

    public String getSlug() {
        return slug;
    }

    public int getTitle() {
        return title;
    }

    /**
     * Walks the constants in declaration order and returns the first whose stored slug hash equals
     * the hash of the argument, or null if none matches; a null argument throws
     * NullPointerException.
     */
    public static AdOwnerAction parseSlug(String slug) {
        int hash = slug.hashCode();
        for (AdOwnerAction action : AdOwnerAction.values()) {
            if (action.hashCode == hash) {
                return action;
            }
        }
        return null;
    }
}
