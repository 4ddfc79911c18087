/*
 * Base for models that run work off the calling thread. It holds an executor, either passed in or
 * created on demand as a single-thread one, and a Handler tied to the looper of the thread that
 * constructs it.
 */
package ng.jiji.base.model;

import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseModel {

    private ExecutorService executorService;
    protected final Handler handler;

    public BaseModel(ExecutorService executorService) {
        this.executorService = executorService;

        handler = new Handler();
    }

    public BaseModel() {
        this(null);
    }

    /**
     * Creates the single-thread executor on the first call only when none was passed in; later
     * calls return that same executor.
     */
    protected ExecutorService getExecutorService() {
        if (executorService == null)
            executorService = Executors.newSingleThreadExecutor();

        return executorService;
    }
}
