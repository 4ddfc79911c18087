package ng.jiji.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ng.jiji.utils.texts.Strings;

/**
 * SQLiteOpenHelper base that opens the database for each operation and closes it afterwards;
 * subclasses pass table logic in as lambdas.
 */
public abstract class BaseDB extends SQLiteOpenHelper {

	/**
	 * Interface implemented by inner classes to be able to read/modify database
	 * 
	 * @param <Data>
	 *            entity type (boolean if it is a modifying operation)
	 */
	protected interface Readable<Data> {
		Data execute(SQLiteDatabase db) throws Exception;
	}

	/**
	 * Interface implemented by inner classes to be able to read/modify database
	 * 
	 */
	protected interface Writable {
		void execute(SQLiteDatabase db) throws Exception;
	}

	/**
	 * Interface implemented by inner classes to be able to read full object
	 * from cursor
	 * 
	 * @param <ObjectT>
	 *            entity type
	 */
	public interface ObjectReader<ObjectT> {
		ObjectT readObject(Cursor c) throws Exception;
	}

	/**
	 * Interface implemented by inner classes to be able to write full object
	 * into values
	 * 
	 * @param <ObjectT>
	 *            entity type
	 */
	public interface ObjectWriter<ObjectT> {
		ContentValues writeObject(ObjectT object) throws Exception;
	}

	/**
	 * Interface implemented by inner classes to get an expression (predicate)
	 * for specific object. Will be used to remove specific objects from db
	 * 
	 * @param <ObjectT>
	 *            entity type
	 */
	public interface ObjectPredicate<ObjectT> {
		String getPredicateForObject(ObjectT object);
	}

	private final String path;

	/**
	 * create a Database Helper object
	 * 
	 * @param context
	 *            The context to use.
	 * @param name
	 *            The name of the database to open.
	 * @param factory
	 *            A factory to use when creating cursor objects, or null for the
	 *            default.
	 * @param version
	 *            the database version
	 */
	public BaseDB(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		// If the database path cannot be resolved, the failure is swallowed and path stays null.
		// It is only used by the fallback opens below.
		String path = null;
		try {
			path = context.getDatabasePath(name).getAbsolutePath();
		} catch (Exception ignored) {
		}
		this.path = path;
	}

	/**
	 * Open the database for reading
	 * 
	 * @return the database access object
	 */
	@Override
	public final SQLiteDatabase getReadableDatabase() {
		// Stays null when every attempt fails; performReadOperation rejects a null result with
		// requireNonNull.
		SQLiteDatabase db = null;
		try {
			db = super.getReadableDatabase();
		} catch (SQLiteDatabaseLockedException ex2) {
			// the database is locked by other database helper instance
			try {
				// Fallback when the database is locked: opens the file directly by path, as a
				// database object this helper does not track.
				db = SQLiteDatabase.openOrCreateDatabase(path, null);
			} catch (Exception ex3) {
				try {
					// Last retry after a random pause of 300 to 599 ms, so competing instances are
					// less likely to retry at the same moment.
					Thread.sleep((int) (300 + Math.random() * 300));
					db = super.getReadableDatabase();
				} catch (Exception ignored) {
				}
			}
		} catch (Exception ignored) {
		}
		return db;
	}

