package ng.jiji.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

/**
 * A service that runs its jobs on its own executor and keeps the messengers of the bound
 * activities. An activity registers with message 1 (replyTo, arg1 = its id) and leaves with
 * message 2 (arg1 = its id).
 */
public abstract class BaseService extends Service {

    static final int MSG_REGISTER = 1;
    static final int MSG_UNREGISTER = 2;

    protected ExecutorService executorService;

    /** Bound activities' messengers by activity id. */
    protected final Map<Integer, Messenger> senders = new ConcurrentHashMap<>();

    private final Messenger receiver = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REGISTER:
                    if (msg.replyTo != null) {
                        senders.put(msg.arg1, msg.replyTo);
                    }
                    break;
                case MSG_UNREGISTER:
                    senders.remove(msg.arg1);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    });

    protected abstract ExecutorService createExecutorService();

    @Override
    public void onCreate() {
        super.onCreate();
        executorService = createExecutorService();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return receiver.getBinder();
    }

    @Override
    public void onDestroy() {
        senders.clear();
        if (executorService != null) {
            executorService.shutdown();
        }
        super.onDestroy();
    }
}
