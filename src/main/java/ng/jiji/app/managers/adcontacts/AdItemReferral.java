package ng.jiji.app.managers.adcontacts;

/**
 * Where an advert was opened from: the referral name sent with the advert request and the
 * analytics events, the same names as the router's referral info uses.
 */
public enum AdItemReferral {

    ADS_LIST("adslist"),
    SEARCH("search"),
    FILTERS("filters"),
    SIMILAR("similar"),
    TRENDING("trending"),
    SELLER("seller"),
    MY_ADS("myads"),
    FAV("fav"),
    HISTORY("history"),
    LANDING("landing"),
    DYNAMIC("dynamic"),
    NOTIFICATIONS("push"),
    POSTAD("postad"),
    INSTALL("install"),
    DIRECT("direct");

    private final String name;

    AdItemReferral(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
