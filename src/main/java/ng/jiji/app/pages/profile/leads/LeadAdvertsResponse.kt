/*
 * Parses a paged adverts response. The constructor reads the "result" object, keeps its next_url
 * and turns each entry of its adverts array into a LeadAdvertInfo through parseLeadAdvert. toJSON
 * writes one advert back under the same keys.
 */
package ng.jiji.app.pages.profile.leads

import ng.jiji.utils.json.JSON

import org.json.JSONException
import org.json.JSONObject

class LeadAdvertsResponse
internal constructor(json: JSONObject) {

    val adverts: MutableList<LeadAdvertInfo> = ArrayList()
    val nextUrl: String?

    init {
        val result = json.optJSONObject("result")

        nextUrl = JSON.optString(result, "next_url")

        // Without a result object or an adverts array, the adverts list stays empty.
        val array = result?.optJSONArray("adverts")

        if (array != null) {
            for (i in 0 until array.length()) {
                val data = array.optJSONObject(i)
                val advert = parseLeadAdvert(data)
                adverts.add(advert)
            }
        }
    }

    companion object {

        /**
         * Missing numeric keys read as 0 through optLong and optInt, so absent counts become zero
         * instead of failing.
         */
        fun parseLeadAdvert(data: JSONObject): LeadAdvertInfo {
            val advertId = data.optLong("advert_id")
            val advertImageUrl = JSON.optString(data, "advert_image_url")
            val advertPrice = JSON.optString(data, "advert_price")
            val advertTitle = JSON.optString(data, "advert_title")
            val contactViews = data.optInt("contact_view_count")
            val favorites = data.optInt("favourites_count")
            val callbackRequests = data.optInt("request_callback_count")
            val startChats = data.optInt("start_chat_count")

            return LeadAdvertInfo(
                advertId, advertImageUrl, advertPrice, advertTitle,
                contactViews, favorites, callbackRequests, startChats
            )
        }

        /**
         * putOpt skips null values, so an absent image, price or title leaves its key out, which
         * matches how parseLeadAdvert reads them back. A JSONException is printed, and the partly
         * filled object is still returned.
         */
        fun toJSON(ad: LeadAdvertInfo): JSONObject {
            val json = JSONObject()
            try {
                json.put("advert_id", ad.advertId)
                    .putOpt("advert_image_url", ad.advertImageUrl)
                    .putOpt("advert_price", ad.advertPrice)
                    .putOpt("advert_title", ad.advertTitle)
                    .put("contact_view_count", ad.contactViews)
                    .put("favourites_count", ad.favorites)
                    .put("request_callback_count", ad.callbackRequests)
                    .put("start_chat_count", ad.startChats)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return json
        }
    }
}
