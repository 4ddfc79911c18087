package ng.jiji.app.storage.dbs;

/**
 * A read from a database, run by its operable while the database is open.
 */
public interface ReadableOperation<DB, Data> {
    Data execute(DB db) throws Exception;
}
