/*
 * Maps server notification type codes to LeadType and back: 56 is PHONE_VIEW, 58 is
 * CALLBACK_REQUEST and 67 is SAVE_AD_TO_FAV. Any other code gives null, and any other LeadType
 * gives 0.
 */
@file:JvmName("LeadsGatewayKt")

package ng.jiji.app.pages.profile_new.leads

fun toLeadType(notificationType: Int): LeadType? {
    return when (notificationType) {
        56 -> LeadType.PHONE_VIEW
        58 -> LeadType.CALLBACK_REQUEST
        67 -> LeadType.SAVE_AD_TO_FAV
        else -> null
    }
}

fun toNotificationType(leadType: LeadType): Int {
    return when (leadType) {
        LeadType.SAVE_AD_TO_FAV -> 67
        LeadType.CALLBACK_REQUEST -> 58
        LeadType.PHONE_VIEW -> 56
        else -> 0
    }
}
