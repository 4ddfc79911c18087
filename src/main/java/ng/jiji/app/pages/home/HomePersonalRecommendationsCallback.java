/*
 * Carries a personal-recommendations network response back to HomePresenter, together with the
 * PersonalRecommendationPrefs captured when the callback was built. The NetworkResponse overload
 * calls the presenter. The IBaseResponse overload goes to
 * INetworkRequestCallback$_CC.$default$onResult.
 */
package ng.jiji.app.pages.home;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.INetworkRequestCallback$_CC;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.interfaces.IBaseResponse;

public final class HomePersonalRecommendationsCallback implements INetworkRequestCallback {
    public final HomePresenter presenter;
    public final PersonalRecommendationPrefs prefs;

    public HomePersonalRecommendationsCallback(HomePresenter homePresenter, PersonalRecommendationPrefs personalRecommendationPrefs) {
        this.presenter = homePresenter;
        this.prefs = personalRecommendationPrefs;
    }

    @Override // ng.jiji.networking.base.INetworkRequestCallback
    public final void onResult(NetworkResponse networkResponse) {
        // Each callback instance passes along the prefs of its own request, not whatever prefs the
        // presenter holds when the response arrives.
        this.presenter._lambda$loadPersonalRecommendations$0$HomePresenter(this.prefs, networkResponse);
    }

    @Override // ng.jiji.networking.base.INetworkRequestCallback
    public void onResult(IBaseResponse iBaseResponse) {
        INetworkRequestCallback$_CC.$default$onResult(this, iBaseResponse);
    }
}
