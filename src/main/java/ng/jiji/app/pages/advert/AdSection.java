/*
 * Lists the blocks an advert page can lay out; IAdvertView.showAdvertBlocks receives the ones to
 * show, as a list, together with the advert.
 */
package ng.jiji.app.pages.advert;

public enum AdSection {

    TOP_BANNER,
    ALREADY_APPLIED,
    ADVERT_INFO,
    JIJI_DELIVERY,
    SELLER_CONTACT_BUTTONS,
    BUYER_ATTENTION,
    DOWNLOAD_CV,
    ATTRIBUTES, DESCRIPTION,
    DELIVERY,
    REQUEST_CALLBACK,
    SELLER_INFO,
    INPAGE_CHAT,
    REPORT_ABUSE,
    POST_SIMILAR,
    MY_AD_UNCHANGED,
    CHANGE_PHONE_HINT,
    MY_AD_EDIT_BUTTONS,
    SIMILAR_ADS_HEADER,
    NO_ACTIVE_ADS,
    MY_AD_PROMO_CTR,
    PRICE_VALUATION_HISTORY,
    ;

}
