package ng.jiji.app.pages.profile_new.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import ng.jiji.app.AppStart;
import ng.jiji.app.JijiActivity;
import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.app.pages.profile_new.ProfileArea;
import ng.jiji.app.pages.profile_new.delivery_orders.DeliveryOrdersPage;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.fields.fields.BaseSingleSelectionField;
import ng.jiji.fields.fields.InputStringField;

/** A seller's delivery order, group by group through the create-order page, up to the orders list. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryCreateOrderTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.backend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aDeliveryOrderCreatedAppearsInTheOrdersList() {
        JijiActivity activity = ProfileArea.signedIn("ada@example.com", "secret1");
        BasePage page = ProfileArea.open(activity, RequestBuilder.makeDelivery());
        for (int group = 0; group < 3; group++) {
            View next = page.getView().findViewById(R.id.fields_panel).findViewById(R.id.button);
            for (BaseFormField<?> field : ((FieldGroup) next.getTag()).getFields()) {
                if (field instanceof InputStringField) {
                    ((InputStringField<?>) field).setValue(field.getName().endsWith("phone") ? "08031112222" : "Bola Ade, 5 Allen Avenue");
                } else {
                    // the package field and its picker are titled by the form's field
                    assertEquals("Package*", ((TextView) next.getRootView().findViewById(R.id.fields_panel).findViewById(R.id.text)).getHint().toString());
                    BaseSingleSelectionField select = (BaseSingleSelectionField) field;
                    select.setValue(select.getPossibleValues().get(1));
                }
            }
            next.performClick();
            AppStart.idle(800);
        }
        String estimate = ProfileArea.texts(page.getView());
        assertTrue(estimate, estimate.contains("3000"));

        page.getView().findViewById(R.id.create_order).performClick();
        AppStart.idle(1500);
        BasePage orders = AppStart.currentPage(activity);
        assertEquals(DeliveryOrdersPage.class, orders.getClass());
        String shown = ProfileArea.texts(orders.getView());
        assertEquals(shown, 1, shown.split("Medium \\(up to 20 kg\\)\n₦ 3000\nplaced", -1).length - 1);
    }
}
