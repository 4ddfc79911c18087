/*
 * Extends an ad with the owner's view of it: renewal state, boosters, view statistics, allowed
 * actions, decline and draft reasons, and created/edited dates. AdEditableItemParser writes the
 * package-private fields directly when parsing and reads them when serializing; getCopy builds a
 * new item through the copy constructor.
 */
package ng.jiji.bl_entities.ad_editable;

import java.util.List;
import java.util.Set;

import ng.jiji.bl_entities.ad.AdItem;

public class AdEditableItem extends AdItem {

    //clone constructor
    public AdEditableItem(AdEditableItem copy) {
        // Copies are shallow for stats, availableActions and declineReasons: both items share
        // those objects, so changing one through either item is visible in the other.
        super(copy);
        originalAdvertId = copy.originalAdvertId;
        stats = copy.stats;
        boostersCount = copy.boostersCount;
        canRenew = copy.canRenew;
        topExpireDate = copy.topExpireDate;

        lastRenewTime = copy.lastRenewTime;
        availableActions = copy.availableActions;
        declineReasons = copy.declineReasons;
        draftReason = copy.draftReason;

        dateCreated = copy.dateCreated;
        dateEdited = copy.dateEdited;
    }

    public AdEditableItem() {
    }


    /**
     * Package-private so AdEditableItemParser can fill and read these fields without setters.
     */
    long originalAdvertId;
    String topExpireDate;

    AdViewStats stats;

    boolean canRenew;
    int boostersCount;

    long lastRenewTime;
    Set<AdOwnerAction> availableActions;
    List<String> declineReasons;
    String draftReason;

    String dateCreated;
    String dateEdited;


    /**
     * Compares status to "active" ignoring case, so "Active" also allows closing.
     */
    public boolean canClose() {
        return "active".equalsIgnoreCase(getStatus());
    }

    /**
     * Uses the ad's creation date as its placement date.
     */
    @Override
    public String getPlaceDate() {
        return getDateCreated();
    }

    public boolean isClosed() {
        return "closed".equalsIgnoreCase(status);
    }

    /**
     * Unlike isClosed, the match is case-sensitive, so "Draft" is not treated as a draft.
     */
    public boolean isDraft() {
        return "draft".equals(status);
    }

    public void setCanRenew(boolean canRenew) {
        this.canRenew = canRenew;
    }

    public int getBoostersCount() {
        return boostersCount;
    }

    public AdViewStats getStats() {
        return stats;
    }

    public String getTopExpireDate() {
        return topExpireDate;
    }

    public long getLastRenewTime() {
        return lastRenewTime;
    }

    public boolean canRenew() {
        return canRenew;
    }

    public long getOriginalAdvertId() {
        return originalAdvertId;
    }

    public Set<AdOwnerAction> getAvailableActions() {
        return availableActions;
    }

    public List<String> getDeclineReasons() {
        return declineReasons;
    }

    public String getDraftReason() {
        return draftReason;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public String getDateEdited() {
        return dateEdited;
    }


    @Override
    public AdEditableItem getCopy(){
        return new AdEditableItem(this);
    }
}
