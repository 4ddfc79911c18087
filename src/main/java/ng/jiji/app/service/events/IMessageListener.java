package ng.jiji.app.service.events;

import android.os.Message;

/**
 * Receives the messages that the service posts back to a bound activity.
 */
public interface IMessageListener {

    void handleMessage(Message msg);
}
