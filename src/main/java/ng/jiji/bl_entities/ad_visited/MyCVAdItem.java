package ng.jiji.bl_entities.ad_visited;

import ng.jiji.bl_entities.ad.AdItem;

/**
 * One of the user's CVs, offered when applying for a job; canApply is false for a CV that cannot
 * be sent to it.
 */
public class MyCVAdItem extends AdItem {

    boolean canApply;

    public boolean canApply() {
        return canApply;
    }
}
