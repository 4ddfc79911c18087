/*
 * Bridges a request for category filters with raster icons back into AttributesModel: the key and
 * IBaseRequestCallback captured at construction go, together with the arriving NetworkResponse, to
 * the model's raster-icons filters handler.
 */
package ng.jiji.app.storage.attributes;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.INetworkRequestCallback$_CC;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.interfaces.IBaseRequestCallback;
import ng.jiji.utils.interfaces.IBaseResponse;

public final class CategoryFiltersWithRasterIconsCallback implements INetworkRequestCallback {
	public final AttributesModel model;
	public final String key;
	public final IBaseRequestCallback callback;
	public CategoryFiltersWithRasterIconsCallback(AttributesModel model, String key, IBaseRequestCallback callback) {
		this.model = model;
		this.key = key;
		this.callback = callback;
	}

	@Override
	public final void onResult(NetworkResponse response) {
		model._lambda$getCategoryFiltersWithRasterIcons$1$AttributesModel(key, callback, response);
	}

	@Override
	public void onResult(IBaseResponse response) {
		// Only the NetworkResponse overload reaches the model; this one defers to the interface's
		// default helper.
		INetworkRequestCallback$_CC.$default$onResult(this, response);
	}
}
