/*
 * Parses the leads statistics found under a response's result object into a ProfileLeadsStats, and
 * can write such stats back to JSON. The constructor requires result and passes it to
 * parseProfileStats. That method reads the start_chat object and the notifications array through
 * parseCounts. Notifications whose type maps to a LeadType go into a map keyed by that type, and
 * the rest go into a separate list. The toJSON functions rebuild the same keys from the map.
 */
package ng.jiji.app.pages.profile.leads

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class LeadsInfoResponse(json: JSONObject) {

    val leadsStats: ProfileLeadsStats

    init {
        // A missing result makes construction fail instead of yielding empty stats.
        val result = json.optJSONObject("result")
            ?: throw JSONException("wrong schema! key 'result' not found")
        leadsStats = parseProfileStats(result)
    }

    companion object {

        /**
         * Missing counts default to 0, and a missing type defaults to -1, the same value toJSON
         * writes for a null type.
         */
        fun parseCounts(data: JSONObject): LeadStats {
            return LeadStats(
                data.optInt("total_count", 0),
                data.optInt("new_count", 0),
                data.optInt("type", -1)
            )
        }

        fun parseProfileStats(data: JSONObject): ProfileLeadsStats {
            val startChatData = data.optJSONObject("start_chat")
            val stats = mutableMapOf<LeadType, LeadStats>()
            if (startChatData != null) {
                stats[LeadType.START_CHAT] = parseCounts(startChatData)
            }

            var otherStats: MutableList<LeadStats>? = null

            val notifications = data.optJSONArray("notifications")
            if (notifications != null) {
                for (i in 0 until notifications.length()) {
                    val note = notifications.optJSONObject(i)
                    val parsed = parseCounts(note)
                    val notificationType = parsed.type ?: 0
                    val type = notificationType.toLeadType()
                    if (type != null) {
                        // A later notification that resolves to the same type overwrites an
                        // earlier one, including the start-chat entry.
                        stats[type] = parsed
                    } else {
                        // otherStats stays null, not empty, when every notification maps to a
                        // known type.
                        if (otherStats == null) {
                            otherStats = mutableListOf(parsed)
                        } else {
                            otherStats?.add(parsed)
                        }
                    }
                }
            }

            return ProfileLeadsStats(stats, otherStats)
        }

        @Throws(JSONException::class)
        fun toJSON(stats: LeadStats): JSONObject {
            return JSONObject()
                .put("total_count", stats.totalCount)
                .put("new_count", stats.newCount)
                .put("type", stats.type ?: -1)
        }

        fun toJSON(stats: ProfileLeadsStats): JSONObject {
            val json = JSONObject()
            try {
                val allNotifications = JSONArray()
                stats.stats.forEach { (type, counts) ->
                    when (type) {
                        LeadType.START_CHAT -> {
                            json.put("start_chat", toJSON(counts))
                        }
                        else -> {
                            allNotifications.put(toJSON(counts))
                        }
                    }
                }
                // The notifications key is left out when there is no entry besides start-chat.
                if (allNotifications.length() > 0) {
                    json.put("notifications", allNotifications)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return json
        }
    }
}
