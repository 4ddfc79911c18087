/*
 * Wraps a chats database in guarded reads and writes that log any exception as a non-fatal event,
 * returning false for failed writes and null for failed reads.
 */
package ng.jiji.app.storage.dbs;

import android.content.Context;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.db.BaseDBOperable;

public class ChatsDBOperable extends BaseDBOperable<ChatsDB> {

    public ChatsDBOperable(Context context) {
        super(new ChatsDB(context));
    }

    public boolean write(WritableOperation<ChatsDB> operation) {
        try {
            performWriteOperation(operation);
            return true;
        } catch (Exception ex) {
            JijiApp.app().getEventsManager().log(new Event.NonFatal(ex));
        }
        return false;
    }

    public <Data> Data read(ReadableOperation<ChatsDB, Data> operation) {
        try {
            return performReadOperation(operation);
        } catch (Exception ex) {
            JijiApp.app().getEventsManager().log(new Event.NonFatal(ex));
        }
        // Callers cannot tell a failed read from an operation that itself returned null.
        return null;
    }
}
