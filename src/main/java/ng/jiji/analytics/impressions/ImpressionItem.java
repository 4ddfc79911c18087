/*
 * Immutable IImpressionItem holding one ad's id, list position, page, top flag, click flag, extra
 * event parameters and time. The public constructor stamps the time from
 * DateUtils.timeStampSeconds(). The package-private one takes the time as given, so
 * ImpressionConverter can restore items with their stored time.
 */
package ng.jiji.analytics.impressions;

import ng.jiji.utils.dates.DateUtils;

import org.json.JSONObject;

public class ImpressionItem implements IImpressionItem {

	private final long itemId;
	private final int listPosition;
	private final int listPageNum;
	private final boolean isTop;
	private final boolean isClick;
	/**
	 * Held by reference, not copied, so later changes to the passed object show up when the item
	 * is serialised.
	 */
	private final JSONObject eventParams;
	private final long utcNow;

	public ImpressionItem(long itemId, int listPosition, int listPageNum, boolean isTop, boolean isClick, JSONObject eventParams) {
		this(itemId, listPosition, listPageNum, isTop, isClick, eventParams, DateUtils.timeStampSeconds());
	}

	ImpressionItem(long itemId, int listPosition, int listPageNum, boolean isTop, boolean isClick, JSONObject eventParams, long utcNow) {
		this.itemId = itemId;
		this.listPosition = listPosition;
		this.listPageNum = listPageNum;
		this.isTop = isTop;
		this.isClick = isClick;
		this.eventParams = eventParams;
		this.utcNow = utcNow;
	}

	@Override
	public long getId() {
		return itemId;
	}

	@Override
	public int getListPosition() {
		return listPosition;
	}

	@Override
	public boolean isTop() {
		return isTop;
	}

	@Override
	public int getListPageNum() {
		return listPageNum;
	}

	@Override
	public boolean isClick() {
		return isClick;
	}

	@Override
	public JSONObject getEventParams() {
		return eventParams;
	}

	@Override
	public long getTimeUTC() {
		return utcNow;
	}

}
