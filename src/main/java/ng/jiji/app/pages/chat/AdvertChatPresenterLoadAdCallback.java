/*
 * Adapts the network callback interface to the chat presenter for the ad-loading request. Its
 * NetworkResponse overload passes the response straight to the stored presenter's
 * onLoadAdResponse, with no checks of its own.
 */
package ng.jiji.app.pages.chat;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.INetworkRequestCallback$_CC;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.interfaces.IBaseResponse;

public final class AdvertChatPresenterLoadAdCallback implements INetworkRequestCallback {
    public final AdvertChatPresenter presenter;

    @Override
    public void onResult(IBaseResponse iBaseResponse) {
        // The generic IBaseResponse overload falls back to the interface's default handling, so
        // only the NetworkResponse overload reaches the presenter.
        INetworkRequestCallback$_CC.$default$onResult(this, iBaseResponse);
    }

    public AdvertChatPresenterLoadAdCallback(AdvertChatPresenter advertChatPresenter) {
        this.presenter = advertChatPresenter;
    }

    @Override
    public final void onResult(NetworkResponse networkResponse) {
        this.presenter.onLoadAdResponse(networkResponse);
    }
}
