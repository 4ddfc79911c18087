package ng.jiji.app.pages.search_filters;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ng.jiji.app.JijiApp;
import ng.jiji.app.fields.SearchRequestSnapshotStream;
import ng.jiji.app.pages.search.SearchRequestConverter;
import ng.jiji.app.pages.search_filters.base.BaseFilterPresenter;
import ng.jiji.app.pages.search_filters.model.IFiltersModel;
import ng.jiji.app.pages.search_filters.view.IFilterView;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.IFieldValue;
import ng.jiji.categories.entities.Category;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.fields.fields.IFormFieldFactory;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.regions.entities.Region;
import ng.jiji.utils.interfaces.ICancellable;

import org.json.JSONObject;

/**
 * Presenter for the filters page. It keeps the search request in sync with the form and refreshes
 * the match count and range limits after every change.
 */
public class FilterPresenter extends BaseFilterPresenter<IFilterView, IFiltersModel, FiltersForm> {

    private ICancellable currentRequest;

    static class Param {
        static final String SEARCH_REQUEST = "search_request";// search request as JSON string
        static final String FIXED_TOP_CATEGORY = "fixed_top_category";//int (0)
    }

    FilterPresenter(IFilterView view, IFiltersModel model) {
        super(view, model);
    }

    @Override
    protected FiltersForm createFiltersForm(IFormFieldFactory formFieldFactory) {
        return new FiltersForm(view.getApplicationContext(), formFieldFactory);
    }

    /**
     * Saved state takes precedence over the intent. A parse failure is only logged, and if no
     * request results, an empty request is built from an empty JSON object.
     */
    public void setInitialData(Intent intent, Bundle savedState) {
        String jsonInput = null;

        try {
            if(savedState != null && savedState.containsKey(Param.SEARCH_REQUEST)) {
                jsonInput = savedState.getString(Param.SEARCH_REQUEST);
            } else if(intent != null && intent.hasExtra(Param.SEARCH_REQUEST)) {
                jsonInput = intent.getStringExtra(Param.SEARCH_REQUEST);
            }
            if(jsonInput != null) {
                searchRequest = requestConverter.fromJSON(new JSONObject(jsonInput));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (searchRequest == null) {
            searchRequest = requestConverter.fromJSON(new JSONObject());
        }

        // Built only after searchRequest is final, since the stream wraps that object.
        searchRequestData = new SearchRequestSnapshotStream(searchRequest);

        // 0 means no fixed top category, in the same order of precedence as the request.
        if(savedState != null && savedState.containsKey(Param.FIXED_TOP_CATEGORY)) {
            fixedTopCategoryId = savedState.getInt(Param.FIXED_TOP_CATEGORY);
        } else if(intent != null && intent.hasExtra(Param.FIXED_TOP_CATEGORY)) {
            fixedTopCategoryId = intent.getIntExtra(Param.FIXED_TOP_CATEGORY, 0);
        } else {
            fixedTopCategoryId = 0;
        }

        filtersForm.setFixedParentCategoryId(fixedTopCategoryId);
    }

    public void saveToState(Bundle state) {
        // Form values are flushed into the request first so that unapplied edits survive
        // recreation.
        filtersForm.saveValuesToRequest(new SearchRequestSnapshotStream(searchRequest));
        state.putString(Param.SEARCH_REQUEST, requestConverter.toJSON(searchRequest).toString());

        // 0 is never stored, so a restore falls through to the intent value and then to 0.
        if (fixedTopCategoryId > 0) {
            state.putInt(Param.FIXED_TOP_CATEGORY, fixedTopCategoryId);
        }
    }

    @Override
    public void present() {
        super.present();

        FirebaseCrashlytics.getInstance().log("filters page");

        try {
            JijiApp.app().getGlobalScreenViewsTracker()
                    .trackScreenView("Filters", requestConverter.toAnalyticsParams(searchRequest, sortParams));
        } catch (Exception e) {e.printStackTrace();}

        // -1 stands for an unknown count until the dynamic data arrives.
        view.showFoundAdsCount(-1);
        loadFiltersDynamicData();
    }

    @Override
    protected List<? extends BaseFormField<?>> getEnabledFilters() {
        List<BaseFormField<?>> filters = new ArrayList<>();

        if (isCategoryChangeAllowed()) {
            filters.add(filtersForm.getCategoryField());
        }
        if (isRegionChangeAllowed()) {
            filters.add(filtersForm.getRegionField());
        }
        if (filtersForm.getFilterFields() != null) {
            filters.addAll(filtersForm.getFilterFields());
        }

        // The sort field is always added and always comes last.
        filters.add(filtersForm.getSortOrderField());

        return filters;
    }

    private boolean isCategoryChangeAllowed() {
        // With a fixed top category of 29, the category field is left out of the page.
        return fixedTopCategoryId != 29;
    }

    private boolean isRegionChangeAllowed() {
        return true;
    }

    void applyFilters() {
        filtersForm.saveValuesToRequest(new SearchRequestSnapshotStream(searchRequest));
        view.applySearchFilters(searchRequest);
    }

    void clearFilters() {
        // The form is reloaded from the cleared request, and the count is reset to unknown.
        searchRequest.clearFilters();
        filtersForm.loadValuesFromRequest(searchRequestData);
        view.showFoundAdsCount(-1);
        showFilterFields(false);
    }

    private void loadFiltersDynamicData() {
        // Any pending request is cancelled so that only the latest one can update the page. A
        // cancel failure is logged, and the old request is dropped anyway.
        if(currentRequest != null) {
            try {
                currentRequest.cancel();
            } catch(Exception e) {
                e.printStackTrace();
            }

            currentRequest = null;
        }

        // The values typed so far (ranges) count too.
        filtersForm.saveValuesToRequest(searchRequestData);
        currentRequest = JijiApp.app().getApi().getFiltersData(searchRequest.getCategoryId(),
                new SearchRequestConverter().toGETParams(searchRequest, JijiApp.app().getConfigProvider().getPrefs().getListingParams()),
                new FilterDynamicData.Parser(),
                response -> {
                    // Failed responses, and responses arriving after the page started finishing,
                    // leave the ranges and count unchanged.
                    if(response.isSuccess() && !isFinishing()) {
                        filtersForm.updateFilterRanges(response.getResult().getFiltersData());
                        view.showFoundAdsCount(response.getResult().getTotalFound());
                    }
                });
    }

    /**
     * Every value change below triggers a fresh count and range request.
     */
    @Override
    public void onSelectValuePicked(int viewId, IFieldValue value) {
        super.onSelectValuePicked(viewId, value);
        loadFiltersDynamicData();
    }

    @Override
    public void onMultiSelectValuesPicked(IFieldParams fieldDefinition, Set<Integer> ids) {
        super.onMultiSelectValuesPicked(fieldDefinition, ids);
        loadFiltersDynamicData();
    }

    @Override
    public void onCategoryChosen(Category category) {
        super.onCategoryChosen(category);
        loadFiltersDynamicData();
    }

    @Override
    public void onRegionChosen(Region region) {
        super.onRegionChosen(region);
        loadFiltersDynamicData();
    }

    @Override
    public void onRangeFieldPicked(IFieldParams params) {
        super.onRangeFieldPicked(params);
        loadFiltersDynamicData();
    }
}
