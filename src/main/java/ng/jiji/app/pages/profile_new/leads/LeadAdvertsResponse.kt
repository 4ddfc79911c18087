/*
 * Parses a paged advert list. The "result" object supplies a next-page URL and an "adverts" array,
 * and parseLeadAdvert turns each array item into a LeadAdvertInfo. toJSON writes the same keys
 * back, so an advert can round-trip through JSON for local storage.
 */
package ng.jiji.app.pages.profile_new.leads

import ng.jiji.utils.json.JSON
import org.json.JSONException
import org.json.JSONObject

class LeadAdvertsResponse(json: JSONObject) {

	val nextUrl: String?
	val adverts: List<LeadAdvertInfo>

	init {
		val adverts = ArrayList<LeadAdvertInfo>()
		// If "result" is missing or is not an object, data is null and the adverts list stays
		// empty.
		val data = json.optJSONObject("result")

		nextUrl = JSON.optString(data, "next_url")

		val items = data?.optJSONArray("adverts")
		if (items != null) {
			for (i in 0 until items.length()) {
				val item = items.optJSONObject(i)
				val advert = parseLeadAdvert(item)
				adverts.add(advert)
			}
		}

		this.adverts = adverts
	}

	companion object {

		/**
		 * Missing numeric keys fall back to 0 through optLong and optInt, so an absent count reads
		 * as no activity.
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
				advertId,
				advertImageUrl,
				advertPrice,
				advertTitle,
				contactViews,
				favorites,
				callbackRequests,
				startChats
			)
		}

		fun toJSON(ad: LeadAdvertInfo): JSONObject {

			val json = JSONObject()
			// putOpt skips null values, so a null image URL or price is left out of the JSON
			// rather than stored.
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
