package ng.jiji.app.pages.profile_new.delivery_orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeliveryOrdersResponseTest {

    @Test
    public void parsesOrdersAndSkipsNonObjects() throws Exception {
        String body = "{\"orders\":[{\"id\":7,\"status\":\"cancelled\",\"delivery_package_label\":\"Box\",\"delivery_fee\":1500},5]}";
        DeliveryOrdersResponse response = new DeliveryOrdersResponse.Parser().parse(body, Collections.emptyList());
        List<DeliveryOrder> orders = response.getOrders();
        assertEquals(1, orders.size());
        DeliveryOrder order = orders.get(0);
        assertEquals(7, order.getId());
        assertTrue(order.isCancelled());
        assertEquals("Box", order.getPackageLabel());
        assertEquals(1500, order.getDeliveryFee());
        // the saved page data reads back into the same orders
        List<JSONObject> saved = new DeliveryOrdersResponse.Parser().toJSON(orders);
        assertEquals(7, new DeliveryOrdersResponse.Parser().parseOrders(saved).get(0).getId());
    }

    @Test
    public void missingOrdersGiveNull() throws Exception {
        assertNull(new DeliveryOrdersResponse.Parser().parse("{}", Collections.emptyList()).getOrders());
    }

    @Test
    public void createOrderErrorReadsFieldMessages() throws Exception {
        DeliveryCreateOrderResponse response = new DeliveryCreateOrderResponse();
        response.load(new JSONObject("{\"status\":\"error\",\"message\":\"Enter the address\",\"result\":{\"address\":[\"Enter the address\"]}}"));
        assertFalse(response.isStatusOk());
        assertTrue(response.hasValidationErrors());
        assertEquals("Enter the address", response.getValidationErrors().get("address"));
        assertEquals("Enter the address", response.getErrorMessage());
    }
}
