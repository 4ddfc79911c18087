/*
 * Represents one opinion or reply, read from a JSONObject with a default for each key and written
 * back by toJSON under the same keys. Nested replies hang off the replies list. Display state such
 * as expansion, forced display and a computed line count sits beside the server data and is never
 * serialised. The date text comes from the date key, or failing that it is formatted from the raw
 * timestamp in seconds.
 */
package ng.jiji.bl_entities.opinion

import ng.jiji.utils.dates.DateUtils
import ng.jiji.utils.json.JSON

import org.json.JSONException
import org.json.JSONObject

class OpinionItem(json: JSONObject, defaultType: Int) {
    var forceDisplay = false
    var isExpanded = false
    var replies: MutableList<OpinionItem>? = null

    val id: Int
    val advertId: Int
    var canEdit: Boolean
    var edited: Boolean
    var comment: String
    var date: String
    val rating: String
    var status: String
    var type: Int

    var replyOpinionId: Int
    val replyOpinionUserId: Int
    val replyOpinionUserName: String?

    var parentReplyId: Int
    var userName: String
    var userId: Int
    var avatarUrl: String?

    var dateRaw: Long

    var replyCount: Int
    var replyNextUrl: String?
    var isMy: Boolean
    var loadedMoreReplies: Boolean

    var hasMoreReplies: Boolean
    var liked: Boolean
    var likesCount: Int

    /**
     * Starts at -1 in init and is neither read from nor written to JSON.
     */
    var calculatedLinesCount: Int

    init {
        // dateRaw is in seconds, since the fallback divides current milliseconds by 1000. It must
        // be assigned before date, because parseDate reads it.
        dateRaw = json.optLong("date_long", System.currentTimeMillis() / 1000)
        userId = json.optInt("user_id", 0)
        id = json.optInt("id", 0)
        advertId = json.optInt("advert_id", 0)
        canEdit = json.optBoolean("can_edit", false)
        // When is_user_opinion is absent, ownership falls back to the can_edit value read on the
        // line above, so these two lines must keep this order.
        isMy = json.optBoolean("is_user_opinion", canEdit)
        edited = json.optBoolean("edited", false)
        comment = JSON.optString(json, "comment", "")!!
        date = parseDate(json)
        rating = JSON.optString(json, "rating", "")!!
        avatarUrl = JSON.optString(json, "user_avatar_url", null)
        userName = JSON.optString(json, "user_name", "")
        status = JSON.optString(json, "status", "")!!
        // defaultType is used only when the JSON has no type key.
        type = json.optInt("type", defaultType)
        parentReplyId = json.optInt("parent_reply_id", 0)
        replyOpinionId = json.optInt("opinion_id", 0)
        replyOpinionUserId = json.optInt("opinion_user_id", 0)
        replyOpinionUserName = JSON.optString(json, "opinion_user_name")
        replyCount = json.optInt("reply_count", 0)
        replyNextUrl = JSON.optString(json, "reply_next_url")
        loadedMoreReplies = json.optBoolean("loaded_more_replies", false)
        hasMoreReplies = json.optBoolean("has_more_replies", false)
        liked = json.optBoolean("liked", false)
        likesCount = json.optInt("likes_count", 0)
        calculatedLinesCount = -1
    }

    private fun parseDate(json: JSONObject): String {
        // A server-supplied date string wins. Only when it is null is the text formatted from
        // dateRaw converted to milliseconds; for example, 1700000000 seconds becomes
        // 1700000000000.
        return JSON.optString(json, "date") ?: DateUtils.niceDayOrTime(dateRaw * 1000)
    }

    /**
     * putOpt leaves out a null avatarUrl, replyNextUrl or replyOpinionUserName, so those keys are
     * absent rather than null. The replies list and display-only fields such as isExpanded are not
     * written.
     */
    @Throws(JSONException::class)
    fun toJSON(): JSONObject {
        return JSONObject()
                .put("user_id", userId)
                .put("id", id)
                .put("advert_id", advertId)
                .put("can_edit", canEdit)
                .put("edited", edited)
                .putOpt("comment", comment)
                .put("date_long", dateRaw)
                .put("date", date)
                .putOpt("rating", rating)
                .putOpt("user_avatar_url", avatarUrl)
                .putOpt("user_name", userName)
                .putOpt("status", status)
                .put("liked", liked)
                .put("likes_count", likesCount)
                .put("is_user_opinion", isMy)
                .put("type", type)
                .put("opinion_id", replyOpinionId)
                .put("opinion_user_id", replyOpinionUserId)
                .putOpt("opinion_user_name", replyOpinionUserName)
                .put("reply_count", replyCount)
                .putOpt("reply_next_url", replyNextUrl)
                .put("parent_reply_id", parentReplyId)
                .put("has_more_replies", hasMoreReplies)
                .putOpt("loaded_more_replies", loadedMoreReplies)
    }
}
