package ng.jiji.bl_entities.premium_services;

/**
 * The kinds of premium services.
 */
public enum PremiumServiceType {
    TOP,
    BOOST,
    VIP_PLUS,
    FREE,
    RECHARGE_BALANCE
}
