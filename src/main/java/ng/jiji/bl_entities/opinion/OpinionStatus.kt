/*
 * Named string constants for opinion status values, covering active, moderation, declines and
 * abuse.
 */
package ng.jiji.bl_entities.opinion

object OpinionStatus {
    const val ACTIVE = "active"
    const val ON_MODERATION = "on_moderation"
    const val DECLINED = "declined"
    const val ABUSE = "abuse"
    const val DECLINED_BY_IP = "declined_by_ip"
}
