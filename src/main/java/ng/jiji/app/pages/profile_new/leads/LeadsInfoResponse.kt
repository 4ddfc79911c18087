/*
 * Converts the leads statistics JSON into a ProfileLeadsStats and back again. The constructor
 * requires a "result" object and passes it to parseProfileStats, which reads each counts object
 * with parseCounts. The toJSON overloads write the same keys, so parseProfileStats can read their
 * output again.
 */
package ng.jiji.app.pages.profile_new.leads

import ng.jiji.app.pages.profile_new.leads.LeadType.START_CHAT
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class LeadsInfoResponse(json: JSONObject) {
    val leadsStats: ProfileLeadsStats

    init {
        val result = json.optJSONObject("result")
                ?: throw JSONException("wrong schema! key 'result' not found")

        leadsStats =  parseProfileStats(result)
    }

    companion object {
        /**
         * A missing count defaults to 0 and a missing type defaults to -1, which the single-stats
         * toJSON also writes when the type is null.
         */
        fun parseCounts(data: JSONObject): LeadStats {
            return LeadStats(
                    data.optInt("total_count", 0),
                    data.optInt("new_count", 0),
                    data.optInt("type", -1)
            )
        }

        /**
         * A "start_chat" object goes under START_CHAT. Each "notifications" item is keyed by the
         * LeadType that toLeadType gives for its type, and a later item with the same type
         * replaces an earlier one. Items with no matching type are collected in the extra list,
         * which stays null when there are none.
         */
        fun parseProfileStats(data: JSONObject): ProfileLeadsStats {
            val counts = data.optJSONObject("start_chat")

            val stats = mutableMapOf<LeadType, LeadStats>()
            var additionalStats: MutableList<LeadStats>? = null

            if (counts != null)
                stats[START_CHAT] = parseCounts(counts)

            data.optJSONArray("notifications")?.let { notifications->
                for (i in 0 until notifications.length()) {
                    val item = parseCounts(notifications.optJSONObject(i))
                    toLeadType(item.type ?: 0)?.let { type->
                        stats[type] = item
                    }
                            ?: run {
                                if (additionalStats == null)
                                    additionalStats = mutableListOf(item)
                                else
                                    additionalStats!!.add(item)
                            }
                }
            }

            return ProfileLeadsStats(stats, additionalStats)
        }


        @Throws(JSONException::class)
        fun toJSON(stats: LeadStats): JSONObject {
            return JSONObject()
                    .put("total_count", stats.totalCount)
                    .put("new_count", stats.newCount)
                    .put("type", stats.type ?: -1)

        }

        /**
         * Only the map is written: START_CHAT goes under "start_chat" and every other entry goes
         * into "notifications", which is added only when it is non-empty. On a JSONException the
         * object built so far is returned.
         */
        fun toJSON(stats: ProfileLeadsStats): JSONObject {
            val jsonObject = JSONObject()
            try {
                val jsonArray = JSONArray()
                stats.stats.forEach { entry ->
                    when (entry.key) {
                        START_CHAT -> jsonObject.put("start_chat", toJSON(entry.value))
                        else -> jsonArray.put(toJSON(entry.value))
                    }
                }

                if (jsonArray.length() > 0)
                    jsonObject.put("notifications", jsonArray)

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return jsonObject
        }
    }
}
