/*
 * Impressions of one listing keyed by list position, plus a send state and last-change time. Any
 * counted change sets UPDATED. Upload preparation turns UPDATED into SENDING_TO_SERVER, and a
 * failed upload turns it back. Equality and hashing use only the ads hash.
 */
package ng.jiji.analytics.impressions;

import java.util.LinkedHashMap;
import java.util.Map;

import ng.jiji.utils.dates.DateUtils;

public class ListingImpressionsData {

	enum State {
		NOT_MODIFIED,
		SENDING_TO_SERVER,
		UPDATED
	}

	private State state;

	/**
	 * LinkedHashMap keeps each position's first-insertion order, which is the order items are
	 * serialised in.
	 */
	final Map<Integer, IImpressionItem> impressions = new LinkedHashMap<>();
	IListingParams listingParams;
	long updateTime;

	public ListingImpressionsData(IListingParams listingParams) {
		this.listingParams = listingParams;
		state = State.NOT_MODIFIED;
		updateTime = DateUtils.timeStampSeconds();
	}

	/**
	 * Two listings with the same ads hash count as the same, regardless of id or query.
	 */
	@Override
	public int hashCode() {
		return listingParams.getAdsHash();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ListingImpressionsData && obj.hashCode() == hashCode();
	}

	private void onDataChanged() {
		state = State.UPDATED;
		updateTime = DateUtils.timeStampSeconds();
	}

	boolean isSendingToServer() {
		return state == State.SENDING_TO_SERVER;
	}

	boolean prepareToSend() {
		if (state == State.UPDATED) {
			state = State.SENDING_TO_SERVER;
			return true;
		} else {
			return false;
		}
	}

	void setNotSentToServer() {
		if (state == State.SENDING_TO_SERVER) {
			state = State.UPDATED;
		}
	}

	/**
	 * Stores the new item at its position, but puts an existing click back, so a view never
	 * replaces a click. Returns true when the position was empty or the click flag differs. A
	 * click over a view at position 3 returns true. A second view at 3 replaces the first and
	 * returns false, leaving the state unchanged.
	 */
	private boolean addNewImpression(IImpressionItem newImpression) {
		IImpressionItem oldImpression = impressions.put(newImpression.getListPosition(), newImpression);
		if (oldImpression == null || oldImpression.isClick() != newImpression.isClick()) {
			if (oldImpression != null && oldImpression.isClick()) {
				impressions.put(oldImpression.getListPosition(), oldImpression);
			}
			return true;
		}
		return false;
	}

	public void addImpression(IImpressionItem newImpression) {
		boolean impressionAdded = addNewImpression(newImpression);
		if (impressionAdded) {
			onDataChanged();
		}
	}

	/**
	 * Merges the other listing's items position by position, changing the state and time once if
	 * any item counted.
	 */
	void addSamePageData(ListingImpressionsData otherData) {
		boolean dataChanged = false;
		for (IImpressionItem impressionItem : otherData.impressions.values()) {
			dataChanged |= addNewImpression(impressionItem);
		}
		if (dataChanged) {
			onDataChanged();
		}
	}

	boolean isModifiedOrSending() {
		return state != State.NOT_MODIFIED;
	}

	/**
	 * String values for a listing's page type.
	 */
	public final static class PageType {

		public static final String LANDING = "landings";

		public static final String SELLER_ADS = "seller_ads";
		public static final String TRENDING = "trending";
		public static final String RECENTLY_VIEWED = "recently_viewed";
		public static final String SIMILARS = "similars";
		public static final String CATEGORY = "category";
		public static final String APPLIED_CVS = "applied_cvs";
		public static final String MY_ADS = "my_ads";
		public static final String PUSH_ADS = "push_ads";
		public static final String SIMILAR_TAG = "similar_tag";

	}

}
