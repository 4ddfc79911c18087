/*
 * Forwards a like-toggle network result to the presenter's onToggleLikeResult, along with the
 * opinion item and the liked value that were requested when the callback was built.
 */
package ng.jiji.app.pages.opinions.base;

import ng.jiji.bl_entities.opinion.OpinionItem;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;

public final class ToggleLikeCallback implements INetworkRequestCallback {
	public final BaseOpinionsListPresenter presenter;
	public final OpinionItem item;
	public final boolean liked;

	public ToggleLikeCallback(BaseOpinionsListPresenter presenter, OpinionItem item, boolean liked) {
		this.presenter = presenter;
		this.item = item;
		this.liked = liked;
	}

	@Override
	public final void onResult(NetworkResponse networkResponse) {
		// liked is the value that was requested, not one read from the response.
		this.presenter.onToggleLikeResult(this.item, this.liked, networkResponse);
	}
}
