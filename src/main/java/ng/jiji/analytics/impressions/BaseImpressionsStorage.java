/*
 * Holds listing impressions in memory and pushes them to the server and the local database on a
 * rate limit. Views recorded before a listing qualifies for tracking wait in tempCache until they
 * are promoted or dropped. Tracked views and all clicks go to memoryCache, grouped per listing by
 * ads hash. The startup load, uploads from the subclass's createUploadTask and database writes all
 * run on AsyncTask.SERIAL_EXECUTOR, so they run in the order they are queued. nextUploadTime gates
 * uploads triggered by clicks and by synchronizeAll.
 */
package ng.jiji.analytics.impressions;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import ng.jiji.analytics.events.db.ImpressionsDB;
import ng.jiji.analytics.impressions.tasks.ClearDBImpressionsTask;
import ng.jiji.analytics.impressions.tasks.ReplaceDBImpressionsTask;
import ng.jiji.networking.base.OnFinish;
import ng.jiji.utils.interfaces.Status;

import org.json.JSONObject;

public abstract class BaseImpressionsStorage implements IImpressionsStorage {

	/**
	 * Wait after a successful or empty upload before the next is allowed: 30 000 ms.
	 */
	private static final long UPLOAD_TIMEOUT = TimeUnit.SECONDS.toMillis(30);
	/**
	 * Longer wait after a failed upload, 60 000 ms, so retries come less often.
	 */
	private static final long UPLOAD_ERROR_TIMEOUT = TimeUnit.MINUTES.toMillis(1);

	/**
	 * not threadsafe flag, for possible optimization, but strictly not guaranteed
	 */
	private long nextUploadTime = 0;

	/**
	 * Tracked impressions keyed by ads hash; filled from the database in the background and
	 * drained by uploads and updateDB.
	 */
	private final ImpressionsMemoryCache memoryCache = new ImpressionsMemoryCache();
	/**
	 * Impressions recorded before the listing meets its tracking conditions; this class never
	 * uploads or saves them from here.
	 */
	private final ImpressionsMemoryCache tempCache;

