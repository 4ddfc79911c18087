/*
 * Shows one delivery order, built from the first item of the page request's data, and lets the
 * user cancel it. onViewCreated binds the views, then setInitialData builds the order, and present
 * fills the views only if that worked. A cancel tap sends the order id through DeliveryGateway. On
 * success the order list replaces the history; otherwise a server message or a fallback message is
 * shown.
 */
package ng.jiji.app.pages.profile_new.delivery_orders;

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

public class DeliveryOrderPage extends BasePage {

	/**
	 * Null until setInitialData succeeds, and stays null when the request data cannot be read as
	 * an order.
	 */
	private DeliveryOrder order;

	private TextView orderId;
	private TextView status;
	private TextView preview;
	private View cancelButton;

	public DeliveryOrderPage() {
		layout = R.layout.fragment_delivery_order;
	}

	@Override
	protected CharSequence getTitle() {
		return "Delivery";
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Views must be bound before present runs, because present writes to each of them.
		bindSubviews(view);
		setInitialData(request);
		// the page is already leaving when the order could not be read
		if (order != null) {
			present();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cancel_delivery) {
			callbacks.progressShow(R.string.loading);
			new DeliveryGateway(JijiApp.app().getApiService()).cancelDelivery(order.getId(), response->{
				// Checked first so nothing touches the page if it began leaving while the request
				// was in flight; an error that handleError reports as handled also ends the
				// callback.
				if (isFinishing()) return;
				callbacks.progressHide();
				if (handleError(response.getStatus(), response.getErrorBody())) return;
				// Success needs both a successful response and an ok status in its result; the
				// order list then opens with history cleared, so going back does not return to
				// this order.
				if (response.isSuccess() && response.getResult().isStatusOk()) {
					showInstantMessage(2000, R.string.order_cancelled);
					getRouter().openWithAnim(RequestBuilder.makeDeliveryOrders(), NavigationParams.CLEAR_HISTORY());
				} else if (response.getResult()!=null && response.getResult().getMessage()!=null) {
					showInstantMessage(2000, response.getResult().getMessage());
				} else {
					showInstantMessage(2000, R.string.failed_to_cancel_delivery);
				}
			});
		} else {
			super.onClick(v);
		}
	}

	private void present() {
		// The button is hidden for cancelled orders and, below, disabled for the listed statuses;
		// for example a "picking_up" order not reported as cancelled keeps a visible but disabled
		// button.
		cancelButton.setVisibility(order.isCancelled() ? View.GONE : View.VISIBLE);
		switch (order.getStatus()) {
			case "cancelled":
			case "rejected":
			case "picking_up":
			case "delivering":
			case "delivered":
			case "failed":
				cancelButton.setEnabled(false);
				break;
		}

		orderId.setText(String.valueOf(order.getId()));
		status.setText(order.getStatus());
		status.setTextColor(DeliveryOrderViewHolder.colorForOrderStatus(getApplicationContext(), order.getStatus()));
		JSONObject json = order.asJSON();
		Iterator<String> keys = json.keys();
		StringBuilder packageInfo = new StringBuilder();
		StringBuilder pickupInfo = new StringBuilder();
		StringBuilder recipientInfo = new StringBuilder();
		// Keys starting with pickup_ feed the pickup group, delivery_package_label keys the
		// package group and other delivery_ keys the recipient group; any other key is ignored,
		// and values within a group are joined by <br>.
		while (keys.hasNext()) {
			String key = keys.next();
			String val = JSON.optString(json, key);
			if (val == null) continue;
			if (key.startsWith("pickup_")) {
				if (pickupInfo.length() > 0) pickupInfo.append("<br>");
				pickupInfo.append(val);
			} else if (key.startsWith("delivery_")) {
				if (key.startsWith("delivery_package_label")) {
					if (packageInfo.length() > 0) packageInfo.append("<br>");
					packageInfo.append(val);
				} else {
					if (recipientInfo.length() > 0) recipientInfo.append("<br>");
					recipientInfo.append(val);
				}
			}
		}
		// Example: delivery_package_label "Shoes", pickup_address "A" and delivery_name "B" give
		// "Shoes<br><br><b>Pickup:</b><br>A<br><br><b>Recipient:</b><br>B"; an empty group adds no
		// heading.
		if (pickupInfo.length() > 0) {
			packageInfo.append("<br><br><b>Pickup:</b><br>");
			packageInfo.append(pickupInfo);
		}
		if (recipientInfo.length() > 0) {
			packageInfo.append("<br><br><b>Recipient:</b><br>");
			packageInfo.append(recipientInfo);
		}
		preview.setText(TextUtils.html(packageInfo.toString()));
	}

	private void setInitialData(PageRequest request) {
		// Any failure, such as missing data or a first item that is not a JSONObject, is caught
		// and sends the page back.
		try {
			order = new DeliveryOrder((JSONObject) request.getData().get(0));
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
