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
     * A response typed only as IBaseResponse is handed to the typed onResult.
     */
    @SuppressWarnings("unchecked")
    public static void $default$onResult(INetworkRequestCallback _this, IBaseResponse response) {
        _this.onResult((NetworkResponse) response);
    }
}
