package ng.jiji.utils.json

import org.json.JSONObject

/**
 * The value as an Int, or null when the key is missing, the value is a JSON null or it is not a
 * number (numeric text counts as a number).
 */
fun JSONObject.intOrNull(key: String): Int? = JSON.optLong(this, key)?.toInt()

/**
 * The value as a Long, or null when the key is missing, the value is a JSON null or it is not a
 * number (numeric text counts as a number).
 */
fun JSONObject.longOrNull(key: String): Long? = JSON.optLong(this, key)
