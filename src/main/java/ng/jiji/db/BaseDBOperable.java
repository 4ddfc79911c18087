package ng.jiji.db;

/**
 * Base of the repositories that keep one database helper and run their reads and writes on it,
 * one at a time.
 */
public abstract class BaseDBOperable<DB> {

    public interface ReadableOperation<DB, Data> {
        Data execute(DB db) throws Exception;
    }

    public interface WritableOperation<DB> {
        void execute(DB db) throws Exception;
    }

    private final DB db;

    protected BaseDBOperable(DB db) {
        this.db = db;
    }

    protected <Data> Data performReadOperation(ReadableOperation<DB, Data> operation) throws Exception {
        synchronized (db) {
            return operation.execute(db);
        }
    }

    protected void performWriteOperation(WritableOperation<DB> operation) throws Exception {
        synchronized (db) {
            operation.execute(db);
        }
    }
}
