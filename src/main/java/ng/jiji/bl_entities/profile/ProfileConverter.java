/*
 * Converts between JSON objects and Profile instances in both directions, and extracts a display
 * name from raw profile JSON. parse fills Profile's package-private fields directly, picking a
 * default for each key that is absent. asJSON writes each field back under the same Param keys.
 * Booleans that default to false in parse are written only when true, and null values are skipped,
 * so reparsing the output with fromServer false restores the same defaults.
 */
package ng.jiji.bl_entities.profile;

import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

public class ProfileConverter {

	/**
	 * The public keys can be used by other classes to read or build profile JSON. The private and
	 * package-private keys are meant for this converter and its package.
	 */
	public static class Param {
		public static final String
			USER_PHONE = "user_phone",
			USER_NAME = "user_name",
			USER_CAN_DELIVERY = "can_delivery",
			EMAIL = "email",
			PHONE = "phone",
			PHONE_TIP = "phone_tip",
			FIRST_NAME = "first_name",
			LAST_NAME = "last_name",
			PHONE_CONFIRMED = "phone_confirmed",
			PHONE_CAN_SEND_SMS = "phone_can_send_sms",
			PHONE_DOC_ON_REVIEW = "phone_doc_on_review",
			EMAIL_DOC_ON_REVIEW = "email_doc_on_review",
			IS_AGENT = "is_agent",
			IS_AGENT_CAR_DEALER = "is_agent_car_dealer",
			IS_AGENT_PROPERTY = "is_agent_property",
			AVATAR = "avatar_url",
			CHAT_ENABLED = "chat_enabled";

		private static final String
			USER_ID = "user_id",
			REMOTE_SYNC_TIME = "remote_sync_time",
			EMAIL_CONFIRMED = "email_confirmed",
			HAS_FACEBOOK_AUTH = "has_facebook_auth",
			HAS_GOOGLE_AUTH = "has_google_auth",
			AVATAR_STATUS = "avatar_status",
			STATUS = "status",
			CAN_REQUEST_HELP = "can_request_help",
			PHONE_NEED_CONFIRM = "phone_need_confirm",
			PHONE_CONFIRM_TYPE = "phone_confirm_type",
			CAN_SWITCH_CHAT = "can_switch_chat",
			CAN_MANAGE_ACCOUNT = "can_manage_account",
			IS_OFFLINE_TEAM_LEAD = "is_offline_teamlead";

		static final String IS_SUDO = "is_sudo";

		static final String CAN_EDIT_WEB_SITE = "can_edit_web_site";
		public static final String WEB_SITE_URL = "web_site_url";

		static final String CAN_SWITCH_FEEDBACK = "can_switch_feedback";
		public static final String FEEDBACK_ENABLED = "feedback_enabled";

		public static final String BIRTHDAY = "birthday";
		public static final String SEX = "sex";
	}

