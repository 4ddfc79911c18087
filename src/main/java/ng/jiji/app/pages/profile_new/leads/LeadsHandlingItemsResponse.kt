/*
 * Parses a page of lead items from a JSON response and can write one item back into the same
 * layout. The constructor reads result.leads and result.next_url and sends each array entry
 * through parseLead. parseLead builds a LeadHandlingItem only when the entry's lead object carries
 * a type that toLeadType knows. toJSON turns the LeadType back into its code with
 * toNotificationType, so the three known types survive a write and a re-read.
 */
package ng.jiji.app.pages.profile_new.leads

import ng.jiji.app.pages.profile_new.leads_handling.LeadHandlingAdvertInfo
import ng.jiji.app.pages.profile_new.leads_handling.LeadHandlingInfo
import ng.jiji.app.pages.profile_new.leads_handling.LeadHandlingItem
import ng.jiji.app.pages.profile_new.leads_handling.LeadHandlingUserInfo
import ng.jiji.utils.json.JSON
import ng.jiji.utils.json.longOrNull

import org.json.JSONObject

class LeadsHandlingItemsResponse(json: JSONObject) {
    /**
     * Only entries that parse are added, so this list can be shorter than the leads array.
     */
    val leads = mutableListOf<LeadHandlingItem>()
    val nextUrl: String?

    init {
        // A missing or non-object result gives a null leadsArray, so count is 0 and leads stays
        // empty.
        val result = json.optJSONObject("result")
        nextUrl = JSON.optString(result, "next_url")
        val leadsArray = result?.optJSONArray("leads")
        val count = leadsArray?.length() ?: 0
        // Entries that are not objects, lack a lead object or carry an unknown type are skipped.
        // For example, [type 56, type 99] yields one item.
        for (i in 0 until count) {
            leadsArray?.optJSONObject(i)
                ?.let { parseLead(it) }
                ?.let { leads.add(it) }
        }
    }

    companion object {

        /**
         * Returns null when data has no lead object or lead.type is not 56, 58 or 67; a missing
         * type reads as 0 through optInt, which also gives null. advert and lead_user are optional
         * and become null when they are absent. Inside a present advert or user, a missing id
         * reads as 0.
         */
        fun parseLead(data: JSONObject): LeadHandlingItem? {
            return data.optJSONObject("lead")?.let { leadJson ->
                val leadType = toLeadType(leadJson.optInt("type"))
                if (leadType != null) {
                    LeadHandlingItem(
                        lead = LeadHandlingInfo(
                            type = leadType,
                            status = leadJson.optInt("status"),
                            notificationId = leadJson.longOrNull("web_notification_id")
                        ),
                        advert = data.optJSONObject("advert")?.let { advertJson ->
                            LeadHandlingAdvertInfo(
                                advertId = advertJson.optLong("advert_id"),
                                title = JSON.optString(advertJson, "title"),
                                imgUrl = JSON.optString(advertJson, "image")
                            )
                        },
                        user = data.optJSONObject("lead_user")?.let { userJson ->
                            LeadHandlingUserInfo(
                                userId = userJson.optLong("user_id"),
                                firstName = JSON.optString(userJson, "first_name"),
                                lastName = JSON.optString(userJson, "last_name"),
                                avatarUrl = JSON.optString(userJson, "image"),
                                phoneNumber = JSON.optString(userJson, "phone"),
                                lastSeen = JSON.optString(userJson, "last_seen")
                            )
                        }
                    )
                } else null
            }
        }

        /**
         * Builds the JSON layout that parseLead reads; putOpt drops null values, so a missing
         * advert, user or field is left out.
         */
        fun toJSON(lead: LeadHandlingItem): JSONObject {
            // advert_id, user_id, type and status use put, so they are always written, even when
            // 0. A LeadType outside the three mapped ones is written as type 0, and parseLead
            // would then drop it.
            return JSONObject()
                .putOpt(
                    "advert", lead.advert?.let { advert ->
                        JSONObject()
                            .put("advert_id", advert.advertId)
                            .putOpt("title", advert.title)
                            .putOpt("image", advert.imgUrl)
                    }
                )
                .putOpt(
                    "lead", JSONObject()
                        .put("type", toNotificationType(lead.lead.type))
                        .put("status", lead.lead.status)
                        .putOpt("web_notification_id", lead.lead.notificationId)
                )
                .putOpt(
                    "lead_user", lead.user?.let { user ->
                        JSONObject()
                            .put("user_id", user.userId)
                            .putOpt("first_name", user.firstName)
                            .putOpt("last_name", user.lastName)
                            .putOpt("image", user.avatarUrl)
                            .putOpt("phone", user.phoneNumber)
                            .putOpt("last_seen", user.lastSeen)
                    }
                )
        }
    }
}
