package ng.jiji.networking.base;

import ng.jiji.utils.interfaces.IBaseResponse;

/**
 * Receives the result of one network request on the main thread, either the parsed object or the
 * error status with its error body.
 */
public interface INetworkRequestCallback<T> {

    void onResult(NetworkResponse<T> response);

    default void onResult(IBaseResponse response) {
        INetworkRequestCallback$_CC.$default$onResult(this, response);
    }
}
