package ng.jiji.utils.threads;

import android.os.Handler;
import android.os.Looper;

/**
 * Thread helpers.
 */
public class Threads {

    private static Handler mainHandler;

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Runs the task on a new background thread. */
    public static void runOnNewThread(Runnable task) {
        new Thread(task).start();
    }

    /** Runs the task on the main thread: at once when already there, else posted to it. */
    public static void runOnUI(Runnable task) {
        if (isMainThread()) {
            task.run();
        } else {
            synchronized (Threads.class) {
                if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
            }
            mainHandler.post(task);
        }
    }
}
