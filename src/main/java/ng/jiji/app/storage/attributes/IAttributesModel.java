/*
 * Client-facing attribute and filter lookups, which AttributesModel serves from a timed cache with
 * network refresh and stale fallback. The two getAttributeValues overloads differ only in whether
 * a field id is sent.
 */
package ng.jiji.app.storage.attributes;

import java.util.List;

import ng.jiji.bl_entities.fields.IFieldValue;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.utils.interfaces.IBaseRequestCallback;

public interface IAttributesModel {
	void getAttributeValues(int categoryId, INetworkRequestCallback<List<? extends IFieldValue>> callback);
	void getAttributeValues(int categoryId, int fieldId, INetworkRequestCallback<List<? extends IFieldValue>> callback);
	void getCategoryFilters(int categoryId, IBaseRequestCallback<FiltersResponse> callback);
	void getCategoryFiltersWithRasterIcons(int categoryId, IBaseRequestCallback<FiltersResponse> callback);
}
