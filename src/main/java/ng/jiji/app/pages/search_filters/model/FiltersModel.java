package ng.jiji.app.pages.search_filters.model;

import android.content.Context;

import java.util.List;
import java.util.Map;

import ng.jiji.app.JijiApp;
import ng.jiji.app.config.Prefs;
import ng.jiji.app.storage.attributes.FiltersResponse;
import ng.jiji.app.storage.attributes.IAttributesModel;
import ng.jiji.bl_entities.fields.FieldValuesConverter;
import ng.jiji.bl_entities.fields.IFieldValue;
import ng.jiji.bl_entities.filters.AdsListingSortParams;
import ng.jiji.networking.parsers.IObjectParser;
import ng.jiji.regions.entities.Region;
import ng.jiji.utils.interfaces.IBaseRequestCallback;

import org.json.JSONObject;

/**
 * Filters come from the attributes model (cached), value counts from the API.
 */
public class FiltersModel implements IFiltersModel {

    protected final Context appContext;
    protected final IAttributesModel attributesModel;

    public FiltersModel(Context appContext, IAttributesModel attributesModel) {
        this.appContext = appContext;
        this.attributesModel = attributesModel;
    }

    @Override
    public AdsListingSortParams getSortParams() {
        return JijiApp.app().getConfigProvider().getPrefs().getListingParams();
    }

    @Override
    public void getCategoryFilters(int categoryId, boolean withRasterIcons, IBaseRequestCallback<FiltersResponse> callback) {
        if (withRasterIcons) {
            attributesModel.getCategoryFiltersWithRasterIcons(categoryId, callback);
        } else {
            attributesModel.getCategoryFilters(categoryId, callback);
        }
    }

    @Override
    public void getFilterValuesWithCounts(int categoryId, String filterName, Map<String, String> filterParams,
                                          IBaseRequestCallback<List<? extends IFieldValue>> callback) {
        final IObjectParser<List<? extends IFieldValue>> parser = (data, headers) ->
                new FieldValuesConverter().parse(new JSONObject(data).optJSONArray("data"));
        JijiApp.app().getApi().getFilterValues(categoryId, filterName, filterParams, parser, callback::onResult);
    }

    @Override
    public void setDefaultUserRegion(Region region) {
        if (region != null) {
            Prefs.setUserRegion(appContext, region.id, false);
        }
    }
}
