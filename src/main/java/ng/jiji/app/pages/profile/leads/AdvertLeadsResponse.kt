package ng.jiji.app.pages.profile.leads

import ng.jiji.app.pages.profile.leads_advert.AdvertLeadItem
import ng.jiji.app.pages.profile.leads_advert.AdvertLeadUserInfo
import ng.jiji.utils.json.JSON
import ng.jiji.utils.json.intOrNull
import ng.jiji.utils.json.longOrNull

import org.json.JSONObject

/**
 * With no result object or no leads array, the list stays empty. Entries that are not objects, or
 * that parseAdvertLead rejects, are skipped, so leads can be shorter than the array.
 */
class AdvertLeadsResponse
internal constructor(json: JSONObject) {

    val leads: MutableList<AdvertLeadItem> = ArrayList()
    val nextUrl: String?

    init {
        val result = json.optJSONObject("result")

        nextUrl = JSON.optString(result, "next_url")

        val array = result?.optJSONArray("leads")

        if (array != null) {
            for (i in 0 until array.length()) {
                val data = array.optJSONObject(i) ?: continue
                val advert = parseAdvertLead(data) ?: continue
                leads.add(advert)
            }
        }
    }

    companion object {

        /**
         * Returns null when there is no lead_user object or when no lead type can be derived.
         */
        fun parseAdvertLead(data: JSONObject): AdvertLeadItem? {
            val userData = data.optJSONObject("lead_user") ?: return null

            val user = AdvertLeadUserInfo(
                userId = userData.optLong("user_id"),
                firstName = JSON.optString(userData, "first_name"),
                lastName = JSON.optString(userData, "last_name"),
                avatarUrl = JSON.optString(userData, "image"),
                chatMessage = JSON.optString(userData, "chat_message"),
                chatMessageType = userData.intOrNull("chat_message_type"),
                phone = JSON.optString(userData, "phone"),
                lastSeen = JSON.optString(userData, "last_seen")
            )

            // A positive web_notification_type wins and is mapped by toLeadType. Otherwise any
            // chat message makes this a START_CHAT lead. A missing, zero or negative type with no
            // chat message drops the lead.
            val notificationType = data.intOrNull("web_notification_type")
            val type = if (notificationType != null && notificationType > 0) {
                toLeadType(notificationType)
            } else if (user.chatMessage != null) {
                LeadType.START_CHAT
            } else {
                null
            }

            return if (type != null) {
                AdvertLeadItem(
                    user = user,
                    notificationId = data.longOrNull("web_notification_id"),
                    type = type
                )
            } else {
                null
            }
        }

        /**
         * Builds the shape parseAdvertLead reads: user fields nested under lead_user. putOpt
         * leaves out null fields, and the type is written back through toNotificationType.
         */
        fun toJSON(ad: AdvertLeadItem): JSONObject {
            val data = JSONObject()
                .put("user_id", ad.user.userId)
                .putOpt("first_name", ad.user.firstName)
                .putOpt("last_name", ad.user.lastName)
                .putOpt("image", ad.user.avatarUrl)
                .putOpt("chat_message", ad.user.chatMessage)
                .putOpt("chat_message_type", ad.user.chatMessageType)
                .putOpt("last_seen", ad.user.lastSeen)

            return JSONObject()
                .put("lead_user", data)
                .putOpt("web_notification_id", ad.notificationId)
                .putOpt("web_notification_type", toNotificationType(ad.type))
        }
    }
}
