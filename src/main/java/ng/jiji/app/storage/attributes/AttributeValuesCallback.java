/*
 * Bridges an attribute-values network request back into AttributesModel: the key and caller
 * callback captured at construction are handed, together with the arriving NetworkResponse, to the
 * model's handler.
 */
package ng.jiji.app.storage.attributes;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.INetworkRequestCallback$_CC;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.interfaces.IBaseResponse;

public final class AttributeValuesCallback implements INetworkRequestCallback {
	public final AttributesModel model;
	public final String key;
	public final INetworkRequestCallback callback;
	public AttributeValuesCallback(AttributesModel model, String key, INetworkRequestCallback callback) {
		this.model = model;
		this.key = key;
		this.callback = callback;
	}

	@Override
	public final void onResult(NetworkResponse response) {
		model._lambda$getAttributeValuesImpl$2$AttributesModel(key, callback, response);
	}

	@Override
	public void onResult(IBaseResponse response) {
		// The IBaseResponse overload goes to the interface's shared default helper instead of the
		// model.
		INetworkRequestCallback$_CC.$default$onResult(this, response);
	}
}
