package ng.jiji.networking.base;

import ng.jiji.utils.interfaces.IBaseRequestCallback;
import ng.jiji.utils.interfaces.IBaseResponse;

/**
 * Receives the result of one network request on the main thread, either the parsed object or the
 * error status with its error body. As a plain IBaseRequestCallback it takes any response.
 */
public interface INetworkRequestCallback<T> extends IBaseRequestCallback<T> {

    void onResult(NetworkResponse<T> response);

    @Override
    default void onResult(IBaseResponse<T> response) {
        INetworkRequestCallback$_CC.$default$onResult(this, response);
    }
}
