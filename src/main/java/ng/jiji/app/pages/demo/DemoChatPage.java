/*
 * Plays a demo chat animation in which five message views fade and slide in one after another
 * while the scroll view slowly scrolls down. onViewCreated collects the views, starts the first
 * message after 300 ms and starts the scroll after 2000 ms. When each message's animation ends, it
 * posts the next one 1000 ms later, and the chain stops after the last message. The scroll
 * runnable is kept in a field so onPause can cancel it. The message chain has no handle and stops
 * only through its isFinishing check.
 */
package ng.jiji.app.pages.demo;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import ng.jiji.app.R;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.utils.interfaces.ICancellable;

public class DemoChatPage extends BasePage {

    private View[] messages;
    private ScrollView scrollView;

    private ICancellable animation;

    public DemoChatPage() {
        layout = R.layout.fragment_demo_chat;
    }


    @Override
    public void onViewCreated(View view, Bundle data) {
        super.onViewCreated(view, data);

        scrollView = view.findViewById(R.id.scroll_view);

        // The array order is the order in which messages appear; the chain starts at index 0, so
        // the array must not be empty.
        messages = new View[]{
                view.findViewById(R.id.message1),
                view.findViewById(R.id.message2),
                view.findViewById(R.id.message3),
                view.findViewById(R.id.message4),
                view.findViewById(R.id.message5),
        };

        scrollView.postDelayed(() -> animateMessageAppear(0), 300);
        animateScroll(2000);
    }


    private void animateMessageAppear(int index) {
        // Pending message steps are never removed from the view's queue, so this check is what
        // ends the chain once the page is finishing.
        if (isFinishing()) return;
        View msg = messages[index];
        msg.setVisibility(View.VISIBLE);
        msg.setAlpha(0);
        int h = msg.getHeight();
        // A view that has not been laid out reports height 0, so a fixed dimension is used as the
        // slide distance instead.
        if (h <= 0) h = getResources().getDimensionPixelSize(R.dimen.default_menu_offset);
        // The message starts its own height below its place, e.g. 120 px, and moves to 0 while
        // alpha goes from 0 to 1 over 300 ms.
        msg.setTranslationY(h);

        ViewCompat.animate(msg).alpha(1).translationY(0).setDuration(300).setListener(
                new ViewPropertyAnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(View view) {
                        // With five messages the chain runs indexes 0 to 4; index 4 schedules
                        // nothing.
                        if (index < messages.length - 1) {
                            scrollView.postDelayed(
                                    () -> animateMessageAppear(index + 1),
                                    1000
                            );
                        }
                    }
                }
        ).start();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Only the scroll is cancelled here; the message steps stop through isFinishing instead.
        if (animation != null) {
            animation.cancel();
            animation = null;
        }
    }


    private void animateScroll(long delay) {
        ScrollAnimation runnable = new ScrollAnimation(this, scrollView);
        animation = runnable;
        scrollView.postDelayed(runnable, delay);
    }


    @Override
    public int getTopBarLayout() {
        return 0;
    }


    /**
     * Scrolls by 1 px and reposts itself every 20 ms, about 50 px per second. It stops when
     * cancelled, 600 s after creation, when the page is gone or finishing, or when the view is
     * gone. Weak references keep queued posts from holding the page and view alive.
     */
    private static class ScrollAnimation implements Runnable, ICancellable {

        private final WeakReference<BasePage> pageRef;
        private final WeakReference<ScrollView> listRef;
        private boolean isCancelled = false;

        private final long stopTime;

        ScrollAnimation(BasePage page, ScrollView list) {
            pageRef = new WeakReference<>(page);
            listRef = new WeakReference<>(list);
            // Hard stop 600 seconds (600000 ms) after construction, checked on each step.
            stopTime = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(600);
        }


        @Override
        public void run() {
            if (isCancelled) return;
            long currentTime = System.currentTimeMillis();
            if (currentTime > stopTime) return;

            final BasePage page = pageRef.get();
            if (page == null || page.isFinishing()) return;

            final ScrollView list = listRef.get();
            if (list == null) return;

            list.scrollBy(0, 1);
            list.postDelayed(this, 20);
        }

        @Override
        public boolean isCancelled() {
            return isCancelled;
        }

        @Override
        public void cancel() {
            isCancelled = true;
        }
    }
}
