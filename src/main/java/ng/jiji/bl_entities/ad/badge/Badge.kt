/*
 * Holds a badge's slug and label, which are filled either by Gson through the annotated fields or
 * from a JSONObject, and are written back to JSON by asJson.
 */
package ng.jiji.bl_entities.ad.badge

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import org.json.JSONObject

class Badge {

    private object Param {
        const val SLUG = "slug"
        const val LABEL = "label"
    }

    @SerializedName(Param.SLUG)
    @Expose
    var slug: String? = null

    @SerializedName(Param.LABEL)
    @Expose
    var label: String? = null

    /**
     * A null object leaves both fields null, while keys missing from a present object get the
     * optString default rather than null.
     */
    constructor(data: JSONObject?){
        if (data != null){
            slug = data.optString(Param.SLUG)
            label =data.optString(Param.LABEL)
        }
    }

    /**
     * putOpt skips null values, so a field left null is omitted from the resulting object.
     */
    val asJson: JSONObject
        get() {
            val json = JSONObject()
            try {
                json.putOpt(Param.SLUG, slug)
                json.putOpt(Param.LABEL, label)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            return json
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is Badge) return false

        if (slug != other.slug) return false
        if (label != other.label) return false

        return true
    }

    override fun hashCode(): Int {
        var result = slug?.hashCode() ?: 0
        result = 31 * result + (label?.hashCode() ?: 0)
        return result
    }


}
