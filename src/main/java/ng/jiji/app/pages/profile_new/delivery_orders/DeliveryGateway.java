package ng.jiji.app.pages.profile_new.delivery_orders;

import ng.jiji.app.api.URL;
import ng.jiji.bl_entities.response.BaseApiResponse;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.builder.HttpObjectRequest;
import ng.jiji.networking.builder.IApiHttpService;

import org.json.JSONObject;

/**
 * The seller delivery endpoints: the order form, fee estimate, new order, orders list and cancel.
 */
public class DeliveryGateway {

	private final IApiHttpService apiService;

	public DeliveryGateway(IApiHttpService apiService) {
		this.apiService = apiService;
	}

	public void getDeliveryOrderFields(INetworkRequestCallback<DeliveryOrderFieldsResponse> callback) {
		HttpObjectRequest.withResponseObject(new DeliveryOrderFieldsResponse())
			.url(URL.apiV1("/seller-delivery/order-fields"))
			.get()
			.start(apiService, callback);
	}

	public void estimateDeliveryFees(JSONObject params, INetworkRequestCallback<DeliveryEstimateFeesResponse> callback) {
		HttpObjectRequest.withResponseObject(new DeliveryEstimateFeesResponse())
			.url(URL.DELIVERY_ESTIMATE_FEES())
			.post(params)
			.start(apiService, callback);
	}

	public void createDeliveryOrder(JSONObject params, INetworkRequestCallback<DeliveryCreateOrderResponse> callback) {
		HttpObjectRequest.withResponseObject(new DeliveryCreateOrderResponse())
			.url(URL.DELIVERY_CREATE_ORDER())
			.post(params)
			.start(apiService, callback);
	}

	public void getOrders(int page, INetworkRequestCallback<DeliveryOrdersResponse> callback) {
		HttpObjectRequest.withCustomParser(new DeliveryOrdersResponse.Parser())
			.url(URL.DELIVERY_ORDERS(page))
			.get()
			.start(apiService, callback);
	}

	public void cancelDelivery(long orderId, INetworkRequestCallback<BaseApiResponse> callback) {
		HttpObjectRequest.withResponseObject(new BaseApiResponse())
			.url(URL.CANCEL_DELIVERY(orderId))
			.post()
			.start(apiService, callback);
	}
}
