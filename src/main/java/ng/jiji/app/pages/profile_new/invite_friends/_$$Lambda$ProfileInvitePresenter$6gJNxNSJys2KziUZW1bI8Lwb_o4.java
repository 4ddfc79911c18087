/*
 * Adapts a ProfileInvitePresenter to the INetworkRequestCallback interface. Each NetworkResponse
 * is handed straight to the presenter's _lambda$load$1$ProfileInvitePresenter method. An
 * IBaseResponse goes to INetworkRequestCallback$_CC.$default$onResult instead.
 */
package ng.jiji.app.pages.profile_new.invite_friends;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.INetworkRequestCallback$_CC;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.interfaces.IBaseResponse;

public final class _$$Lambda$ProfileInvitePresenter$6gJNxNSJys2KziUZW1bI8Lwb_o4 implements INetworkRequestCallback {
    /**
     * Fixed at construction; this presenter receives every NetworkResponse passed to this
     * callback.
     */
    public final ProfileInvitePresenter presenter;

    public _$$Lambda$ProfileInvitePresenter$6gJNxNSJys2KziUZW1bI8Lwb_o4(ProfileInvitePresenter profileInvitePresenter) {
        this.presenter = profileInvitePresenter;
    }

    @Override
    public final void onResult(NetworkResponse networkResponse) {
        this.presenter._lambda$load$1$ProfileInvitePresenter(networkResponse);
    }

    @Override
    public void onResult(IBaseResponse response) {
        INetworkRequestCallback$_CC.$default$onResult(this, response);
    }
}
