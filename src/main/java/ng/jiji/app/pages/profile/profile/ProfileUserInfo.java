/*
 * Holds a profile user's id, names and avatar URL, read from a JSON object and written back to a
 * new one by toJSON.
 */
package ng.jiji.app.pages.profile.profile;

import ng.jiji.utils.json.JSON;

import org.json.JSONException;
import org.json.JSONObject;

class ProfileUserInfo {
	
	private long userId;
	private final String firstName;
	private final String lastName;
	private final String avatarUrl;
	
	ProfileUserInfo(JSONObject object) {
		// A missing user_id gives 0.
		userId = object.optLong("user_id", 0);
		firstName = JSON.optString(object, "first_name");
		lastName = JSON.optString(object, "last_name");
		avatarUrl = JSON.optString(object, "user_avatar_url");
	}
	
	public String getFirstName() {
		return firstName;
	}
	
	public String getLastName() {
		return lastName;
	}
	
	public String getAvatarUrl() {
		return avatarUrl;
	}
	
	public long getUserId() {
		return userId;
	}
	
	/**
	 * userId is always written. putOpt skips a null value, so a name or URL that is null leaves
	 * its key out of the output.
	 */
	JSONObject toJSON() throws JSONException {
		final JSONObject object = new JSONObject();
		object.put("user_id", userId);
		object.putOpt("first_name", firstName);
		object.putOpt("last_name", lastName);
		object.putOpt("user_avatar_url", avatarUrl);
		return object;
	}
}
