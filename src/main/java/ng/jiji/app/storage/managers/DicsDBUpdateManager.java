/*
 * Provides the shared flow for refreshing dictionary tables in DicsDB. Subclasses decide when data
 * is invalid or expired and supply a task, and updateData() queues that task. A single static
 * single-thread executor, shared by every subclass, runs queued tasks one at a time in submission
 * order. Each task checks validity and expiry, downloads, writes and reports success, or falls
 * back through onFail.
 */
package ng.jiji.app.storage.managers;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import ng.jiji.app.storage.dbs.DicsDB;
import ng.jiji.db.BaseDBOperable;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.networking.parsers.IObjectParser;

/**
 * Base update manager for the dictionaries DB (categories and regions).
 */
abstract public class DicsDBUpdateManager<Item>
        extends BaseDBOperable<DicsDB>
        implements IDBUpdateManager
{

    private static final Executor DB_UPDATES_SERIAL_EXECUTOR =
            Executors.newSingleThreadExecutor();

    protected Context appContext;

    DicsDBUpdateManager(Context appContext) {
        super(new DicsDB(appContext));
        this.appContext = appContext;
    }

    @Override
    public void updateData()
    {
        Runnable task = createUpdateDataTask();
        if (task != null) {
            DB_UPDATES_SERIAL_EXECUTOR.execute(task);
        }
    }

    @Override
    public abstract boolean isDataValid();
    @Override
    public abstract boolean isDataExpired();
    @Override
    public abstract Runnable createUpdateDataTask();


    protected abstract class BaseUpdateDBTask
            implements Runnable, IObjectParser<Item>
    {

        @Override
        public void run() {
            // Validity is computed once, before the download, and the same value is passed to
            // onFail. When data is neither expired nor invalid, the task does nothing.
            boolean invalidData = !isDataValid();
            if (isDataExpired() || invalidData) {
                try {
                    NetworkResponse<Item> response = download();
                    // The result is read before the success check. An unsuccessful response, or an
                    // exception from download, updateDB or onSuccess, falls through to onFail.
                    Item items = response.getResult();
                    if (response.isSuccess()) {
                        // updateDB runs before onSuccess, so subclasses record their refresh time
                        // only after the write has succeeded.
                        updateDB(items);
                        onSuccess(items);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                onFail(invalidData);
            }
        }

        protected abstract NetworkResponse<Item> download();
        protected abstract void updateDB(Item items) throws Exception;
        protected abstract void onSuccess(Item items);
        protected abstract void onFail(boolean dataIsInvalid);
    }
}
