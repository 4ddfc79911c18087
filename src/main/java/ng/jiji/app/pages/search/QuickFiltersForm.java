/*
 * Search quick-filter form built on BaseFiltersForm, adding fixed filters set from outside, the
 * inherited sort-order field and an optional time-period field. These extras come after the base
 * fields in getAllFields. They are also saved and loaded after the base values, in the same order
 * both ways. Dynamic filters are narrowed to header filters and to filters named by top-selection
 * groups, and the groups are kept for getTopSelectionFilters.
 */
package ng.jiji.app.pages.search;

import com.annimon.stream.Stream;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ng.jiji.app.fields.CustomFiltersProvider;
import ng.jiji.app.fields.SearchRequestSnapshotStream;
import ng.jiji.app.fields.TimePeriodField;
import ng.jiji.app.pages.search_filters.base.BaseFiltersForm;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.filters.AdsListingSortParams;
import ng.jiji.bl_entities.filters.FilterParams;
import ng.jiji.bl_entities.filters.ITopSelectionViewModel;
import ng.jiji.bl_entities.filters.OtherSelectionFilterViewModel;
import ng.jiji.bl_entities.filters.TopSelectionFilter;
import ng.jiji.categories.entities.Category;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.fields.fields.IFormFieldFactory;
import ng.jiji.fields.fields.RentalTypeField;
import ng.jiji.views.fields.select.OnItemSelectedListener;

public class QuickFiltersForm extends BaseFiltersForm {

    private BaseFormField<?> timePeriodField;

    private List<? extends BaseFormField<?>> fixedFilters;

    private List<? extends TopSelectionFilter> topSelectionFilters = Collections.emptyList();

    QuickFiltersForm(IFormFieldFactory fieldFactory) {
        super(fieldFactory);
    }

    @Override
    protected void createDynamicFilters(List<? extends IFieldParams> formParams, List<? extends TopSelectionFilter> groupParams) {
        // Collects the filter names that any OtherSelectionFilterViewModel in the groups points
        // to. For example, a group item naming "price" keeps the "price" params even if they are
        // not a header filter.
        Set<String> fixedFiltersSet = new HashSet<>();
        if (groupParams != null) {
            for (TopSelectionFilter item : groupParams) {
                for (ITopSelectionViewModel filterItem : item.getItems()) {
                    if (filterItem instanceof OtherSelectionFilterViewModel) {
                        fixedFiltersSet.add(((OtherSelectionFilterViewModel) filterItem).getFilterName());
                    }
                }
            }
        }

        super.createDynamicFilters(Stream.of(formParams).filter(p -> {
            // Kept params are those that are not FilterParams, those marked for the header, and
            // those named in the set. All others are dropped before the base form builds fields.
            return !(p instanceof FilterParams) || ((FilterParams) p).isForHeader() || fixedFiltersSet.contains(p.getName());
        }).toList(), groupParams);

        // Null groups are stored as an empty list, so getTopSelectionFilters does not wrap null
        // after this call.
        if (groupParams == null) {
            topSelectionFilters = Collections.emptyList();
        } else {
            topSelectionFilters = groupParams;
        }
    }

    public void setFixedFilters(List<? extends BaseFormField<?>> fixedFilters) {
        this.fixedFilters = fixedFilters;
    }

    @Override
    public List<BaseFormField<?>> getAllFields() {
        // Extras are appended after the base fields in a fixed order: fixed filters, then sort
        // order, then time period.
        List<BaseFormField<?>> list = super.getAllFields();

        if (fixedFilters != null)
            list.addAll(fixedFilters);

        if (sortOrderField != null)
            list.add(sortOrderField);

        if (timePeriodField != null)
            list.add(timePeriodField);

        return list;
    }

    @Override
    public Stream<BaseFormField<?>> getAllDynamicFilters() {
        // Fixed filters come first in the stream, ahead of the base form's dynamic filters.
        return fixedFilters != null
                ? Stream.concat(
                        Stream.of(fixedFilters),
                        super.getAllDynamicFilters())
                : super.getAllDynamicFilters();
    }

    @Override
    public void onCategoryChosen(Category category) {
        if (fixedFilters != null) {
            // The first RentalTypeField among the fixed filters gets the category id, or 0 for a
            // null category, and the base handling is skipped. Only when there is none does the
            // base form handle the category.
            RentalTypeField rentalFilter = Stream.of(fixedFilters)
                    .filter(it -> it instanceof RentalTypeField)
                    .map(it -> (RentalTypeField) it)
                    .findFirst().orElse(null);

            if (rentalFilter != null) {
                rentalFilter.setValue(category == null ? 0 : category.id);
                return;
            }
        }

        super.onCategoryChosen(category);
    }

    public List<? extends BaseFormField<?>> getFixedFilters() {
        return fixedFilters;
    }

    @Override
    public void saveValuesToRequest(SearchRequestSnapshotStream data) {
        super.saveValuesToRequest(data);

        // This order matches loadValuesFromRequest; change both together.
        if (fixedFilters != null) data.writeList(fixedFilters);
        if (sortOrderField != null) data.write(sortOrderField);
        if (timePeriodField != null) data.write(timePeriodField);
    }

    @Override
    public void loadValuesFromRequest(SearchRequestSnapshotStream data) {
        super.loadValuesFromRequest(data);

        if (fixedFilters != null) data.readList(fixedFilters);
        if (sortOrderField != null) data.read(sortOrderField);
        if (timePeriodField != null) data.read(timePeriodField);
    }

    public TimePeriodField createTimePeriodField(AdsListingSortParams sort, List<SearchTimePeriod> values, OnItemSelectedListener<SearchTimePeriod> listener) {
        // The period parameter name comes from the sort params. The new field replaces the stored
        // one and from then on is included in getAllFields and in request snapshots.
        timePeriodField = new TimePeriodField(
                CustomFiltersProvider.timePeriodFilterParams(sort.getPeriodParamName()),
                values,
                listener,
                fieldFactory.getFieldPickerDelegate()
        );

        return (TimePeriodField) timePeriodField;
    }

    public void removeTimePeriodField() {
        // The view is detached before the reference is dropped; a second call does nothing.
        if (timePeriodField != null) {
            timePeriodField.detachView();
            timePeriodField = null;
        }
    }

    public List<TopSelectionFilter> getTopSelectionFilters() {
        // Callers get a read-only view of the stored list.
        return Collections.unmodifiableList(topSelectionFilters);
    }

    public void setTopSelectionFilters(List<? extends TopSelectionFilter> topSelectionFilters) {
        // The list is stored as given, not copied.
        this.topSelectionFilters = topSelectionFilters;
    }
}
