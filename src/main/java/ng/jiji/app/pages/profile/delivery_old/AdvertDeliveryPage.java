package ng.jiji.app.pages.profile.delivery_old;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

/**
 * Orders delivery of an advert: shows the advert and the delivery fee the server quoted, and posts
 * the buyer's address and phone. The request's id is the advert's id.
 */
public class AdvertDeliveryPage extends BasePage {

    private static final String PARAMS = "params";
    private static final String ADVERT = "advert";

    private EditText addressView;
    private EditText phoneView;

    /**
     * @param params the delivery info the router loaded (can_delivery, fee_text, advert)
     * @param advert the advert as the list showed it, used while params lack it
     */
    public static AdvertDeliveryPage newInstance(JSONObject params, JSONObject advert) {
        Bundle bundle = new Bundle();
        if (params != null) {
            bundle.putString(PARAMS, params.toString());
        }
        if (advert != null) {
            bundle.putString(ADVERT, advert.toString());
        }
        AdvertDeliveryPage page = new AdvertDeliveryPage();
        page.setArguments(bundle);
        return page;
    }

    public AdvertDeliveryPage() {
        layout = R.layout.fragment_advert_delivery;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.delivery);
    }

    private JSONObject argument(String key) {
        try {
            String json = getArguments() == null ? null : getArguments().getString(key);
            return json == null ? null : new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        JSONObject params = argument(PARAMS);
        JSONObject advert = params == null ? null : params.optJSONObject("advert");
        if (advert == null) {
            advert = argument(ADVERT);
        }
        ((TextView) view.findViewById(R.id.title)).setText(advert == null ? "" : JSON.optString(advert, "title", ""));
        TextView feeView = view.findViewById(R.id.delivery_fee);
        addressView = view.findViewById(R.id.address);
        phoneView = view.findViewById(R.id.phone);
        View orderButton = view.findViewById(R.id.order_delivery);
        orderButton.setOnClickListener(this);

        // Without the seller's delivery there is nothing to order.
        boolean canDelivery = params != null && params.optBoolean("can_delivery");
        feeView.setText(canDelivery ? JSON.optString(params, "fee_text", "") : getString(R.string.delivery_not_available));
        addressView.setVisibility(canDelivery ? View.VISIBLE : View.GONE);
        phoneView.setVisibility(canDelivery ? View.VISIBLE : View.GONE);
        orderButton.setVisibility(canDelivery ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.order_delivery) {
            orderDelivery();
        } else {
            super.onClick(v);
        }
    }

    private void orderDelivery() {
        JSONObject data = new JSONObject();
        try {
            data.put("address", addressView.getText().toString().trim());
            data.put("phone", phoneView.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        JijiApp.app().getApi().orderAdvertDelivery(request.getId(), data, (result, status) -> {
            // a refusal with the backend's message shows that message
            if (!isFinishing() && status == Status.S_ERROR && JSON.optString(result, "message", null) != null) {
                showInstantMessage(2000, JSON.optString(result, "message"));
                return;
            }
            if (isFinishing() || handleError(status, result)) {
                return;
            }
            showInstantMessage(2000, R.string.your_delivery_order_has_been_created);
            open(RequestBuilder.makeDeliveryHome(true));
        });
    }
}
