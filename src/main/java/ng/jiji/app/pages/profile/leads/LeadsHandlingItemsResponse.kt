package ng.jiji.app.pages.profile.leads

import ng.jiji.app.pages.profile.leads_handling.LeadHandlingAdvertInfo
import ng.jiji.app.pages.profile.leads_handling.LeadHandlingInfo
import ng.jiji.app.pages.profile.leads_handling.LeadHandlingItem
import ng.jiji.app.pages.profile.leads_handling.LeadHandlingUserInfo
import ng.jiji.utils.json.JSON
import ng.jiji.utils.json.longOrNull

import org.json.JSONException
import org.json.JSONObject

/**
 * Parses the "result" object. When "result" or its "leads" array is missing, leads stays empty.
 */
class LeadsHandlingItemsResponse(json: JSONObject) {

    val leads = mutableListOf<LeadHandlingItem>()
    val nextUrl: String?

    init {
        val result = json.optJSONObject("result")
        nextUrl = JSON.optString(result, "next_url")
        // This local shadows the property, so the add below has to go through this.leads.
        val leads = result?.optJSONArray("leads")
        if (leads != null) {
            val n = leads.length()
            for (i in 0 until n) {
                val lead = leads.optJSONObject(i)
                // Non-object entries and entries parseLead rejects are skipped, so leads can be
                // shorter than the array.
                if (lead != null) {
                    val item = parseLead(lead)
                    if (item != null) {
                        this.leads.add(item)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Returns null when "lead" is missing or its type does not map through toLeadType. Advert
         * and user are read only after that succeeds, and either may still be null.
         */
        fun parseLead(data: JSONObject): LeadHandlingItem? {
            val lead = data.optJSONObject("lead")
            val leadInfo = if (lead != null) {
                val type = lead.optInt("type").toLeadType()
                if (type != null) {
                    val status = lead.optInt("status")
                    // The notification id is optional and stays null when the key is absent.
                    val id = lead.longOrNull("web_notification_id")
                    LeadHandlingInfo(
                        type, status, id
                    )
                } else {
                    null
                }
            } else {
                null
            }
            val advertInfo = leadInfo?.let {
                val advert = data.optJSONObject("advert")
                if (advert != null) {
                    LeadHandlingAdvertInfo(
                        advert.optLong("advert_id"),
                        JSON.optString(advert, "title"),
                        JSON.optString(advert, "image")
                    )
                } else {
                    null
                }
            }
            val userInfo = if (leadInfo != null) {
                val leadUser = data.optJSONObject("lead_user")
                if (leadUser != null) {
                    LeadHandlingUserInfo(
                        leadUser.optLong("user_id"),
                        JSON.optString(leadUser, "first_name"),
                        JSON.optString(leadUser, "last_name"),
                        JSON.optString(leadUser, "image"),
                        JSON.optString(leadUser, "phone"),
                        JSON.optString(leadUser, "last_seen")
                    )
                } else {
                    null
                }
            } else {
                null
            }

            if (leadInfo != null) {
                return LeadHandlingItem(leadInfo, advertInfo, userInfo)
            } else {
                return null
            }
        }

        /**
         * Writes the same keys parseLead reads. The type goes back through toNotificationType as
         * the numeric code parseLead maps.
         */
        @Throws(JSONException::class)
        fun toJSON(lead: LeadHandlingItem): JSONObject {
            return JSONObject().apply {
                // putOpt skips null values, so a missing advert or user leaves the key out, and
                // parseLead reads that back as null.
                putOpt("advert", lead.advert?.let { advert ->
                    JSONObject()
                        .put("advert_id", advert.advertId)
                        .putOpt("title", advert.title)
                        .putOpt("image", advert.imgUrl)
                })
                // "lead" is always written because lead.lead is non-null.
                putOpt("lead", JSONObject().also { leadInfo ->
                    lead.lead.also {
                        leadInfo
                            .put("type", it.type.toNotificationType())
                            .put("status", it.status)
                            .putOpt("web_notification_id", it.notificationId)
                    }
                })
                putOpt(
                    "lead_user",
                    lead.user?.let { user ->
                        JSONObject()
                            .put("user_id", user.userId)
                            .putOpt("first_name", user.firstName)
                            .putOpt("last_name", user.lastName)
                            .putOpt("image", user.avatarUrl)
                            .putOpt("phone", user.phoneNumber)
                            .putOpt("last_seen", user.lastSeen)
                    })
            }
        }
    }
}
