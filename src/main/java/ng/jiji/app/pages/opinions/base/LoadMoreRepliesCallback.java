/*
 * Forwards the outcome of a load-more-replies request to the presenter's onLoadMoreRepliesResult,
 * together with the opinion item supplied at construction.
 */
package ng.jiji.app.pages.opinions.base;

import ng.jiji.bl_entities.opinion.OpinionItem;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;

public final class LoadMoreRepliesCallback implements INetworkRequestCallback {
	public final BaseOpinionsListPresenter presenter;
	public final OpinionItem item;

	public LoadMoreRepliesCallback(BaseOpinionsListPresenter presenter, OpinionItem item) {
		this.presenter = presenter;
		this.item = item;
	}

	@Override
	public final void onResult(NetworkResponse networkResponse) {
		// The response is passed on unchanged, with no success check here, so the presenter
		// receives failures as well as successes.
		this.presenter.onLoadMoreRepliesResult(this.item, networkResponse);
	}
}
