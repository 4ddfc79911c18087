/*
 * Forwards each network result it receives to the presenter it was built with, by calling that
 * presenter's _lambda$submit$4$PriceValuationPresenter method with the response unchanged.
 */
package ng.jiji.app.pages.price_valuation;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;

public final class _$$Lambda$PriceValuationPresenter$1ZOtHLxBVQnBUA_MmXwLmx07Fvo implements INetworkRequestCallback {
    public final PriceValuationPresenter presenter;

    public _$$Lambda$PriceValuationPresenter$1ZOtHLxBVQnBUA_MmXwLmx07Fvo(PriceValuationPresenter priceValuationPresenter) {
        this.presenter = priceValuationPresenter;
    }

    public final void onResult(NetworkResponse networkResponse) {
        this.presenter._lambda$submit$4$PriceValuationPresenter(networkResponse);
    }
}
