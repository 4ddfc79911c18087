/*
 * The network operations AttributesModel depends on: filters for a category in plain or
 * raster-icon form, and attribute values, each delivering its result to a callback.
 */
package ng.jiji.app.storage.attributes;

import java.util.List;

import ng.jiji.bl_entities.fields.FieldValue;
import ng.jiji.networking.base.INetworkRequestCallback;

public interface IAttributesGateway {
	void categoryFilters(int categoryId, INetworkRequestCallback<FiltersResponse> callback);
	void categoryFiltersWithRasterIcons(int categoryId, INetworkRequestCallback<FiltersResponse> callback);
	void attributeValues(int categoryId, int fieldId, boolean needCurrent, INetworkRequestCallback<List<? extends FieldValue>> callback);
}
