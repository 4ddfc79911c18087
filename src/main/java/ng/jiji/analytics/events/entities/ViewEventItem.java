/*
 * Immutable analytics event for one screen view. It adds the current and previous screen names to
 * the fields EventItem keeps, and ViewEventsUploader reads them through the two getters when it
 * builds each event's JSON.
 */
package ng.jiji.analytics.events.entities;

import java.util.Map;

import ng.jiji.analytics.utms.UTM;

public final class ViewEventItem extends EventItem {

	private final String screenName;
	private final String previousScreenName;

	public ViewEventItem(Integer id, long dateTime, boolean test,
						 Map<? extends String, ?> params, String referrer, String location, Map<UTM, String> utms,
						 String screen, String previousScreen) {
		super(id, dateTime, test, params, referrer, location, utms);
		this.screenName = screen;
		this.previousScreenName = previousScreen;
	}

	public String getScreenName() {
		return screenName;
	}

	public String getPreviousScreenName() {
		return previousScreenName;
	}

}
