package ng.jiji.app.storage.dbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ng.jiji.app.common.entities.delivery.OrderItem;
import ng.jiji.app.common.entities.delivery.PurchaseItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeliveryDBTest {

    private static JSONObject order(long id, String status) throws Exception {
        return new JSONObject().put("id", id).put("status", status);
    }

    @Test
    public void storesOrdersInOrderAndReplacesAStoredId() throws Exception {
        DeliveryDB db = new DeliveryDB(ApplicationProvider.getApplicationContext());
        db.addOrders(Arrays.asList(new OrderItem(order(1, "new")), new OrderItem(order(2, "new"))), false);
        db.addOrders(Collections.singletonList(new OrderItem(order(1, "delivered"))), false);

        List<OrderItem> orders = db.getAllOrders(100);
        assertEquals(2, orders.size());
        assertEquals(2, orders.get(0).getId());
        assertEquals("delivered", orders.get(1).toJSON().getString("status"));
        assertEquals(1, db.getAllOrders(1).size());

        db.removeOrder(orders.get(0));
        assertEquals(1, db.getAllOrders(100).get(0).getId());
    }

    @Test
    public void removeOldEmptiesOnlyItsOwnTable() throws Exception {
        DeliveryDB db = new DeliveryDB(ApplicationProvider.getApplicationContext());
        db.addOrders(Collections.singletonList(new OrderItem(order(3, "new"))), false);
        db.addPurchases(Collections.singletonList(new PurchaseItem(order(5, "new"))), false);

        db.addOrders(null, true);
        assertTrue(db.getAllOrders(100).isEmpty());
        assertEquals(5, db.getAllPurchases(100).get(0).getId());

        db.addPurchases(Collections.singletonList(new PurchaseItem(order(6, "new"))), true);
        List<PurchaseItem> purchases = db.getAllPurchases(100);
        assertEquals(1, purchases.size());
        assertEquals(6, purchases.get(0).getId());
    }
}
