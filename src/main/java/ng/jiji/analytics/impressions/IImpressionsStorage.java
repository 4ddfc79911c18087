/*
 * Storage that ListingCTRTracker drives: records impressions, promotes or drops untracked ones,
 * and syncs them to the server and the database.
 */
package ng.jiji.analytics.impressions;

import android.content.Context;

import ng.jiji.networking.base.OnFinish;

public interface IImpressionsStorage {

	void addImpression(IListingParams listingParams, IImpressionItem impressionItem, boolean shouldTrack);

	void synchronizeAll(Context appContext, boolean synchronizeDB);

	void updateDB(Context appContext, OnFinish onFinish);

	void clearTempCache();

	void moveTempImpressionsToPersistent();

}
