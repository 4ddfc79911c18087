/*
 * Immutable IListingParams holding a listing's id, ads hash, query arguments and page type;
 * ImpressionConverter builds one when restoring a stored listing.
 */
package ng.jiji.analytics.impressions;

import org.json.JSONArray;

public class ListingParams implements IListingParams {

	private final String pageType;
	/**
	 * Held by reference, not copied.
	 */
	private final JSONArray pageArgs;
	private final String listingId;
	private final int adsHash;

	public ListingParams(String listingId, int adsHash, JSONArray pageArgs, String pageType) {
		this.pageType = pageType;
		this.pageArgs = pageArgs;
		this.listingId = listingId;
		this.adsHash = adsHash;
	}

	@Override
	public JSONArray getPageArgs() {
		return pageArgs;
	}

	@Override
	public String getPageType() {
		return pageType;
	}

	@Override
	public int getAdsHash() {
		return adsHash;
	}

	@Override
	public String getListingId() {
		return listingId;
	}

}
