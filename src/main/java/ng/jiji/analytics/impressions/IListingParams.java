/*
 * Describes one listing; getAdsHash is the key impressions are grouped by.
 */
package ng.jiji.analytics.impressions;

import org.json.JSONArray;

public interface IListingParams {

	JSONArray getPageArgs();

	String getPageType();

	int getAdsHash();

	String getListingId();

}