	/**
	 * fromServer decides only the sync timestamp. Every other field is read the same way whatever
	 * the source.
	 */
	public Profile parse(JSONObject jsonObject, boolean fromServer) {
		Profile p = new Profile();

		// Fresh server data is stamped with the current time. Cached JSON keeps the time asJSON
		// saved, or 0 if none was stored.
		p.remoteSyncTime = fromServer ? System.currentTimeMillis() : jsonObject.optLong(Param.REMOTE_SYNC_TIME, 0);
		// A missing user id yields -1, so callers can tell it apart from a real id.
		p.userId = jsonObject.optInt(Param.USER_ID, -1);
		p.email = JSON.optString(jsonObject, Param.EMAIL, null);
		// Email confirmation defaults to true, unlike most flags here, so JSON without the key
		// treats the email as confirmed.
		p.isEmailConfirmed = jsonObject.optBoolean(Param.EMAIL_CONFIRMED, true);
		p.isAgent = jsonObject.optBoolean(Param.IS_AGENT, false);
		p.isOfflineTeamLead = jsonObject.optBoolean(Param.IS_OFFLINE_TEAM_LEAD, false);
		p.isAgentCarDealer = jsonObject.optBoolean(Param.IS_AGENT_CAR_DEALER, false);
		p.isAgentProperty = jsonObject.optBoolean(Param.IS_AGENT_PROPERTY, false);
		p.phone = JSON.optString(jsonObject, Param.PHONE);
		// When the phone lookup yields null, user_phone is tried as an alternate key.
		if (p.phone == null)
			p.phone = JSON.optString(jsonObject, Param.USER_PHONE);
		p.phoneConfirmed = jsonObject.optBoolean(Param.PHONE_CONFIRMED);
		p.phoneDocOnReview = jsonObject.optBoolean(Param.PHONE_DOC_ON_REVIEW);
		p.emailDocOnReview = jsonObject.optBoolean(Param.EMAIL_DOC_ON_REVIEW);
		p.phoneTip = JSON.optString(jsonObject, Param.PHONE_TIP);
		p.canDelivery = jsonObject.optBoolean(Param.USER_CAN_DELIVERY, false);
		p.firstName = JSON.optString(jsonObject, Param.FIRST_NAME);
		p.lastName = JSON.optString(jsonObject, Param.LAST_NAME);
		p.userName = JSON.optString(jsonObject, Param.USER_NAME);
		p.hasFacebookAuth = jsonObject.optBoolean(Param.HAS_FACEBOOK_AUTH, false);
		p.hasGoogleAuth = jsonObject.optBoolean(Param.HAS_GOOGLE_AUTH, false);
		p.avatarStatus = JSON.optString(jsonObject, Param.AVATAR_STATUS);
		p.avatarUrl = JSON.optString(jsonObject, Param.AVATAR);
		p.userStatus = JSON.optString(jsonObject, Param.STATUS);
		p.isSudoSu = jsonObject.optBoolean(Param.IS_SUDO, false);
		p.canRequestHelp = jsonObject.optBoolean(Param.CAN_REQUEST_HELP, false);
		p.phoneNeedConfirm = JSON.optString(jsonObject, Param.PHONE_NEED_CONFIRM);
		// If the key is present, a null or unreadable value becomes "none". If the key is absent,
		// the field stays null, which asJSON then omits.
		if (jsonObject.has(Param.PHONE_CONFIRM_TYPE))
			p.phoneConfirmType = JSON.optString(jsonObject, Param.PHONE_CONFIRM_TYPE, "none");
		else
			p.phoneConfirmType = null; // not available
		p.phoneConfirmCanSendSms = jsonObject.optBoolean(Param.PHONE_CAN_SEND_SMS, false);
		// Chat defaults to enabled when the key is missing.
		p.chatEnabled = jsonObject.optBoolean(Param.CHAT_ENABLED, true);
		p.canSwitchChat = jsonObject.optBoolean(Param.CAN_SWITCH_CHAT, false);
		p.canManageAccount = jsonObject.optBoolean(Param.CAN_MANAGE_ACCOUNT, false);
		p.canEditWebSite = jsonObject.optBoolean(Param.CAN_EDIT_WEB_SITE, false);
		p.webSiteUrl = JSON.optString(jsonObject, Param.WEB_SITE_URL);

		// isNull is true both for a missing key and for a JSON null, and both leave
		// canSwitchFeedback null. A present value that is not boolean gives false.
		if (! jsonObject.isNull(Param.CAN_SWITCH_FEEDBACK))
			p.canSwitchFeedback = jsonObject.optBoolean(Param.CAN_SWITCH_FEEDBACK, false);
		else
			p.canSwitchFeedback = null;
		p.feedbackEnabled = jsonObject.optBoolean(Param.FEEDBACK_ENABLED, false);

		p.birthday = JSON.optString(jsonObject, Param.BIRTHDAY);
		p.sex = JSON.optString(jsonObject, Param.SEX);

		return p;
	}

