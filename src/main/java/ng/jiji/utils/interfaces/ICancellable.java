package ng.jiji.utils.interfaces;

/**
 * A started operation that can be cancelled. Cancelling only marks it: work already running checks
 * isCancelled and suppresses its result.
 */
public interface ICancellable {

    void cancel();

    boolean isCancelled();
}
