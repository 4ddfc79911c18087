/*
 * Describes a premium badge's slug, label, colours and service type. The values are filled by Gson
 * through the annotated fields, from a JSONObject, or from explicit arguments, and asJson
 * serialises them back. Text colour sits in a private backing field, and its public getter
 * substitutes DEFAULT_TEXT_COLOR whenever that field is null or empty.
 */
package ng.jiji.bl_entities.ad.badge

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import org.json.JSONObject

class PremiumBadgeParams() {

    private object Param {
        const val SLUG = "slug"
        const val LABEL = "label"
        const val ASIDE_COLOR = "aside_color"
        const val BG_COLOR = "bg_color"
        const val SERVICE_TYPE = "service_type"
        const val TEXT_COLOR = "text_color"
    }

    @SerializedName(Param.SLUG)
    @Expose
    var slug: String? = null

    @SerializedName(Param.LABEL)
    @Expose
    var label: String? = null

    @SerializedName(Param.ASIDE_COLOR)
    @Expose
    var asideColor: String? = null

    @SerializedName(Param.BG_COLOR)
    @Expose
    var bgColor: String? = null

    @SerializedName(Param.SERVICE_TYPE)
    @Expose
    var serviceType: String? = null

    /**
     * Gson reads and writes this backing field directly under the text_color key, so a Gson-built
     * object can hold null here, while other code reads through textColor.
     */
    @SerializedName(Param.TEXT_COLOR)
    @Expose
    private var _textColor: String? = null

    /**
     * Keys missing from data get the optString default rather than null; an empty text colour
     * still reads back as the default through the textColor getter.
     */
    constructor (data: JSONObject) : this() {
        asideColor = data.optString(Param.ASIDE_COLOR)
        bgColor = data.optString(Param.BG_COLOR)
        label = data.optString(Param.LABEL)
        serviceType = data.optString(Param.SERVICE_TYPE)
        slug = data.optString(Param.SLUG)
        textColor = data.optString(Param.TEXT_COLOR)
    }

    /**
     * A null textColor is replaced by the default at once, so after this constructor the backing
     * field is never null.
     */
    constructor(slug: String?, label: String?, asideColor: String?, bgColor: String?, serviceType: String?, textColor: String?) : this() {
        this.slug = slug
        this.label = label
        this.asideColor = asideColor
        this.bgColor = bgColor
        this.serviceType = serviceType
        this.textColor = textColor ?: DEFAULT_TEXT_COLOR
    }

    /**
     * A stored null or empty string yields DEFAULT_TEXT_COLOR, and any non-empty stored value is
     * returned unchanged; the trailing elvis only satisfies the non-null return type.
     */
    var textColor: String
        get() = if (_textColor.isNullOrEmpty()) DEFAULT_TEXT_COLOR else _textColor ?: DEFAULT_TEXT_COLOR
        set(textColor) { _textColor = textColor }

    val asJson: JSONObject
        get() {
            val json = JSONObject()
            try {
                json.putOpt(Param.SLUG, slug)
                json.putOpt(Param.LABEL, label)
                json.putOpt(Param.ASIDE_COLOR, asideColor)
                json.putOpt(Param.BG_COLOR, bgColor)
                json.putOpt(Param.SERVICE_TYPE, serviceType)
                // This writes the getter's value rather than the backing field, so the output
                // carries a text colour even when none was stored.
                json.putOpt(Param.TEXT_COLOR, textColor)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            return json
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is PremiumBadgeParams) return false

        if (asideColor != other.asideColor) return false
        if (bgColor != other.bgColor) return false
        if (label != other.label) return false
        if (serviceType != other.serviceType) return false
        if (slug != other.slug) return false
        // This compares the stored colour, not the getter's value, so a null field and one holding
        // DEFAULT_TEXT_COLOR are unequal even though textColor returns the same string for both.
        if (_textColor != other._textColor) return false

        return true
    }

    override fun hashCode(): Int {
        var result = asideColor?.hashCode() ?: 0
        result = 31 * result + (bgColor?.hashCode() ?: 0)
        result = 31 * result + (label?.hashCode() ?: 0)
        result = 31 * result + (serviceType?.hashCode() ?: 0)
        result = 31 * result + (slug?.hashCode() ?: 0)
        result = 31 * result + (_textColor?.hashCode() ?: 0)
        return result
    }
    companion object {
        private const val DEFAULT_TEXT_COLOR = "#ffffff"
    }
}
