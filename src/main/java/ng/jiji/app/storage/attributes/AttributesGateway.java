/*
 * Network side of the attribute storage. Each method builds a GET request for one category
 * endpoint and attaches a parser that turns the JSON body into domain objects. It then starts the
 * request on the injected IApiHttpService, which delivers the result to the caller's callback.
 * Nothing here caches; AttributesModel does that around these calls.
 */
package ng.jiji.app.storage.attributes;

import java.util.List;

import ng.jiji.app.api.URL;
import ng.jiji.bl_entities.fields.FieldValue;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.builder.HttpObjectRequest;
import ng.jiji.networking.builder.IApiHttpService;

public class AttributesGateway implements IAttributesGateway {

	private final IApiHttpService apiHttpService;

	public AttributesGateway(IApiHttpService apiHttpService) {
		this.apiHttpService = apiHttpService;
	}

	@Override
	public void categoryFilters(int categoryId, INetworkRequestCallback<FiltersResponse> callback) {
		// The parser passes the JSON root into FiltersResponse, and AttributesModel caches
		// getRawData from that response.
		HttpObjectRequest.withCustomParser(new FiltersResponseParser())
				.url(URL.FILTERS_FOR_CATEGORY(categoryId))
				.get()
				.start(apiHttpService, callback);
	}

	@Override
	public void categoryFiltersWithRasterIcons(int categoryId, INetworkRequestCallback<FiltersResponse> callback) {
		HttpObjectRequest.withCustomParser(new FiltersResponseParser())
				.url(URL.FILTERS_FOR_CATEGORY_RASTER_ICONS(categoryId))
				.get()
				.start(apiHttpService, callback);
	}

	@Override
	public void attributeValues(int categoryId,
								int currentFieldId,
								boolean currentFieldIncluded,
								INetworkRequestCallback<List<? extends FieldValue>> callback) {
		// When currentFieldIncluded is true, the URL variant carrying currentFieldId is used;
		// otherwise the field id is not sent.
		final String url = currentFieldIncluded
				? URL.AD_ATTRIBUTE_VALUES(categoryId, currentFieldId)
				: URL.AD_ATTRIBUTE_VALUES(categoryId);

		HttpObjectRequest.withCustomParser(new FieldValuesResponseParser())
				.url(url)
				.get()
				.start(apiHttpService, callback);
	}

}
