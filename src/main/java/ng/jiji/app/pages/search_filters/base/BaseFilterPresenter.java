package ng.jiji.app.pages.search_filters.base;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.common.page.form.presenter.BaseFormPresenter;
import ng.jiji.app.config.Flags;
import ng.jiji.app.fields.CustomFiltersProvider;
import ng.jiji.app.fields.DefaultFilterFieldsFactory;
import ng.jiji.app.fields.SearchRequestSnapshotStream;
import ng.jiji.app.pages.pickers.region.IRegionChosenListener;
import ng.jiji.app.pages.search.SearchRequestConverter;
import ng.jiji.app.pages.search_filters.model.IFiltersModel;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.IFieldValue;
import ng.jiji.bl_entities.filters.AdsListingSortParams;
import ng.jiji.bl_entities.filters.FilterParams;
import ng.jiji.bl_entities.filters.FilterRange;
import ng.jiji.bl_entities.filters.SortOrder;
import ng.jiji.bl_entities.search.SearchRequest;
import ng.jiji.categories.ICategoryChosenListener;
import ng.jiji.categories.entities.Category;
import ng.jiji.fields.delegates.IAttributeValuesProvider;
import ng.jiji.fields.delegates.ICategoryIdChangedListener;
import ng.jiji.fields.delegates.IFormFieldPickerDelegate;
import ng.jiji.fields.delegates.IParentFieldValueChangedListener;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.fields.fields.BaseSelectionField;
import ng.jiji.fields.fields.CategoryField;
import ng.jiji.fields.fields.IFormFieldFactory;
import ng.jiji.regions.entities.Region;
import ng.jiji.utils.collections.Lists;
import ng.jiji.utils.interfaces.IBaseRequestCallback;

/**
 * Shared presenter for filter forms that keeps searchRequest in step with the form fields.
 * Subclasses supply the form and the list of enabled filters.
 */
