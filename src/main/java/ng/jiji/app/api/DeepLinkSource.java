package ng.jiji.app.api;

/**
 * Where a deep link came from; reported with the deep link event in lower case.
 */
public enum DeepLinkSource {
    PUSH,
    NOTIFICATION,
    EXTERNAL,
    INSTALL,
    AUTOCOMPLETE,
    IN_APP_PAGE,
    AD_FOLLOWER_CHAT,
    PERSONAL_RECOMMENDATION,
    PROFILE_ALERT,
    TOP_SEARCHES,
    VALUATION
}
