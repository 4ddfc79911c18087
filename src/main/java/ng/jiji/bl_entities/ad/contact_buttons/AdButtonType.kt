/*
 * Lists the contact button kinds, each with a string key, a default label and a numeric attribute
 * id. The companion resolves a type from either the id or the key.
 */
package ng.jiji.bl_entities.ad.contact_buttons

enum class AdButtonType(val type: String, val text: String, val attrValueId: Int) {
    SHOW_PHONE("show_phone", "Call", 0),
    DETAILS("details", "View Ad Details", 1),
    MAKE_OFFER("make_offer", "Make an offer",2),
    CHAT("chat", "Chat", 3),
    VIEW_JOB_DETAILS("view_job_details", "View Job Details", 4),
    APPLY("apply", "Apply", 5),
    LOGIN_TO_APPLY("login_to_apply", "Login to Apply", 6),
    CALL_ME_BACK("call_me_back", "Call Me Back", 7),
    SHOW_SIMILAR("show_similar", "Show Similar", 8),
    TOP_AD("top_ad", "Top Ad", 9);

    companion object {
        @JvmStatic
        fun valueOf(attrValueId: Int): AdButtonType? {
            for (type in values()){
                if (type.attrValueId == attrValueId) return type
            }
            return null
        }

        /**
         * Matches the key exactly and case-sensitively, and null or unknown input returns null.
         */
        fun parse(stype: String?): AdButtonType? {
            if (stype == null) return null
            for (type in values()){
                if (type.type == stype) return type
            }
            return null
        }
    }
}
