package ng.jiji.app.storage.dbs;

/**
 * A change to a database, run by its operable while the database is open.
 */
public interface WritableOperation<DB> {
    void execute(DB db) throws Exception;
}
