/*
 * Pairs a caller-supplied request callback with the presenter and, on a network result, hands both
 * the callback and the response to onFieldValuesResult.
 */
package ng.jiji.app.pages.postad.presenters;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.interfaces.IBaseRequestCallback;

public final class BasePostAdFieldValuesCallback implements INetworkRequestCallback {

    public final BasePostAdPresenter presenter;
    public final IBaseRequestCallback callback;

    public BasePostAdFieldValuesCallback(
            BasePostAdPresenter presenter, IBaseRequestCallback callback
    ) {
        this.presenter = presenter;
        this.callback = callback;
    }

    @Override
    public final void onResult(NetworkResponse r) {
        // This class never calls the stored callback itself; only the presenter receives it.
        presenter.onFieldValuesResult(callback, r);
    }
}
