/*
 * Forwards a network response to SellerAdvertPresenter's
 * _lambda$createOpinionReply$18$SellerAdvertPresenter together with the OpinionItem captured at
 * construction, so the result reaches the presenter paired with the opinion it concerns.
 */
package ng.jiji.app.pages.advert.presenters;

import ng.jiji.bl_entities.opinion.OpinionItem;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;

final class SellerAdvertCreateReplyCallback implements INetworkRequestCallback {

    private final SellerAdvertPresenter presenter;
    private final OpinionItem opinion;

    SellerAdvertCreateReplyCallback(SellerAdvertPresenter presenter, OpinionItem opinion) {
        this.presenter = presenter;
        this.opinion = opinion;
    }

    @Override
    public final void onResult(NetworkResponse response) {
        presenter._lambda$createOpinionReply$18$SellerAdvertPresenter(opinion, response);
    }
}
