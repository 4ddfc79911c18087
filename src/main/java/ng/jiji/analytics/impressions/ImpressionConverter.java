/*
 * Converts ListingImpressionsData to and from JSON. listingFromDB rebuilds a listing and its items
 * from the stored form, and toDB writes that form. toNetwork writes the upload form, which differs
 * only by leaving out the listing-level "utc_now" update time. Items are serialised identically
 * for both.
 */
package ng.jiji.analytics.impressions;

import ng.jiji.utils.json.JSON;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImpressionConverter {

	public static ListingImpressionsData listingFromDB(JSONObject listingSource) {
		// An absent or JSON-null "listing_id" falls back to the "X-Listing-ID" key.
		String listingId = listingSource.isNull("listing_id")
				? JSON.optString(listingSource, "X-Listing-ID")
				: JSON.optString(listingSource, "listing_id");
		JSONArray listingParams = listingSource.optJSONArray("query_params");
		String pageType = JSON.optString(listingSource, "page_type");
		// A missing "ads_hash" gives 0, so all such listings share one key in the memory cache.
		int headerParamsHash = listingSource.optInt("ads_hash", 0);

		IListingParams headerParams = new ListingParams(listingId, headerParamsHash, listingParams, pageType);
		ListingImpressionsData listingData = new ListingImpressionsData(headerParams);

		// Keeps the stored update time; without "utc_now" the constructor's fresh timestamp stays.
		listingData.updateTime = listingSource.optLong("utc_now", listingData.updateTime);
		try {
			JSONArray impressionsJson = listingSource.optJSONArray("impressions");
			if (impressionsJson != null && impressionsJson.length() > 0) {
				// Items are read last to first and keyed by position, so of two stored items at
				// one position the earlier one in the array is kept. Items at positions [2, 5]
				// come back in map order 5, 2.
				for (int i = impressionsJson.length() - 1; i >= 0; i--) {
					JSONObject impressionSource = impressionsJson.optJSONObject(i);
					IImpressionItem impressionItem = impressionFromDB(impressionSource);
					listingData.impressions.put(impressionItem.getListPosition(), impressionItem);
				}
			}
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
		return listingData;
	}

	/**
	 * Missing fields default to 0 or false, and missing "event_params" to null. The stored
	 * "utc_now" is kept, so the item is not re-stamped.
	 */
	private static IImpressionItem impressionFromDB(JSONObject impressionSource) {
		return new ImpressionItem(
				impressionSource.optLong("advert_id")
				, impressionSource.optInt("position")
				, impressionSource.optInt("page")
				, impressionSource.optBoolean("is_top")
				, impressionSource.optBoolean("clicked")
				, impressionSource.optJSONObject("event_params")
				, impressionSource.optLong("utc_now")
		);
	}

	private static JSONObject toNetwork(IImpressionItem impressionItem) throws JSONException {
		return new JSONObject()
				.put("advert_id", impressionItem.getId())
				.put("clicked", impressionItem.isClick())
				.put("position", impressionItem.getListPosition())
				.put("page", impressionItem.getListPageNum())
				.put("is_top", impressionItem.isTop())
				.put("event_params", impressionItem.getEventParams())
				.put("utc_now", impressionItem.getTimeUTC())
				;
	}

	private static JSONObject toDB(IImpressionItem impressionItem) throws JSONException {
		return new JSONObject()
				.put("advert_id", impressionItem.getId())
				.put("clicked", impressionItem.isClick())
				.put("position", impressionItem.getListPosition())
				.put("page", impressionItem.getListPageNum())
				.put("is_top", impressionItem.isTop())
				.put("event_params", impressionItem.getEventParams())
				.put("utc_now", impressionItem.getTimeUTC())
				;
	}

	public static JSONObject toNetwork(final ListingImpressionsData listingImpressionsData) throws JSONException {
		JSONObject listing = new JSONObject();
		listing.put("query_params", listingImpressionsData.listingParams.getPageArgs());
		listing.put("page_type", listingImpressionsData.listingParams.getPageType());
		listing.put("listing_id", listingImpressionsData.listingParams.getListingId());
		listing.put("ads_hash", listingImpressionsData.listingParams.getAdsHash());
		JSONArray impressionsJson = new JSONArray();
		// Items are written in the map's insertion order.
		for (IImpressionItem impressionItem : listingImpressionsData.impressions.values()) {
			impressionsJson.put(toNetwork(impressionItem));
		}
		listing.put("impressions", impressionsJson);
		return listing;
	}

	public static JSONObject toDB(final ListingImpressionsData listingImpressionsData) throws JSONException {
		JSONObject listing = new JSONObject();
		listing.put("query_params", listingImpressionsData.listingParams.getPageArgs());
		listing.put("page_type", listingImpressionsData.listingParams.getPageType());
		listing.put("listing_id", listingImpressionsData.listingParams.getListingId());
		listing.put("ads_hash", listingImpressionsData.listingParams.getAdsHash());
		// Only the stored form keeps the listing's update time, which listingFromDB reads back.
		listing.put("utc_now", listingImpressionsData.updateTime);

		JSONArray impressionsJson = new JSONArray();
		for (IImpressionItem impressionItem : listingImpressionsData.impressions.values()) {
			impressionsJson.put(toDB(impressionItem));
		}
		listing.put("impressions", impressionsJson);
		return listing;
	}

}
