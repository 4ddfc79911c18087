/*
 * A caching layer over IAttributesGateway for category filters and attribute values, which stores
 * results through the inherited AttributesStorage under string keys. Each request first tries a
 * cache entry younger than its period, then asks the gateway and saves a good response. If the
 * gateway fails, it falls back to a cached copy of any age, and only when none exists does the
 * caller see an error. Results go to callbacks, right away on a fresh hit or later from the
 * gateway's callback.
 */
package ng.jiji.app.storage.attributes;

import android.content.Context;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import ng.jiji.bl_entities.fields.IFieldValue;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.interfaces.BaseResponse;
import ng.jiji.utils.interfaces.IBaseRequestCallback;
import ng.jiji.utils.interfaces.Status;

import org.json.JSONObject;

public class AttributesModel extends AttributesStorage implements IAttributesModel {

	/**
	 * The fallback paths pass this period of 0 to accept a cached copy of any age.
	 */
	private static final long NEVER_EXPIRES = 0;
	/**
	 * Values are reused for 1 day (86,400,000 ms) and filters for 3 hours (10,800,000 ms) before a
	 * network call is made.
	 */
	private static final long VALUES_CACHE_EXPIRATION_PERIOD = TimeUnit.DAYS.toMillis(1);
	private static final long FILTERS_CACHE_EXPIRATION_PERIOD = TimeUnit.HOURS.toMillis(3);

	private final IAttributesGateway gateway;

	public AttributesModel(Context context, IAttributesGateway gateway) {
		super(context);
		this.gateway = gateway;
	}

	@Override
	public void getAttributeValues(int attributeId, INetworkRequestCallback<List<? extends IFieldValue>> callback) {
		// This overload sends field id 0 with includeCurrent false, so the field id is used in
		// neither the URL nor the cache key.
		getAttributeValuesImpl(attributeId, 0, false, callback);
	}

	@Override
	public void getAttributeValues(int attributeId, int fieldId, INetworkRequestCallback<List<? extends IFieldValue>> callback) {
		getAttributeValuesImpl(attributeId, fieldId, true, callback);
	}

	@Override
	public void getCategoryFilters(int categoryId, final IBaseRequestCallback<FiltersResponse> callback) {
		// The key differs from the raster-icon prefix "filters_r_", so the two filter shapes for
		// one category are cached apart.
		final String identifier = "filters_" + categoryId;

		// looking for non-expired data
		JSONObject cachedResult = loadJSONFromCache(identifier, FILTERS_CACHE_EXPIRATION_PERIOD);
		if (cachedResult != null) {
			// cached JSON is the raw API response, so the same parser applies
			FiltersResponse parsedResult = new FiltersResponseParser().parse(cachedResult);
			BaseResponse<FiltersResponse> response = new BaseResponse<>(parsedResult, Status.S_OK);
			callback.onResult(response);
			return;
		}

		gateway.categoryFilters(categoryId, clear -> {
			// A response counts as good only if the request succeeded, a result exists and
			// isDataValid holds; anything else takes the stale fallback below.
			boolean success = clear.isSuccess() && clear.getResult() != null && clear.getResult().isDataValid();
			if (success) {
				saveJSONToCache(identifier, clear.getResult().getRawData());
				callback.onResult(clear);
				return;
			}

			// request failed or returned invalid data: fall back to any cached copy, even expired
			JSONObject staleResult = loadJSONFromCache(identifier, NEVER_EXPIRES);
			if (staleResult != null) {
				FiltersResponse parsedResult = new FiltersResponseParser().parse(staleResult);
				BaseResponse<FiltersResponse> response = new BaseResponse<>(parsedResult, Status.S_OK);
				callback.onResult(response);
			} else {
				// A status of 200 is changed to 500 before the response is passed on, so a reply
				// that arrives here without usable data is not reported with a success code.
				if (clear.getStatusCode() == 200) {
					clear.setStatusCode(500);
				}
				callback.onResult(clear);
			}
		});
	}

	@Override
	public void getCategoryFiltersWithRasterIcons(int categoryId, final IBaseRequestCallback<FiltersResponse> callback) {
		// Same flow as getCategoryFilters, using the raster-icon endpoint and its own key prefix.
		final String identifier = "filters_r_" + categoryId;

		// looking for non-expired data
		JSONObject cachedResult = loadJSONFromCache(identifier, FILTERS_CACHE_EXPIRATION_PERIOD);
		if (cachedResult != null) {
			// cached JSON is the raw API response, so the same parser applies
			FiltersResponse parsedResult = new FiltersResponseParser().parse(cachedResult);
			BaseResponse<FiltersResponse> response = new BaseResponse<>(parsedResult, Status.S_OK);
			callback.onResult(response);
			return;
		}

		gateway.categoryFiltersWithRasterIcons(categoryId, clear -> {
			boolean success = clear.isSuccess() && clear.getResult() != null && clear.getResult().isDataValid();
			if (success) {
				saveJSONToCache(identifier, clear.getResult().getRawData());
				callback.onResult(clear);
				return;
			}

			// request failed or returned invalid data: fall back to any cached copy, even expired
			JSONObject staleResult = loadJSONFromCache(identifier, NEVER_EXPIRES);
			if (staleResult != null) {
				FiltersResponse parsedResult = new FiltersResponseParser().parse(staleResult);
				BaseResponse<FiltersResponse> response = new BaseResponse<>(parsedResult, Status.S_OK);
				callback.onResult(response);
			} else {
				if (clear.getStatusCode() == 200) {
					clear.setStatusCode(500);
				}
				callback.onResult(clear);
			}
		});
	}

	private void getAttributeValuesImpl(int attributeId, int fieldId, boolean includeCurrent, INetworkRequestCallback<List<? extends IFieldValue>> resultCallback) {
		// For example, attribute 5 with field 9 gives "values_5_9" and without the field gives
		// "values_5", so the two request shapes never share a cache entry. Locale.US keeps the
		// digits ASCII whatever the device locale.
		String identifier = includeCurrent
				? String.format(Locale.US, "values_%d_%d", attributeId, fieldId)
				: String.format(Locale.US, "values_%d", attributeId);

		// looking for non-expired data
		List<? extends IFieldValue> cachedResult = loadAttrValuesFromCache(identifier, VALUES_CACHE_EXPIRATION_PERIOD);
		if (cachedResult != null) {
			// A cached list is wrapped in the same NetworkResponse type the network path returns,
			// so callers handle both alike.
			NetworkResponse<List<? extends IFieldValue>> result = new NetworkResponse<>(cachedResult);
			resultCallback.onResult(result);
			return;
		}

		gateway.attributeValues(attributeId, fieldId, includeCurrent, callback -> {
			if (callback.isSuccess() && callback.getResult() != null) {
				saveAttrValuesToCache(identifier, callback.getResult());
				resultCallback.onResult(new NetworkResponse<>(callback.getResult()));
				return;
			}

			// gateway error: fall back to any cached values, even expired
			List<? extends IFieldValue> staleResult = loadAttrValuesFromCache(identifier, NEVER_EXPIRES);
			if (staleResult != null) {
				// use the old list
				resultCallback.onResult(new NetworkResponse<>(staleResult));
			} else {
				// With nothing cached, the gateway's error body is passed on with Status.S_ERROR.
				resultCallback.onResult(new NetworkResponse<>(Status.S_ERROR, callback.getErrorBody()));
			}
		});
	}

}
