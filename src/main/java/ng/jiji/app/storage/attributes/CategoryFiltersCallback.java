/*
 * Bridges a category-filters network request back into AttributesModel: the key and
 * IBaseRequestCallback captured at construction are passed, together with the arriving
 * NetworkResponse, to the model's category-filters handler.
 */
package ng.jiji.app.storage.attributes;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.INetworkRequestCallback$_CC;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.interfaces.IBaseRequestCallback;
import ng.jiji.utils.interfaces.IBaseResponse;

public final class CategoryFiltersCallback implements INetworkRequestCallback {
	public final AttributesModel model;
	public final String key;
	public final IBaseRequestCallback callback;
	public CategoryFiltersCallback(AttributesModel model, String key, IBaseRequestCallback callback) {
		this.model = model;
		this.key = key;
		this.callback = callback;
	}

	@Override
	public final void onResult(NetworkResponse response) {
		model._lambda$getCategoryFilters$0$AttributesModel(key, callback, response);
	}

	@Override
	public void onResult(IBaseResponse response) {
		// Generic IBaseResponse results skip the model and use the interface's default helper.
		INetworkRequestCallback$_CC.$default$onResult(this, response);
	}
}