public abstract class BaseFilterPresenter<
        IView extends IBaseFilterView,
        IModel extends IFiltersModel,
        IForm extends BaseFiltersForm>

        extends BaseFormPresenter<IView>
        implements
        IFormFieldPickerDelegate,
        IParentFieldValueChangedListener,
        IAttributeValuesProvider,
        ICategoryChosenListener,
        IRegionChosenListener,
        ICategoryIdChangedListener {

    protected final IModel model;
    protected final IForm filtersForm;

    protected final IFormFieldFactory fieldFactory;

    protected final SearchRequestConverter requestConverter = new SearchRequestConverter();

    protected final boolean useRasterIconsForTopSelectionFilters;

    protected SearchRequest searchRequest;
    protected SearchRequestSnapshotStream searchRequestData;
    protected int fixedTopCategoryId;

    protected final AdsListingSortParams sortParams;

    /**
     * The field factory is built before the form because createFiltersForm takes it. Both are
     * virtual calls made from this constructor, so subclass overrides run before subclass fields
     * are initialized.
     */
    public BaseFilterPresenter(final IView view, final IModel model) {
        super(view);

        this.fieldFactory = createFiltersFieldFactory();

        this.model = model;

        this.sortParams = model.getSortParams();
        this.filtersForm = createFiltersForm(fieldFactory);

        filtersForm.createSortOrderField(sortParams, this::setSortOrder);

        useRasterIconsForTopSelectionFilters = Flags.isActive("app_10337");
    }

    protected IFormFieldFactory createFiltersFieldFactory() {
        return new DefaultFilterFieldsFactory()
                .withPickerFields(this)
                .withCategoryField(JijiApp.app().getCategoriesProvider())
                .withRegionField(JijiApp.app().getRegionsProvider())
                .withDynamicSelectFields(this, this);
    }

    /**
     * searchRequest and searchRequestData must already be set. A category id of zero or below
     * falls back to fixedTopCategoryId.
     */
    protected void present() {
        if (searchRequest.getCategoryId() <= 0) {
            searchRequest.setCategoryId(fixedTopCategoryId);
        }

        filtersForm.loadValuesFromRequest(searchRequestData);

        loadFiltersForCategory();
    }

    protected abstract IForm createFiltersForm(IFormFieldFactory fieldFactory);

    protected void showFilterFields(boolean saveFilters) {
        final List<? extends BaseFormField<?>> enabledFilters = getEnabledFilters();
        view.showFilters(enabledFilters, saveFilters);
    }

    @Override
    protected Stream<BaseFormField<?>> getFieldsStream() {
        return Stream.of(getEnabledFilters());
    }

    protected abstract List<? extends BaseFormField<?>> getEnabledFilters();

    @Override
    public void openFieldValuePicker(final BaseFormField<?> field) {
        if (isFinishing()) return;

        // Selection fields load their values before the picker opens; other fields open it
        // directly.
        if (field instanceof BaseSelectionField) {
            openSelectionPicker((BaseSelectionField<?>) field);
        } else {
            if (!isFinishing()) {
                view.openFieldValuePicker(field);
            }
        }
    }

    private void openSelectionPicker(final BaseSelectionField<?> field) {
        // A parent id above zero marks a dependent field. Its picker stays blocked until the
        // parent field has a value.
        final int attrId = field.getAttribute().getParentId();

        if (attrId > 0) {
            IFieldValue value = filtersForm.findParentFieldValue(attrId);
            if (value == null) {
                if (!isFinishing()) {
                    filtersForm
                            .findFieldWithAttributeId(attrId)
                            .executeIfPresent((parentField) ->
                                    view.showInstantMessage(1000,
                                            R.string.choose_parent_attr_first,
                                            parentField.getAttribute()
                                                    .getTitle()))
                            .executeIfAbsent(() ->
                                    view.showInstantMessage(1000,
                                            R.string.fill_parent_attrs_first));
                }
                return;
            }
        }

        //load values with counts
        field.setPossibleValues(null);
        field.withPossibleValues(response -> {
            if (isFinishing()) return;

            if (response.isSuccess()) {
                if (response.getResult() == null || response.getResult().isEmpty()) {
                    if (attrId > 0) {       // no values (with counts):
                        List<IFieldParams> parenFieldParams = filtersForm.getAttributeDependencyTree(attrId);

                        view.showNoAttrValuesError(field.getAttribute(), parenFieldParams);
                    } else {
                        view.showNoAttrValuesError(field.getAttribute(), null);
                    }
                } else {
                    //show picker, values with counts first
                    final List<? extends IFieldValue> allValues = response.getResult();
                    final List<IFieldValue> valuesWithCounts = Stream.<IFieldValue>of(allValues)
                            .filter(value -> value.getCount() > 0)
                            .collect(Collectors.toList());

                    // Values are reordered only when some, but not all, have counts. Counts
                    // [0,3,0,5] become the order [3,5,0,0]. Otherwise the field keeps the list as
                    // loaded.
                    if (!valuesWithCounts.isEmpty() && valuesWithCounts.size() != allValues.size()) {
                        valuesWithCounts.addAll(Stream.<IFieldValue>of(allValues)
                                .filter(value -> value.getCount() <= 0)
                                .toList());

                        field.setPossibleValues(valuesWithCounts);
                    }

                    view.openFieldValuePicker(field);
                }
            } else {
                view.showInstantMessage(1000,
                        R.string.error_loading_attribute_values_tmpl,
                        field.getAttribute().getTitle());
            }
        });

    }

    @Override
    public void getFieldValues(final IFieldParams field,
                               final IBaseRequestCallback<List<? extends IFieldValue>> callback) {

        //save current form values to the request before loading
        filtersForm.saveValuesToRequest(searchRequestData);

        // Counts are computed for the filter params built from searchRequest, so the form values
        // are written out first.
        model.getFilterValuesWithCounts(
                searchRequest.getCategoryId(), field.getName(),
                requestConverter.toFilterParams(searchRequest),
                response -> {
                    //if the response took long time to get and we've already moved back from the page
                    if (view == null || view.isFinishing()) return;

                    callback.onResult(response);
                }
        );
    }

    @Override
    public void onCategoryChosen(final Category category) {
        // clear everything related to the category
        filtersForm.onCategoryChosen(category);
        // Category-bound filters are cleared before the new id is set. A null category falls back
        // to fixedTopCategoryId.
        requestConverter.clearCategoryRelatedFilters(searchRequest);

        //set category
        searchRequest.setCategoryId(category == null ? fixedTopCategoryId : category.id);

        loadFiltersForCategory();
    }

    @Override
    public void onRegionChosen(final Region region) {
        filtersForm.onRegionChosen(region);
        model.setDefaultUserRegion(region);

        // A null region is stored as region id 0.
        searchRequest.setRegionId(region != null ? region.id : 0);
    }

    @Override
    public void onParentFieldValueChanged(final IFieldParams param, final IFieldValue value) {
        //clear all children values
        for (final BaseSelectionField<?> childField : filtersForm.getChildFields(param)) {
            // Children are cleared and written back so the request keeps no values that belong to
            // the old parent value.
            childField.setPossibleValues(null);
            childField.clearValue();

            searchRequestData.write(childField);
        }
    }

    @Override
    public void onRangeFieldPicked(final IFieldParams attribute) {
        super.onRangeFieldPicked(attribute);

        // write every field whose attribute has the picked attribute's name
        Stream.of(filtersForm.getAllFields())
                .filter(field -> field.getAttribute()
                        .getName()
                        .equals(attribute.getName()))
                .forEach(field ->
                        searchRequestData.write(field.getAttribute(), field));
    }

    @Override
    public void onSelectValuePicked(final int attrId, final IFieldValue value) {
        super.onSelectValuePicked(attrId, value);

        filtersForm
                .findFieldWithAttributeId(attrId)
                .executeIfPresent(field ->
                        searchRequestData.write(field.getAttribute(), field));
    }

    @Override
    public void onMultiSelectValuesPicked(final IFieldParams attribute, final Set<Integer> valueIds) {
        super.onMultiSelectValuesPicked(attribute, valueIds);

        filtersForm
                .findFieldWithAttributeId(attribute.getId())
                .executeIfPresent(field ->
                        searchRequestData.write(field.getAttribute(), field));
    }

    /**
     * Dynamic filters are reset first, so fields from the previous category are never shown. With
     * no category, only the flag-gated price range is offered and no request is made.
     */
    public void loadFiltersForCategory() {
        filtersForm.createDynamicFilters(Collections.emptyList(), Collections.emptyList());

        if (searchRequest.getCategoryId() <= 0) {
            if (Flags.isActive("app_10979") && isPriceEnabled()) {
                final FilterParams priceRangeFilter = (FilterParams) CustomFiltersProvider.priceRangeFilterParams("price_range", true);
                priceRangeFilter.setMin(new FilterRange("price_min", 0));
                priceRangeFilter.setMax(new FilterRange("price_max", 0));
                final List<FilterParams> filtersParams = Lists.newArrayList(priceRangeFilter);

                filtersForm.createDynamicFilters(filtersParams, null);
                filtersForm.loadValuesFromRequest(searchRequestData);
            }

            showFilterFields(false);
            return;
        }

        showFilterFields(false);

        final int categoryId = searchRequest.getCategoryId();

        view.showFiltersLoadingState(true);
        model.getCategoryFilters(categoryId, useRasterIconsForTopSelectionFilters,
                response -> {

                    // A response for a category that is no longer selected is ignored, so fast
                    // category switches cannot show stale filters.
                    if (categoryId != searchRequest.getCategoryId()) {
                        return;
                    }
                    if (view != null && !view.isFinishing())
                        view.showFiltersLoadingState(false);

                    if (response.isSuccess() &&
                            response.getResult() != null &&
                            response.getResult().isDataValid()) {

                        final List<FilterParams> filtersParams = response.getResult().getFiltersParams();

                        if (isPriceEnabled()) {
                            final FilterParams priceRangeFilter = (FilterParams) CustomFiltersProvider.priceRangeFilterParams("price_range", true);
                            priceRangeFilter.setMin(new FilterRange("price_min", 0));
                            priceRangeFilter.setMax(new FilterRange("price_max", 0));

                            // The price range goes first in the list. The response's list is
                            // modified in place, so it must be mutable.
                            filtersParams.add(0, priceRangeFilter);
                        }

                        filtersForm.createDynamicFilters(filtersParams, response.getResult().getTopSelectionFilters());
                        filtersForm.loadValuesFromRequest(searchRequestData);
                        if (view != null && !view.isFinishing())
                            showFilterFields(true);
                    } else {
                        if (view != null && !view.isFinishing())
                            view.showFiltersLoadingError();
                    }
                });

    }

    /**
     * Price is off when the fixed top category, the current category, or that category's parent is
     * excluded. With no category it is on. A failed category lookup is printed and leaves price
     * enabled.
     */
    private boolean isPriceEnabled() {
        if (fixedTopCategoryId > 0 && !isPriceAllowed(fixedTopCategoryId)) return false;
        if (searchRequest.getCategoryId() <= 0) return true;
        if (!isPriceAllowed(searchRequest.getCategoryId())) return false;

        try {
            final Category c = JijiApp.app().getCategoriesProvider().getCategory(searchRequest.getCategoryId());
            if (c != null) {
                if (!isPriceAllowed(c.id)) return false;
                if (!isPriceAllowed(c.parentId)) return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public boolean isFinishing() {
        return view == null || view.isFinishing();
    }

    public SearchRequest getSearchRequest() {
        return searchRequest;
    }

    @Override
    public void onCategoryIdChanged(final int currentCategoryId) {
        searchRequest.setCategoryId(currentCategoryId);

        Stream.of(filtersForm.getAllFields())
                .forEach(field -> {
                    // Category-aware fields are notified of the new id, and plain category fields
                    // just take it as their value.
                    if (field instanceof ICategoryIdChangedListener) {
                        ((ICategoryIdChangedListener) field).onCategoryIdChanged(currentCategoryId);
                    } else if (field instanceof CategoryField) {
                        ((CategoryField) field).setValue(currentCategoryId);
                    }
                });
    }

    /**
     * sortOrder must be non-null.
     */
    public void setSortOrder(SortOrder sortOrder) {
        searchRequest.setSort(sortOrder.getSlug());
    }

    // price filter is not offered for these categories
    private boolean isPriceAllowed(final int categoryId) {
        if (categoryId == 47) {
            return false;
        } else if (categoryId == 110) {
            return false;
        }

        return true;
    }
}
