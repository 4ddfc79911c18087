/*
 * Decides for each listing page whether impressions are tracked, and starts and finishes pages.
 */
package ng.jiji.analytics.impressions;

public interface IListingCTRTracker extends IImpressionsListener {

	boolean checkListingTrackingConditionsMet();

	void setListingTrackingConditionsMet(boolean shouldTrackListingImpressions);

	void finishListing(boolean synchronizeDB);

	void startNewListing();

}
