package ng.jiji.analytics.events.entities;

import java.util.Map;

import ng.jiji.analytics.utms.UTM;

/**
 * An analytics event as it is stored and uploaded. The local id is the database row id: null for
 * an event not stored yet.
 */
public abstract class EventItem {

	private final Integer localID;
	private final long timestamp;
	private final boolean online;
	private final Map<? extends String, ?> parameters;
	private final String deviceID;
	private final String deviceADID;
	private final Map<UTM, String> utms;

	protected EventItem(Integer id, long timestamp, boolean online, Map<? extends String, ?> parameters,
						String deviceID, String deviceADID, Map<UTM, String> utms) {
		this.localID = id;
		this.timestamp = timestamp;
		this.online = online;
		this.parameters = parameters;
		this.deviceID = deviceID;
		this.deviceADID = deviceADID;
		this.utms = utms;
	}

	public Integer getLocalID() {
		return localID;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public boolean isOnline() {
		return online;
	}

	public Map<? extends String, ?> getParameters() {
		return parameters;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public String getDeviceADID() {
		return deviceADID;
	}

	public Map<UTM, String> getUTMs() {
		return utms;
	}

}
