/*
 * Forwards the outcome of an edit-reply network request to the presenter's onEditReplyResult,
 * along with the opinion item supplied when the callback was built.
 */
package ng.jiji.app.pages.opinions.base;

import ng.jiji.bl_entities.opinion.OpinionItem;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;

public final class EditReplyCallback implements INetworkRequestCallback {
	public final BaseOpinionsListPresenter presenter;
	public final OpinionItem item;

	public EditReplyCallback(BaseOpinionsListPresenter presenter, OpinionItem item) {
		this.presenter = presenter;
		this.item = item;
	}

	@Override
	public final void onResult(NetworkResponse networkResponse) {
		// The response is passed on unchanged, with no success check here, so the presenter
		// receives failures as well as successes.
		this.presenter.onEditReplyResult(this.item, networkResponse);
	}
}
