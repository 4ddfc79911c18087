/*
 * Base presenter that keeps its view until detachView and checks that view before acting for it.
 * Its lifecycle hooks do nothing by default. postDelayedSafe posts through a main-looper Handler
 * that is created on first use, and it keeps only a weak reference to the view, so the task runs
 * only if that view is still reachable and not finishing.
 */
package ng.jiji.base.presenter;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.Map;

import ng.jiji.base.view.IBaseView;
import ng.jiji.utils.interfaces.Status;

import org.json.JSONObject;

public abstract class BasePresenter<ViewT extends IBaseView> implements IBasePresenter<ViewT> {

    public ViewT view;
    protected Handler handler;


    public BasePresenter(ViewT view) {
        this.view = view;
    }

    @Override
    public void onViewActive(ViewT view) {

    }

    @Override
    public void onViewInactive() {

    }

    /** Called each time the view starts; nothing to do by default. */
    public void onViewStarted() {
    }

    /**
     * Once this runs, isFinishing reports true and handleError treats every error as handled.
     */
    public void detachView() {
        view = null;
    }

    public Map<String, Object> getPageParameters() {
        return null;
    }

    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public boolean isFinishing() {
        return this.view == null || this.view.isFinishing();
    }

    /**
     * Returns true, meaning handled, when there is no view or the view is finishing; otherwise the
     * view decides.
     */
    protected boolean handleError(Status status, JSONObject json) {
        return this.view == null
                || this.view.isFinishing()
                || this.view.handleError(status, json);
    }

    protected void postDelayedSafe(final Runnable task, final long delayMillis) {
        if (task == null) return;

        // Takes the view at posting time, not when the task runs, and a null task is ignored.
        final WeakReference<ViewT> viewRef = new WeakReference<>(view);

        getHandler().postDelayed(() -> {
            ViewT view = viewRef.get();
            if (view != null && !view.isFinishing()) {
                task.run();
            }
        }, delayMillis);
    }
}
