package ng.jiji.app;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * The app's own Application for tests. Robolectric creates a new Application for every test in the
 * same class loader, while the app installs EventBus's default instance once per process: the one
 * of the previous test is dropped first.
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
        super.onCreate();
    }
}
