/*
 * Holds the field params a request was made for and, once the response arrives, passes them with
 * it to the presenter's onExtendedAttributeFieldsResult.
 */
package ng.jiji.app.pages.postad.presenters;

import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;

public final class BasePostAdExtendedAttributeCallback implements INetworkRequestCallback {

    public final BasePostAdPresenter presenter;
    public final IFieldParams params;

    public BasePostAdExtendedAttributeCallback(
            BasePostAdPresenter presenter, IFieldParams params
    ) {
        this.presenter = presenter;
        this.params = params;
    }

    @Override
    public final void onResult(NetworkResponse r) {
        // The params stored at construction go back with the response.
        presenter.onExtendedAttributeFieldsResult(params, r);
    }
}
