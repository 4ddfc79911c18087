/*
 * One ad view or click within a listing, with position, page and time.
 */
package ng.jiji.analytics.impressions;

import org.json.JSONObject;

public interface IImpressionItem {

	long getId();

	int getListPosition();

	boolean isTop();

	int getListPageNum();

	boolean isClick();

	JSONObject getEventParams();

	long getTimeUTC();

}
