/*
 * Actions an advert page can offer; IAdvertView.showAdvertActions receives a set of them.
 */
package ng.jiji.app.pages.advert.interfaces;

public enum AdvertAction {

    SHOW_PHONE,
    CHAT,
    MAKE_OFFER,
    APPLY_CV,
    REQUEST_CALLBACK,
    LOGIN_TO_APPLY,

}
