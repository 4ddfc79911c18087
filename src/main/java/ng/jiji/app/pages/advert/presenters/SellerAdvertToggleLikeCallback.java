/*
 * Forwards a network response to _lambda$toggleLikeOpinion$16$SellerAdvertPresenter along with the
 * OpinionItem and the like flag fixed at construction. This lets the presenter match the result to
 * the opinion and to the like state that was requested.
 */
package ng.jiji.app.pages.advert.presenters;

import ng.jiji.bl_entities.opinion.OpinionItem;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;

final class SellerAdvertToggleLikeCallback implements INetworkRequestCallback {

    private final SellerAdvertPresenter presenter;
    private final OpinionItem opinion;
    private final boolean like;

    SellerAdvertToggleLikeCallback(SellerAdvertPresenter presenter, OpinionItem opinion, boolean like) {
        this.presenter = presenter;
        this.opinion = opinion;
        this.like = like;
    }

    @Override
    public final void onResult(NetworkResponse response) {
        presenter._lambda$toggleLikeOpinion$16$SellerAdvertPresenter(opinion, like, response);
    }
}
