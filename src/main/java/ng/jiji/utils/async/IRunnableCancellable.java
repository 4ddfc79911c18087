package ng.jiji.utils.async;

import ng.jiji.utils.interfaces.ICancellable;

/**
 * A job that is run on an executor and returned to the caller as its cancel handle.
 */
public interface IRunnableCancellable extends Runnable, ICancellable {
}
