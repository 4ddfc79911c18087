package ng.jiji.app.storage.managers;

/**
 * Keeps one local dictionary DB (categories, regions, ...) up to date with the server.
 */
public interface IDBUpdateManager {

    boolean isDataValid();

    boolean isDataExpired();

    Runnable createUpdateDataTask();

    void updateData();

}
