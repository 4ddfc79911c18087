/*
 * Map of ListingImpressionsData keyed by each entry's hashCode, which is its ads hash, so
 * get(adsHash) finds what put stored. Every map access holds the cache's own lock.
 * BaseImpressionsStorage runs a send cycle through it: prepareImpressionsToSend marks UPDATED
 * listings as sending, then clearSentData or setDataNotSent settles them by the upload result.
 */
package ng.jiji.analytics.impressions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImpressionsMemoryCache {

	private Map<Integer, ListingImpressionsData> memory = new HashMap<>();

	ImpressionsMemoryCache() {}

	/**
	 * Loaded entries overwrite any entry with the same key instead of merging; null input is
	 * ignored.
	 */
	public void setInitialData(Collection<ListingImpressionsData> allSavedImpressions) {
		if (allSavedImpressions != null) {
			synchronized (this) {
				for (ListingImpressionsData savedData : allSavedImpressions) {
					memory.put(savedData.hashCode(), savedData);
				}
			}
		}
	}

	/**
	 * Returns the map's live values view, not a copy, so later put or clear calls change what a
	 * caller sees.
	 */
	public Collection<ListingImpressionsData> getAll() {
		synchronized (this) {
			return memory.values();
		}
	}

	public void clear() {
		synchronized (this) {
			memory.clear();
		}
	}

	/**
	 * A listing whose ads hash is already present is merged into the existing object, not stored
	 * beside it.
	 */
	public void put(final ListingImpressionsData listingData) {
		int dataId = listingData.hashCode();
		synchronized (this) {
			ListingImpressionsData foundDataInMemory = memory.get(dataId);
			if (foundDataInMemory != null) {
				foundDataInMemory.addSamePageData(listingData);
			} else {
				memory.put(dataId, listingData);
			}
		}
	}

	public ListingImpressionsData get(int adsHash) {
		synchronized (this) {
			return memory.get(adsHash);
		}
	}

	/**
	 * The state change happens under the lock, so each UPDATED listing is picked by only one call.
	 */
	Collection<ListingImpressionsData> prepareImpressionsToSend() {
		List<ListingImpressionsData> dataToSend = new ArrayList<>();
		synchronized (this) {
			for (ListingImpressionsData listingImpressionsData : memory.values()) {
				if (listingImpressionsData.prepareToSend()) {
					dataToSend.add(listingImpressionsData);
				}
			}
		}
		return dataToSend;
	}

	/**
	 * Removes only listings still SENDING_TO_SERVER; one that gained impressions mid-upload is
	 * UPDATED and stays for the next send.
	 */
	void clearSentData() {
		synchronized (this) {
			Iterator<Map.Entry<Integer, ListingImpressionsData>> iterator = memory.entrySet().iterator();
			while (iterator.hasNext()) {
				if (iterator.next().getValue().isSendingToServer()) {
					iterator.remove();
				}
			}
		}
	}

	void setDataNotSent() {
		synchronized (this) {
			for (Map.Entry<Integer, ListingImpressionsData> dataEntry : memory.entrySet()) {
				ListingImpressionsData listingImpressionsData = dataEntry.getValue();
				if (listingImpressionsData.isSendingToServer()) {
					listingImpressionsData.setNotSentToServer();
				}
			}
		}
	}

	/**
	 * Removes and returns every listing that is not NOT_MODIFIED.
	 */
	Collection<ListingImpressionsData> extractModifiedImpressions() {
		List<ListingImpressionsData> modifiedData = new ArrayList<>();
		synchronized (this) {
			Iterator<Map.Entry<Integer, ListingImpressionsData>> iterator = memory.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<Integer, ListingImpressionsData> next = iterator.next();
				if (next.getValue().isModifiedOrSending()) {
					modifiedData.add(next.getValue());
					iterator.remove();
				}
			}
		}
		return modifiedData;
	}

}
