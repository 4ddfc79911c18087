package ng.jiji.utils.threads;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * Work queue for a ThreadPoolExecutor that runs the newest task first: ISortableRunnables with the
 * highest execution priority (the image loader uses the request time) are taken first. Other
 * runnables have no order among themselves and go after the sortable ones.
 */
public class LIFOThreadQueue extends PriorityBlockingQueue<Runnable> {

    public LIFOThreadQueue() {
        super(11, (a, b) -> {
            boolean sa = a instanceof ISortableRunnable;
            boolean sb = b instanceof ISortableRunnable;
            if (sa && sb) {
                // Reversed, so the highest priority value comes out first.
                return ((ISortableRunnable) b).compareTo((ISortableRunnable) a);
            }
            return sa == sb ? 0 : (sa ? -1 : 1);
        });
    }

    /**
     * A task ordered by its execution priority: a lower value compares as smaller.
     */
    public interface ISortableRunnable extends Runnable, Comparable<ISortableRunnable> {

        long getExecutionPriority();

        @Override
        default int compareTo(ISortableRunnable other) {
            return LIFOThreadQueue$ISortableRunnable$_CC.$default$compareTo(this, other);
        }
    }
}
