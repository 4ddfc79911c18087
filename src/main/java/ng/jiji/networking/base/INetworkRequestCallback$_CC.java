package ng.jiji.networking.base;

import ng.jiji.utils.interfaces.IBaseResponse;

/**
 * Companion of INetworkRequestCallback holding its default method, which the desugared callback
 * classes call.
 */
public final class INetworkRequestCallback$_CC {

    private INetworkRequestCallback$_CC() {
    }

    /**
     * A network response goes to the typed onResult as it is; any other response is turned into
     * one with its result, or its status when it failed.
     */
    @SuppressWarnings("unchecked")
    public static void $default$onResult(INetworkRequestCallback _this, IBaseResponse response) {
        if (response instanceof NetworkResponse) {
            _this.onResult((NetworkResponse) response);
        } else if (response.isSuccess()) {
            _this.onResult(new NetworkResponse<>(response.getResult()));
        } else {
            _this.onResult(new NetworkResponse<>(response.getStatus(), null));
        }
    }
}
