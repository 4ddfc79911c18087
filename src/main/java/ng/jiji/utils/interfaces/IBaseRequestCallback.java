package ng.jiji.utils.interfaces;

/**
 * Receives the response of an asynchronous operation.
 */
public interface IBaseRequestCallback<T> {

    void onResult(IBaseResponse<T> response);
}