	protected BaseImpressionsStorage(final Context appContext) {
		final WeakReference<Context> appContextRef = new WeakReference<>(appContext);
		// The load is queued, not run inline, so impressions added right after construction can
		// reach memoryCache first; setInitialData then replaces an entry with the same ads hash
		// instead of merging.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			Context context = appContextRef.get();
			ImpressionsDB db = new ImpressionsDB(context);
			try {
				memoryCache.setInitialData(db.getAllImpressions());
			} finally {
				try {
					db.close();
				} catch (Exception ignored) {
					ignored.printStackTrace();
				}
			}
		});
		tempCache = new ImpressionsMemoryCache();
	}

	/**
	 * Creates and registers an empty entry on first use, so later impressions for the same ads
	 * hash land in the same object.
	 */
	private ListingImpressionsData retrieveListingData(IListingParams listingParams) {
		ListingImpressionsData listingData = memoryCache.get(listingParams.getAdsHash());
		if (listingData == null) {
			listingData = new ListingImpressionsData(listingParams);
			memoryCache.put(listingData);
		}
		return listingData;
	}

	@Override
	public void addImpression(IListingParams listingParams, IImpressionItem impressionItem, boolean shouldTrack) {
		// Only a view that is not yet tracked goes to the temp cache; a click is stored
		// persistently even when shouldTrack is false.
		if (!impressionItem.isClick() && !shouldTrack) {
			addTempImpression(listingParams, impressionItem);
		} else {
			ListingImpressionsData listingData = retrieveListingData(listingParams);
			listingData.addImpression(impressionItem);

			// Only clicks trigger an immediate upload, and only once the wait set by the previous
			// upload has passed.
			if (impressionItem.isClick() && shouldUploadNow()) {
				sendToServer(null);
			}
		}
	}

	private void addTempImpression(IListingParams listingParams, IImpressionItem impressionItem) {
		ListingImpressionsData listingData = tempCache.get(listingParams.getAdsHash());
		if (listingData == null) {
			listingData = new ListingImpressionsData(listingParams);
			tempCache.put(listingData);
		}
		listingData.addImpression(impressionItem);
	}

	private boolean shouldUploadNow() {
		return System.currentTimeMillis() >= nextUploadTime;
	}

	/**
	 * When synchronizeDB is set and an upload is due, the database update runs from the upload
	 * callback, after the result has been applied to the cache. If uploads are still throttled,
	 * the update runs immediately.
	 */
	@Override
	public void synchronizeAll(Context appContext, boolean synchronizeDB) {

		boolean isSent = false;
		if (shouldUploadNow()) {
			sendToServer(synchronizeDB ? new UpdateDBOnFinish(appContext, this) : null);
			isSent = true;
		}

		if (synchronizeDB && !isSent) {
			updateDB(appContext, null);
		}
	}

	/**
	 * Removes every UPDATED or SENDING_TO_SERVER listing from memory and queues a
	 * ReplaceDBImpressionsTask with them. If there are none, it queues a ClearDBImpressionsTask
	 * instead.
	 */
	@Override
	public void updateDB(Context appContext, OnFinish onFinish) {
		Collection<ListingImpressionsData> modifiedListings = memoryCache.extractModifiedImpressions();
		if (modifiedListings != null && !modifiedListings.isEmpty()) {
			AsyncTask.SERIAL_EXECUTOR.execute(new ReplaceDBImpressionsTask(appContext, modifiedListings, onFinish));
		} else {
			AsyncTask.SERIAL_EXECUTOR.execute(new ClearDBImpressionsTask(appContext, onFinish));
		}
	}

	/**
	 * Marks each UPDATED listing as SENDING_TO_SERVER and queues one upload. On S_OK the sending
	 * listings are dropped and the next upload may start 30 s later. On any other status they
	 * return to UPDATED and the wait is 1 min. A listing changed mid-upload is UPDATED again, so
	 * it survives the success branch.
	 */
	private synchronized void sendToServer(final OnFinish onFinish) {
		Collection<ListingImpressionsData> dataToSend = memoryCache.prepareImpressionsToSend();
		if (dataToSend != null && !dataToSend.isEmpty()) {
			AsyncTask.SERIAL_EXECUTOR.execute(createUploadTask(dataToSend, (object, status) -> {
				if (status == Status.S_OK) {
					memoryCache.clearSentData();
					nextUploadTime = System.currentTimeMillis() + UPLOAD_TIMEOUT;
				} else {
					nextUploadTime = System.currentTimeMillis() + UPLOAD_ERROR_TIMEOUT;
					memoryCache.setDataNotSent();
				}
				if (onFinish != null) {
					onFinish.onFinish(object, status);
				}
			}));
		} else {
			memoryCache.clearSentData();
			nextUploadTime = System.currentTimeMillis() + UPLOAD_TIMEOUT;
			if (onFinish != null) {
				onFinish.onFinish(null, Status.S_OK);
			}
		}
	}

	@Override
	public void clearTempCache() {
		tempCache.clear();
	}

	/**
	 * A temp listing with no persistent match is inserted as the same object, still UPDATED from
	 * its own additions, so it will be uploaded.
	 */
	@Override
	public void moveTempImpressionsToPersistent() {
		for (ListingImpressionsData listingData : tempCache.getAll()) {
			memoryCache.put(listingData);
		}
		tempCache.clear();
	}

	protected abstract Runnable createUploadTask(Collection<ListingImpressionsData> dataToSend, OnFinish onFinish);

	/**
	 * After the upload finishes it runs updateDB whatever the status, unless the context or
	 * storage has been collected; weak references avoid keeping them alive.
	 */
	private static class UpdateDBOnFinish implements OnFinish {

		private WeakReference<Context> appContextRef;
		private WeakReference<IImpressionsStorage> storageRef;

		UpdateDBOnFinish(Context appContext, IImpressionsStorage storage) {
			appContextRef = new WeakReference<>(appContext);
			storageRef = new WeakReference<>(storage);
		}

		@Override
		public void onFinish(JSONObject jsonObject, Status status) {
			IImpressionsStorage storage = storageRef.get();
			Context appContext = appContextRef.get();
			if (storage != null && appContext != null) {
				storage.updateDB(appContext, null);
			}
		}

	}

}
