package ng.jiji.fluentsnackbar;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Shows short messages (snackbars, with an optional action) at the bottom of a view, one at a
 * time: a message asked for while another is up waits in a queue.
 */
public class InstantMessageManager {

    /**
     * Asked right before a queued message shows; false drops it.
     */
    public interface IShowCondition {
        boolean canShow(View view);
    }

    public class Message {
        private final CharSequence text;
        private int duration = 2000;
        private CharSequence actionText;
        private View.OnClickListener action;
        private IShowCondition condition;

        Message(CharSequence text) {
            this.text = text;
        }

        /**
         * In milliseconds; Integer.MAX_VALUE keeps the message until it is dismissed.
         */
        public Message duration(int duration) {
            this.duration = duration;
            return this;
        }

        public Message actionText(int actionTextRes) {
            this.actionText = actionTextRes == 0 ? null : view.getContext().getString(actionTextRes);
            return this;
        }

        public Message actionText(CharSequence actionText) {
            this.actionText = actionText;
            return this;
        }

        public Message action(View.OnClickListener action) {
            this.action = action;
            return this;
        }

        public void show() {
            show(null);
        }

        public void show(IShowCondition condition) {
            this.condition = condition;
            enqueue(this);
        }

        public CharSequence getText() {
            return text;
        }
    }

    private final View view;
    private final Deque<Message> queue = new ArrayDeque<>();
    private Snackbar current;

    public InstantMessageManager(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    /**
     * Shows a message at once, outside any queue, lifted by bottomMargin (px) above a bottom bar.
     */
    public static Snackbar showMessage(View view, CharSequence text, int bottomMargin) {
        return showMessageWithAction(view, text, null, bottomMargin, null);
    }

    /**
     * Like showMessage; a message with an action stays until it is tapped or dismissed.
     */
    public static Snackbar showMessageWithAction(View view, CharSequence text, CharSequence actionText,
                                                 int bottomMargin, View.OnClickListener action) {
        Snackbar snackbar = Snackbar.make(view, text == null ? "" : text,
                action == null ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_INDEFINITE);
        if (action != null) {
            snackbar.setAction(actionText, action);
        }
        if (bottomMargin > 0 && snackbar.getView().getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) snackbar.getView().getLayoutParams();
            params.bottomMargin += bottomMargin;
            snackbar.getView().setLayoutParams(params);
        }
        snackbar.show();
        return snackbar;
    }

    public Message newMessage(CharSequence text) {
        return new Message(text);
    }

    public void showInstantMessage(int duration, CharSequence message, Object... args) {
        CharSequence text = message != null && args != null && args.length > 0
                ? String.format(message.toString(), args) : message;
        newMessage(text).duration(duration).show();
    }

    public void showInstantMessage(int duration, int messageRes, Object... args) {
        newMessage(view.getContext().getString(messageRes, args)).duration(duration).show();
    }

    /**
     * Drops the waiting messages and hides the one shown.
     */
    public void clearMessageQueue() {
        queue.clear();
        if (current != null) {
            current.dismiss();
        }
    }

    /**
     * The message on screen, or null.
     */
    public Snackbar getCurrentSnackbar() {
        return current;
    }

    public int getQueuedCount() {
        return queue.size();
    }

    private void enqueue(Message message) {
        queue.add(message);
        if (current == null) {
            showNext();
        }
    }

    private void showNext() {
        Message message;
        do {
            message = queue.poll();
            if (message == null) {
                current = null;
                return;
            }
        } while (message.condition != null && !message.condition.canShow(view));

        Snackbar snackbar = Snackbar.make(view, message.text == null ? "" : message.text,
                message.duration == Integer.MAX_VALUE ? Snackbar.LENGTH_INDEFINITE : message.duration);
        if (message.actionText != null || message.action != null) {
            snackbar.setAction(message.actionText, message.action);
        }
        snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
            @Override
            public void onDismissed(Snackbar bar, int event) {
                if (current == bar) {
                    current = null;
                    showNext();
                }
            }
        });
        current = snackbar;
        snackbar.show();
    }
}
