package ng.jiji.utils.interfaces;

/**
 * A result object together with the status of the request that produced it.
 */
public interface IBaseResponse<T> {

    T getResult();

    Status getStatus();

    /** True when the status is S_OK. */
    boolean isSuccess();
}
