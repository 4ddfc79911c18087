/*
 * Weak reference that runs a task on its referent only while the referent has not been collected.
 * Any Exception the task throws is printed and swallowed.
 */
package ng.jiji.views.fields;

import java.lang.ref.WeakReference;

public class SafeView<T> extends WeakReference<T> {
    public SafeView(T ref) {
        super(ref);
    }

    public void use(IViewTask<T> task) {
        T actualRef = get();
        if (actualRef != null) {
            try {
                task.run(actualRef);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface IViewTask<T> {
        void run(T actualRef);
    }
}
