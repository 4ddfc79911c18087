package ng.jiji.app.storage.dbs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.app.common.entities.delivery.OrderItem;
import ng.jiji.app.common.entities.delivery.PurchaseItem;

import org.json.JSONObject;

/**
 * The cached delivery orders (as a seller) and purchases (as a buyer), each as its JSON by id, in
 * the order they were stored.
 */
public class DeliveryDB extends SQLiteOpenHelper {

    private static final String ORDERS = "orders";
    private static final String PURCHASES = "purchases";

    public DeliveryDB(Context context) {
        super(context, "delivery.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : new String[]{ORDERS, PURCHASES}) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " ("
                    + "seq INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "item_id INTEGER NOT NULL UNIQUE, "
                    + "json TEXT NOT NULL)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private interface Json<T> {
        JSONObject of(T item) throws Exception;
    }

    private interface Id<T> {
        long of(T item);
    }

    private interface Parser<T> {
        T parse(JSONObject json) throws Exception;
    }

    /**
     * @param items may be null: with removeOld it just empties the table
     */
    private synchronized <T> void add(String table, List<T> items, boolean removeOld, Id<T> id, Json<T> json) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            if (removeOld) {
                db.delete(table, null, null);
            }
            if (items != null) {
                for (T item : items) {
                    String key = String.valueOf(id.of(item));
                    db.delete(table, "item_id=?", new String[]{key});
                    ContentValues values = new ContentValues();
                    values.put("item_id", id.of(item));
                    values.put("json", json.of(item).toString());
                    db.insertOrThrow(table, null, values);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    private synchronized void remove(String table, long itemId) {
        getWritableDatabase().delete(table, "item_id=?", new String[]{String.valueOf(itemId)});
    }

    private synchronized <T> List<T> getAll(String table, int limit, Parser<T> parser) {
        List<T> items = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(
                "SELECT json FROM " + table + " ORDER BY seq LIMIT ?", new String[]{String.valueOf(limit)})) {
            while (c.moveToNext()) {
                try {
                    items.add(parser.parse(new JSONObject(c.getString(0))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return items;
    }

    public void addOrders(List<OrderItem> items, boolean removeOld) {
        add(ORDERS, items, removeOld, OrderItem::getId, OrderItem::toJSON);
    }

    public void removeOrder(OrderItem item) {
        remove(ORDERS, item.getId());
    }

    public List<OrderItem> getAllOrders(int limit) {
        return getAll(ORDERS, limit, OrderItem::new);
    }

    public void addPurchases(List<PurchaseItem> items, boolean removeOld) {
        add(PURCHASES, items, removeOld, PurchaseItem::getId, PurchaseItem::toJSON);
    }

    public void removePurchase(PurchaseItem item) {
        remove(PURCHASES, item.getId());
    }

    public List<PurchaseItem> getAllPurchases(int limit) {
        return getAll(PURCHASES, limit, PurchaseItem::new);
    }
}
