/*
 * Holds two string action keys for the advert view as constants.
 */
package ng.jiji.app.pages.advert;

public class AdvertViewAction {

    public static final String POST_NEW_AD = "after_post_ad";
    public static final String APPLY = "apply";

}
