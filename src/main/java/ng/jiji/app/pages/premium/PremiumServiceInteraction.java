package ng.jiji.app.pages.premium;

/**
 * What the user did on a premium picker, as it is tracked.
 */
public enum PremiumServiceInteraction {
    BUY,
    SKIP,
    BACK,
    OPTIONS
}
