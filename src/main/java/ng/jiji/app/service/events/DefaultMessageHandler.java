package ng.jiji.app.service.events;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Hands the service's messages to a listener on the main thread. The listener is held weakly, so
 * a pending message does not keep a finished activity alive.
 */
public class DefaultMessageHandler extends Handler {

    private final WeakReference<IMessageListener> listenerRef;

    public DefaultMessageHandler(IMessageListener listener) {
        super(Looper.getMainLooper());
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        IMessageListener listener = listenerRef.get();
        if (listener != null) {
            listener.handleMessage(msg);
        }
    }
}
