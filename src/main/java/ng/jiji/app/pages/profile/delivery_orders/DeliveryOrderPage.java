package ng.jiji.app.pages.profile.delivery_orders;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Iterator;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.app.navigation.NavigationParams;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.texts.TextUtils;

import org.json.JSONObject;

/**
 * Shows one delivery order taken from the page request, with a cancel action.
 */
public class DeliveryOrderPage extends BasePage {

    private DeliveryOrder order;

    private TextView orderId;
    private TextView status;
    private TextView preview;
    private View cancelButton;

    public DeliveryOrderPage() {
        super();
        layout_2 = R.layout.fragment_delivery_order;
    }

    @Override
    protected CharSequence getTitle() {
        return "Delivery";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindSubviews(view);

        // Must run before present(), which reads order. If parsing fails, back() is called and
        // present() is skipped.
        setInitialData(request);

        if (order != null) {
            present();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cancel_delivery) {
            callbacks.progressShow(R.string.loading);
            DeliveryGateway gw = new DeliveryGateway(JijiApp.app().getApiService());
            gw.cancelDelivery(order.getId(), response -> {
                // The page may have closed while the request ran; touch no views then.
                if (isFinishing()) return;
                callbacks.progressHide();
                // When handleError returns true it has dealt with the response, so nothing else is
                // shown.
                if (handleError(response.getStatus(), response.getErrorBody())) {
                    return;
                }
                // Success needs both a successful response and an ok status in its result.
                if (response.isSuccess() && response.getResult().isStatusOk()) {
                    showInstantMessage(2000, R.string.order_cancelled);
                    // History is cleared so going back does not return to the cancelled order.
                    getRouter().openWithAnim(RequestBuilder.makeDeliveryOrders(), NavigationParams.CLEAR_HISTORY());
                } else {
                    // The server's message is preferred; the fixed string is the fallback.
                    if (response.getResult() != null && response.getResult().getMessage() != null) {
                        showInstantMessage(2000, response.getResult().getMessage());
                    } else {
                        showInstantMessage(2000, R.string.failed_to_cancel_delivery);
                    }
                }
            });
        } else {
            super.onClick(view);
        }
    }

    private void present() {
        // Cancelled orders hide the button. The statuses below keep it visible but disabled;
        // "placed", "waiting" and unknown statuses leave it enabled.
        cancelButton.setVisibility(order.isCancelled() ? View.GONE : View.VISIBLE);
        switch (order.getStatus()) {
            case "delivered":
            case "cancelled":
            case "rejected":
            case "failed":
            case "picking_up":
            case "delivering":
                cancelButton.setEnabled(false);
                break;
        }

        orderId.setText(String.valueOf(order.getId()));
        status.setText(order.getStatus());
        status.setTextColor(DeliveryOrderViewHolder.colorForOrderStatus(getApplicationContext(), order.getStatus()));

        final JSONObject json = order.asJSON();
        Iterator<String> keys = json.keys();

        // package label goes first, then pickup and recipient sections
        StringBuilder prevTxt = new StringBuilder();
        StringBuilder prevPickup = new StringBuilder();
        StringBuilder prevDelivery = new StringBuilder();
        // Lines within each section follow the order of json.keys(). Null values are skipped, and
        // keys with neither prefix are ignored.
        while (keys.hasNext()) {
            String key = keys.next();
            String value = JSON.optString(json, key);
            if (value != null) {
                if (key.startsWith("pickup_")) {
                    if (prevPickup.length() > 0) {
                        prevPickup.append("<br>");
                    }
                    prevPickup.append(value);
                } else if (key.startsWith("delivery_")) {
                    // Package label keys also start with "delivery_", so this test must come
                    // before the recipient branch.
                    if (key.startsWith("delivery_package_label")) {
                        if (prevTxt.length() > 0) prevTxt.append("<br>");
                        prevTxt.append(value);
                    } else {
                        if (prevDelivery.length() > 0) {
                            prevDelivery.append("<br>");
                        }
                        prevDelivery.append(value);
                    }
                }
            }
        }

        if (prevPickup.length() > 0) {
            // For example, pickup values "A" and "B" add "<br><br><b>Pickup:</b><br>A<br>B". An
            // empty section adds no heading.
            prevTxt.append("<br><br><b>Pickup:</b><br>").append(prevPickup);
        }
        if (prevDelivery.length() > 0) {
            prevTxt.append("<br><br><b>Recipient:</b><br>").append(prevDelivery);
        }
        // Rendered as HTML, so the <br> and <b> tags become line breaks and bold text.
        preview.setText(TextUtils.html(prevTxt.toString()));
    }

    private void setInitialData(PageRequest request) {
        try {
            // The first data item must be the order's JSONObject.
            order = new DeliveryOrder(((JSONObject) request.getData().get(0)));
        } catch (Exception e) {
            e.printStackTrace();
            back();
        }
    }

    private void bindSubviews(View view) {
        orderId = view.findViewById(R.id.order_id);
        status = view.findViewById(R.id.status);
        preview = view.findViewById(R.id.preview);
        cancelButton = view.findViewById(R.id.cancel_delivery);
        cancelButton.setOnClickListener(this);
    }
}
