/*
 * Forwards each network result to its presenter's
 * _lambda$loadFieldsForCategory$1$PriceValuationPresenter method, along with a boolean fixed at
 * construction.
 */
package ng.jiji.app.pages.price_valuation;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;

public final class _$$Lambda$PriceValuationPresenter$F_ASlhmi6E56NJLFNf5Sh_gSPI0 implements INetworkRequestCallback {
    public final PriceValuationPresenter presenter;
    /**
     * Set once in the constructor and passed unchanged as the first argument on every result, so
     * one instance always reports the same value.
     */
    public final boolean flag;

    public _$$Lambda$PriceValuationPresenter$F_ASlhmi6E56NJLFNf5Sh_gSPI0(PriceValuationPresenter priceValuationPresenter, boolean flag) {
        this.presenter = priceValuationPresenter;
        this.flag = flag;
    }

    public final void onResult(NetworkResponse networkResponse) {
        this.presenter._lambda$loadFieldsForCategory$1$PriceValuationPresenter(this.flag, networkResponse);
    }
}
