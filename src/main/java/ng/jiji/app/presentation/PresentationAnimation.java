package ng.jiji.app.presentation;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ng.jiji.utils.interfaces.ICancellable;

/**
 * The demo animation of the first-launch presentation: the page's list scrolls down a little and
 * back up, again and again, until it is cancelled or the page goes away.
 */
public final class PresentationAnimation implements ICancellable, Runnable {

    private static final long STEP_MS = 1500;

    private final Fragment page;
    private final RecyclerView list;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean cancelled;
    private boolean down = true;

    private PresentationAnimation(Fragment page, RecyclerView list) {
        this.page = page;
        this.list = list;
    }

    /**
     * Starts scrolling the list after delayMs; returns the handle that stops it.
     */
    public static ICancellable animateScroll(Fragment page, RecyclerView list, long delayMs) {
        PresentationAnimation animation = new PresentationAnimation(page, list);
        animation.handler.postDelayed(animation, delayMs);
        return animation;
    }

    @Override
    public void run() {
        if (cancelled || !page.isAdded() || page.isRemoving()) {
            return;
        }
        int distance = list.getHeight() / 3;
        list.smoothScrollBy(0, down ? distance : -distance);
        down = !down;
        handler.postDelayed(this, STEP_MS);
    }

    @Override
    public void cancel() {
        cancelled = true;
        handler.removeCallbacks(this);
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