	/**
	 * Open the database for writing
	 * 
	 * @return the database access object
	 */
	@Override
	public final SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db;
		try {
			// Any failure falls back to a direct open by path. Unlike the read path, an exception
			// from that fallback propagates to the caller.
			db = super.getWritableDatabase();
		} catch (Exception ex) {
			// Threads using this helper take their fallback opens one at a time.
			synchronized (this) {
				db = SQLiteDatabase.openOrCreateDatabase(path, null);
			}
		}
		return db;
	}

	/**
	 * Performs a read operation and closes the database afterwards. <br/>
	 * 
	 * @param operation
	 *            A reading operation (functional interface instance)
	 * @return return value of given operation
	 */
	protected final <Data> Data performReadOperation(
			Readable<Data> operation) throws Exception {
		final SQLiteDatabase db = getReadableDatabase();
		// A null database fails here with NullPointerException, before the operation runs.
		Objects.requireNonNull(db);
		try {
			return operation.execute(db);

		} finally {
			// Closed after every operation, including on exception, so each call opens the
			// database again.
			db.close();
		}
	}

	/**
	 * Performs a write operation inside a transaction and closes the database
	 * afterwards. <br/>
	 * 
	 * @param operation
	 *            A writing operation (functional interface instance)
	 */
	protected final void performWriteOperation(Writable operation)
			throws Exception {
		final SQLiteDatabase db = getWritableDatabase();
		Objects.requireNonNull(db);
		try {
			// Changes are committed only if execute returns normally. An exception skips
			// setTransactionSuccessful, so endTransaction rolls back.
			db.beginTransaction();
			operation.execute(db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * Create a new table in database
	 * 
	 * @param db
	 *            database access object
	 * @param tableName
	 *            name of table
	 * @param columns
	 *            collection of column-specifiers
	 * @throws SQLException
	 *             If failed to create table
	 * @throws IllegalArgumentException
	 *             If db database is null (not obtained)
	 */
	protected void createTable(SQLiteDatabase db, String tableName, List<String> columns)
			throws SQLException, IllegalArgumentException {
		if (db == null) {
			throw new IllegalArgumentException();
		}
		String sqlCommand = "CREATE TABLE IF NOT EXISTS %s (%s)";
		// Name and specifiers are inserted verbatim: table ads with columns "id INTEGER" and
		// "title TEXT" gives CREATE TABLE IF NOT EXISTS ads (id INTEGER, title TEXT).
		sqlCommand = String.format(sqlCommand, tableName, Strings.join(", ", columns));
		db.execSQL(sqlCommand);
	}

	/**
	 * Writes given objects into database table
	 * 
	 * @param tableName
	 *            name of table
	 * @param objects
	 *            collection of objects to insert into table
	 * @param writer
	 *            a piece of logic, knowing how objects should be written.
	 *            (functional interface instance)
	 */
	protected <ObjectT> void insertObjects(String tableName,
			List<ObjectT> objects, ObjectWriter<ObjectT> writer)
			throws Exception {
		// An empty list returns without opening the database or starting a transaction.
		if (objects.isEmpty()) {
			return;
		}
		performWriteOperation(db -> {
			for (final ObjectT obj : objects) {
				final ContentValues values = writer
						.writeObject(obj);
				// insertOrThrow makes one failed row abort the whole batch; the exception rolls
				// back every insert made so far.
				db.insertOrThrow(tableName, null, values);
			}
		});
	}

	/**
	 * Returns list of objects by specified query and get function
	 * 
	 * @param tableName
	 *            name of table
	 * @param query
	 *            full SQL query (rawQuery)
	 * @param reader
	 *            a piece of logic, knowing how to read data from database cursor
	 * @return List of objects returned by given query
	 */
	protected <ObjectT> List<ObjectT> getObjects(String tableName, final String query,
			ObjectReader<ObjectT> reader) throws Exception {
		return performReadOperation(db -> {
            // The query runs exactly as given, with no bound arguments.
            final Cursor c = db.rawQuery(query, null);
            // The list is presized to the cursor's row count.
            List<ObjectT> favorites = new ArrayList<>(c.getCount());
            if (c.moveToFirst()) {
                do {
                    ObjectT favorite = reader.readObject(c);
                    favorites.add(favorite);
                } while (c.moveToNext());
            }
            c.close();
            return favorites;
        });
	}

	/**
	 * Removes given objects from database
	 *
	 * @param tableName
	 *            name of table
	 * @param objects
	 *            A collection of objects to remove from table
	 * @param predicate
	 *            a piece of logic, knowing how to generate expression,
	 *            representing each object
	 */
	protected <ObjectT> void removeObjects(String tableName, List<ObjectT> objects,
			ObjectPredicate<ObjectT> predicate) throws Exception {
		if (objects.isEmpty()) {
			return;
		}
		performWriteOperation(db -> {
            for (ObjectT object : objects) {
                // Each predicate is used as a raw WHERE clause with no bound arguments. A null
                // predicate deletes every row in the table.
                db.delete(tableName, predicate.getPredicateForObject(object), null);
            }
        });
	}

	/**
	 * Removes all objects from table
	 */
	protected void removeAllObjects(String tableName)
			throws Exception {
		// A null where clause deletes every row; the table itself is kept.
		performWriteOperation(table -> table.delete(tableName, null, null));

	}
}