	/**
	 * Every field of the profile is written. Nullable values go through putOpt, which skips nulls,
	 * so absent keys fall back to parse's defaults on the next read.
	 */
	public JSONObject asJSON(Profile profile) {
		JSONObject json = new JSONObject();

		try {
			// Saving the sync time lets parse with fromServer false restore it later.
			json.put(Param.REMOTE_SYNC_TIME, profile.remoteSyncTime);
			json.put(Param.USER_ID, profile.userId);
			json.putOpt(Param.EMAIL, profile.email);
			json.putOpt(Param.PHONE, profile.phone);
			json.putOpt(Param.PHONE_CONFIRM_TYPE, profile.phoneConfirmType);
			json.put(Param.PHONE_CAN_SEND_SMS, profile.phoneConfirmCanSendSms);
			json.put(Param.EMAIL_CONFIRMED, profile.isEmailConfirmed);
			json.putOpt(Param.FIRST_NAME, profile.firstName);
			json.putOpt(Param.LAST_NAME, profile.lastName);
			json.putOpt(Param.USER_NAME, profile.userName);
			json.put(Param.HAS_FACEBOOK_AUTH, profile.hasFacebookAuth);
			json.put(Param.HAS_GOOGLE_AUTH, profile.hasGoogleAuth);
			json.putOpt(Param.AVATAR_STATUS, profile.avatarStatus);
			json.putOpt(Param.AVATAR, profile.avatarUrl);
			json.putOpt(Param.STATUS, profile.userStatus);
			json.putOpt(Param.PHONE_NEED_CONFIRM, profile.phoneNeedConfirm);
			json.put(Param.CAN_REQUEST_HELP, profile.canRequestHelp);
			json.put(Param.CHAT_ENABLED, profile.chatEnabled);
			json.put(Param.CAN_SWITCH_CHAT, profile.canSwitchChat);
			// These flags are written only when true. Parse defaults each to false when missing,
			// so the read-back value matches.
			if (profile.canDelivery)
				json.put(Param.USER_CAN_DELIVERY, true);
			if (profile.isSudoSu)
				json.put(Param.IS_SUDO, true);
			if (profile.isAgent)
				json.put(Param.IS_AGENT, true);
			if (profile.isOfflineTeamLead)
				json.put(Param.IS_OFFLINE_TEAM_LEAD, true);
			if (profile.isAgentCarDealer)
				json.put(Param.IS_AGENT_CAR_DEALER, true);
			if (profile.isAgentProperty)
				json.put(Param.IS_AGENT_PROPERTY, true);
			json.put(Param.CAN_MANAGE_ACCOUNT, profile.canManageAccount);
			json.put(Param.FEEDBACK_ENABLED, profile.feedbackEnabled);
			// putOpt drops a null canSwitchFeedback, and parse then sees a missing key and
			// restores null.
			json.putOpt(Param.CAN_SWITCH_FEEDBACK, profile.canSwitchFeedback);
			json.put(Param.CAN_EDIT_WEB_SITE, profile.canEditWebSite);
			json.putOpt(Param.WEB_SITE_URL, profile.webSiteUrl);
			json.putOpt(Param.PHONE_TIP, profile.phoneTip);
			json.put(Param.PHONE_CONFIRMED, profile.phoneConfirmed);
			json.put(Param.PHONE_DOC_ON_REVIEW, profile.phoneDocOnReview);
			json.put(Param.EMAIL_DOC_ON_REVIEW, profile.emailDocOnReview);
			json.putOpt(Param.SEX, profile.sex);
			json.putOpt(Param.BIRTHDAY, profile.birthday);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return json;
	}

	/**
	 * Parses the display name from a profile json
	 *
	 * @param json expected profile-json format
	 * @return user_name, or "first_name last_name" when it is empty
	 */
	public static String parseName(JSONObject json) {
		// A null object yields a fixed loading text rather than an empty name.
		if (json == null)
			return "Loading profile...";
		String s = JSON.optString(json, Param.USER_NAME, null);
		if (s != null && !s.isEmpty())
			return s;
		// Unlike Profile.getFullUserName, a space is always inserted between the two lookups,
		// whether or not either part is empty.
		return JSON.optString(json, Param.FIRST_NAME, "") + " " + JSON.optString(json, Param.LAST_NAME, "");
	}
}
