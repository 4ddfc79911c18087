/*
 * Lists user actions, each carrying a fixed slug returned by getSlug. Several slugs differ from
 * the constant names, for example CALL_SELLER has the slug show_phone_seller, so compare slugs and
 * not name().
 */
package ng.jiji.app;

public enum UserAction {
    SHOW_PHONE("show_phone"),
    CALL_SELLER("show_phone_seller"),
    CHAT("chat"),
    MAKE_OFFER("make_offer"),
    APPLY("apply"),
    SELLER_CALLBACK("callback"),
    LEAVE_OPINION("leave_opinion"),
    REPORT_ABUSE("report_abuse"),
    POST_AD_LIKE_THIS("post_similar_ad"),
    POST_AD("post_ad"),
    HTTP_401("http_401"),
    TAB_FAV("tab_fav"),
    TAB_POSTAD("tab_postad"),
    TAB_PROFILE("tab_profile"),
    LOGOUT("logout")
    ;

    private final String slug;

    UserAction(String slug) {
        this.slug = slug;
    }

    public String getSlug() {
        return slug;
    }
}
