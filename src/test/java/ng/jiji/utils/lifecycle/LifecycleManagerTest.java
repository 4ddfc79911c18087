package ng.jiji.utils.lifecycle;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LifecycleManagerTest {

    @Test
    public void observersHearOnlyTheFirstStartAndTheLastStop() {
        LifecycleManager manager = new LifecycleManager();
        List<String> calls = new ArrayList<>();
        manager.addObserver(new ILifecycleCallbacks() {
            @Override
            public void onApplicationEnterBackground() {
                calls.add("background");
            }

            @Override
            public void onApplicationBecomeActive() {
                calls.add("active");
            }
        });
        manager.onApplicationCreated();
        assertEquals(AppState.BACKGROUND, manager.getState());

        Activity a = Robolectric.buildActivity(Activity.class).get();
        Activity b = Robolectric.buildActivity(Activity.class).get();
        manager.onActivityStarted(a);
        manager.onActivityStarted(b);
        manager.onActivityStopped(a);
        assertEquals(AppState.FOREGROUND, manager.getState());
        manager.onActivityStopped(b);
        assertEquals(AppState.BACKGROUND, manager.getState());

        assertEquals(2, calls.size());
        assertEquals("active", calls.get(0));
        assertEquals("background", calls.get(1));
    }
}
