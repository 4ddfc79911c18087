/*
 * Adapts the network callback interface to the chat presenter for message loading. It carries the
 * boolean given at construction and passes it, unchanged, with the response to
 * onLoadMessagesResponse.
 */
package ng.jiji.app.pages.chat;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.INetworkRequestCallback$_CC;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.interfaces.IBaseResponse;

public final class AdvertChatPresenterLoadMessagesCallback implements INetworkRequestCallback {
    public final AdvertChatPresenter presenter;
    /**
     * Fixed when the callback is created, so each request's response reaches the presenter with
     * the value chosen for that request.
     */
    public final boolean flag;

    @Override
    public void onResult(IBaseResponse iBaseResponse) {
        // Falls back to the interface's default handling; only the NetworkResponse overload calls
        // the presenter.
        INetworkRequestCallback$_CC.$default$onResult(this, iBaseResponse);
    }

    public AdvertChatPresenterLoadMessagesCallback(AdvertChatPresenter advertChatPresenter, boolean flag) {
        this.presenter = advertChatPresenter;
        this.flag = flag;
    }

    @Override
    public final void onResult(NetworkResponse networkResponse) {
        this.presenter.onLoadMessagesResponse(this.flag, networkResponse);
    }
}
