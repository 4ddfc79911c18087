/*
 * Decides for each listing page whether its impressions count. They count after a click, or once
 * the page has been open longer than three seconds. Earlier views stay temporary, and are promoted
 * when the page qualifies or dropped if it finishes first. startNewListing resets the timer and
 * the flag for each new page.
 */
package ng.jiji.analytics.impressions;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class ListingCTRTracker implements IListingCTRTracker {

	/**
	 * Page started at t=0: a view at 2 000 ms stays temporary, and one at 3 001 ms turns tracking
	 * on.
	 */
	private static final long TRACKABLE_PAGE_TIME = TimeUnit.SECONDS.toMillis(3);

	private final Context appContext;
	private final IImpressionsStorage ctrStorage;

	private long pageStartTime = System.currentTimeMillis();
	private boolean shouldTrackListingImpressions = false;

	@Inject
	public ListingCTRTracker(Context appContext, IImpressionsStorage ctrStorage) {
		this.appContext = appContext;
		this.ctrStorage = ctrStorage;
	}

	@Override
	public boolean checkListingTrackingConditionsMet() {
		if (!shouldTrackListingImpressions && System.currentTimeMillis() > pageStartTime + TRACKABLE_PAGE_TIME) {
			setListingTrackingConditionsMet(true);
		}
		return shouldTrackListingImpressions;
	}

	@Override
	public void setListingTrackingConditionsMet(boolean shouldTrackListingImpressions) {
		// Only a false-to-true change promotes the temporary impressions; other calls leave
		// storage untouched.
		if (this.shouldTrackListingImpressions != shouldTrackListingImpressions) {
			this.shouldTrackListingImpressions = shouldTrackListingImpressions;
			if (this.shouldTrackListingImpressions) {
				ctrStorage.moveTempImpressionsToPersistent();
			}
		}
	}

	/**
	 * The time check runs again here, so a page left after three seconds with no later impressions
	 * still counts.
	 */
	@Override
	public void finishListing(boolean synchronizeDB) {
		if (checkListingTrackingConditionsMet()) {
			ctrStorage.synchronizeAll(appContext, synchronizeDB);
		} else {
			ctrStorage.clearTempCache();
		}
	}

	@Override
	public void startNewListing() {
		pageStartTime = System.currentTimeMillis();
		setListingTrackingConditionsMet(false);
	}

	@Override
	public void onImpression(IImpressionItem impressionItem, IListingParams listingParams) {
		// A click turns tracking on before it is stored, so earlier temp views are promoted and
		// the click is stored as tracked.
		if (impressionItem.isClick()) {
			setListingTrackingConditionsMet(true);
		} else {
			checkListingTrackingConditionsMet();
		}
		ctrStorage.addImpression(listingParams, impressionItem, shouldTrackListingImpressions);
	}

}
