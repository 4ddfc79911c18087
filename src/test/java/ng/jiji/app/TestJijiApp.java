package ng.jiji.app;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;

/**
 * The app's own Application for tests. Robolectric creates a new Application for every test in the
 * same class loader, while the app installs EventBus's default instance once per process: the one
 * of the previous test is dropped first. Likewise AsyncTasks run on a serial executor of their
 * own per test, as in a new process, so that a task the previous test left waiting for its
 * (finished) main looper does not hold up this test's tasks.
 */
public class TestJijiApp extends JijiApp {

    @Override
    public void onCreate() {
        try {
            Field field = EventBus.class.getDeclaredField("defaultInstance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
        super.onCreate();
    }
}
