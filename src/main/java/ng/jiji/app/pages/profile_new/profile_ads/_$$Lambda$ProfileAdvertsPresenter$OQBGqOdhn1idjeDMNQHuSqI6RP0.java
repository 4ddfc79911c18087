/*
 * Adapts a network callback to ProfileAdvertsPresenter: a NetworkResponse result goes to the
 * presenter's _lambda$loadMoreAds$1$ProfileAdvertsPresenter, while the IBaseResponse overload
 * falls through to the interface's default handling.
 */
package ng.jiji.app.pages.profile_new.profile_ads;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.INetworkRequestCallback$_CC;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.interfaces.IBaseResponse;

public final class _$$Lambda$ProfileAdvertsPresenter$OQBGqOdhn1idjeDMNQHuSqI6RP0 implements INetworkRequestCallback {
    /**
     * The presenter that receives each NetworkResponse.
     */
    public final ProfileAdvertsPresenter f$0;

    public _$$Lambda$ProfileAdvertsPresenter$OQBGqOdhn1idjeDMNQHuSqI6RP0(ProfileAdvertsPresenter presenter) {
        this.f$0 = presenter;
    }

    @Override
    public final void onResult(NetworkResponse response) {
        this.f$0._lambda$loadMoreAds$1$ProfileAdvertsPresenter(response);
    }

    @Override
    public void onResult(IBaseResponse response) {
        // Passes this callback to the shared default, which decides how a general response is
        // handled.
        INetworkRequestCallback$_CC.$default$onResult(this, response);
    }
}
