package ng.jiji.app.pages.profile_new.leads

import ng.jiji.app.pages.profile_new.leads_advert.AdvertLeadItem
import ng.jiji.app.pages.profile_new.leads_advert.AdvertLeadUserInfo
import ng.jiji.utils.json.JSON
import ng.jiji.utils.json.intOrNull
import ng.jiji.utils.json.longOrNull
import org.json.JSONObject

class AdvertLeadsResponse(json: JSONObject) {

	val leads: List<AdvertLeadItem>
	val nextUrl: String?

	init {
		val leads = ArrayList<AdvertLeadItem>()
		val data = json.optJSONObject("result")
		nextUrl = JSON.optString(data, "next_url")
		val items = data?.optJSONArray("leads")
		if (items != null) {
			for (i in 0 until items.length()) {
				val item = items.optJSONObject(i) ?: continue
				val lead = parseAdvertLead(item)
				if (lead != null) {
					leads.add(lead)
				}
			}
		}
		this.leads = leads
	}

	companion object {

		fun parseAdvertLead(data: JSONObject): AdvertLeadItem? {
			val user = data.optJSONObject("lead_user") ?: return null
			val userInfo = AdvertLeadUserInfo(
				user.optLong("user_id"),
				JSON.optString(user, "first_name"),
				JSON.optString(user, "last_name"),
				JSON.optString(user, "image"),
				JSON.optString(user, "chat_message"),
				user.intOrNull("chat_message_type"),
				JSON.optString(user, "phone"),
				JSON.optString(user, "last_seen")
			)

			// without a notification type, a lead with a chat message counts as a started chat
			val itemType = data.intOrNull("web_notification_type")
			val leadType: LeadType? =
				if (itemType != null && itemType > 0)
					toLeadType(itemType)
				else if (userInfo.chatMessage != null)
					LeadType.START_CHAT
				else
					null

			if (leadType != null) {
				return AdvertLeadItem(userInfo, data.longOrNull("web_notification_id"), leadType)
			}
			return null
		}

		fun toJSON(ad: AdvertLeadItem): JSONObject {
			val user = JSONObject()
				.put("user_id", ad.user.userId)
				.putOpt("first_name", ad.user.firstName)
				.putOpt("last_name", ad.user.lastName)
				.putOpt("image", ad.user.avatarUrl)
				.putOpt("chat_message", ad.user.chatMessage)
				.putOpt("chat_message_type", ad.user.chatMessageType)
				.putOpt("last_seen", ad.user.lastSeen)
			return JSONObject()
				.put("lead_user", user)
				.putOpt("web_notification_id", ad.notificationId)
				.putOpt("web_notification_type", toNotificationType(ad.type))
		}

	}

}
