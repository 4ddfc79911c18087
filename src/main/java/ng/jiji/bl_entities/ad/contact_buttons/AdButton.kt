/*
 * Pairs a button type with its display text and a mutable disabled flag.
 */
package ng.jiji.bl_entities.ad.contact_buttons

class AdButton constructor(val type: AdButtonType, val text: String?) {
    var disabled = false

    /**
     * Uses the type's own default label as the text.
     */
    constructor(adButtonType: AdButtonType) : this(adButtonType, adButtonType.text)

    fun isType(adButtonType: AdButtonType): Boolean {
        return adButtonType == type
    }
}
