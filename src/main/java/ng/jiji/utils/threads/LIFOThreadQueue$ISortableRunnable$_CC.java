package ng.jiji.utils.threads;

/**
 * Default implementations for the methods of ISortableRunnable
 */
public final class LIFOThreadQueue$ISortableRunnable$_CC {

    /**
     * The argument is cast, so anything other than an ISortableRunnable throws ClassCastException.
     */
    public static int $default$compareTo(LIFOThreadQueue.ISortableRunnable _this, Object o) {
        return _this.compareTo((LIFOThreadQueue.ISortableRunnable) o);
    }

    /**
     * Orders runnables by their execution priority
     */
    public static int $default$compareTo(LIFOThreadQueue.ISortableRunnable _this, LIFOThreadQueue.ISortableRunnable _other) {
        // Long.compare cannot overflow the way a subtraction narrowed to int could. Lower priority
        // values sort first.
        return Long.compare(_this.getExecutionPriority(), _other.getExecutionPriority());
    }

}
