/*
 * Names the ad block kinds, each paired with its string type value.
 */
package ng.jiji.bl_entities.ad.contact_buttons

enum class AdBlockType(val type: String) {
    START_CHAT("start_chat"),
    REQUEST_CALL_BACK("request_call_back"),
    OPINIONS("opinions");
}
