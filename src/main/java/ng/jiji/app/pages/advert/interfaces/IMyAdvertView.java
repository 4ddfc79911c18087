package ng.jiji.app.pages.advert.interfaces;

/**
 * The page of the user's own advert: besides the advert and the related ads (the user's other
 * ads, or the CVs applied to a job), it shows the empty state and the "not modified" notice.
 */
public interface IMyAdvertView extends IAdvertRelatedAdsView {

    void showNoActiveAdsBlock();

    void showAdUnchangedMessage(String message);
}
