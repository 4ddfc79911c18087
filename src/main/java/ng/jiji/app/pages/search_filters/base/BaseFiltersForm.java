package ng.jiji.app.pages.search_filters.base;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ng.jiji.app.fields.CustomFiltersProvider;
import ng.jiji.app.fields.SearchRequestSnapshotStream;
import ng.jiji.app.fields.SortOrderField;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.IFieldValue;
import ng.jiji.bl_entities.filters.AdsListingSortParams;
import ng.jiji.bl_entities.filters.SortOrder;
import ng.jiji.bl_entities.filters.TopSelectionFilter;
import ng.jiji.categories.entities.Category;
import ng.jiji.fields.delegates.IParentFormField;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.fields.fields.BaseSelectionField;
import ng.jiji.fields.fields.CategoryField;
import ng.jiji.fields.fields.IFormFieldFactory;
import ng.jiji.fields.fields.RegionField;
import ng.jiji.regions.entities.Region;
import ng.jiji.views.fields.select.OnItemSelectedListener;

/**
 * The fields of a filters form: the dynamic filters of the chosen category, built by the field
 * factory, and the sort order field. Subclasses add their own fixed fields.
 */
public abstract class BaseFiltersForm {

    protected final IFormFieldFactory fieldFactory;

    protected SortOrderField sortOrderField;

    private List<BaseFormField<?>> filterFields = Collections.emptyList();

    protected BaseFiltersForm(IFormFieldFactory fieldFactory) {
        this.fieldFactory = fieldFactory;
    }

    /**
     * Without sort orders in the params no field is made.
     */
    public void createSortOrderField(AdsListingSortParams sortParams, OnItemSelectedListener<SortOrder> listener) {
        if (sortParams == null || sortParams.getSortOrders() == null || sortParams.getSortOrders().isEmpty()) {
            return;
        }
        sortOrderField = new SortOrderField(
                CustomFiltersProvider.sortOrderFilterParams(sortParams.getSortParamName()),
                sortParams.getSortOrders(),
                listener,
                fieldFactory.getFieldPickerDelegate());
    }

    public SortOrderField getSortOrderField() {
        return sortOrderField;
    }

    public void setSortOrderValue(String sortSlug) {
        if (sortOrderField != null) {
            sortOrderField.setValue(sortSlug);
            sortOrderField.showValue();
        }
    }

    /**
     * Replaces the dynamic filters with fields made from formParams (null gives none).
     */
    protected void createDynamicFilters(List<? extends IFieldParams> formParams, List<? extends TopSelectionFilter> groupParams) {
        filterFields = formParams == null ? new ArrayList<>() : fieldFactory.createFieldsList(formParams);
    }

    public List<BaseFormField<?>> getFilterFields() {
        return filterFields;
    }

    /**
     * A new list on each call, so subclasses may append to it.
     */
    public List<BaseFormField<?>> getAllFields() {
        return new ArrayList<>(filterFields);
    }

    public Stream<BaseFormField<?>> getAllDynamicFilters() {
        return Stream.of(filterFields);
    }

    public Optional<BaseFormField<?>> findFieldWithAttributeId(int attributeId) {
        return Stream.of(getAllFields())
                .filter(field -> field.getAttribute().getId() == attributeId)
                .findFirst();
    }

    /**
     * The value of the parent field with this attribute id, or null when there is no such parent
     * field or it holds no value.
     */
    public IFieldValue findParentFieldValue(int parentAttributeId) {
        BaseFormField<?> field = findFieldWithAttributeId(parentAttributeId).orElse(null);
        if (field instanceof IParentFormField) {
            return ((IParentFormField) field).getValue();
        }
        return null;
    }

    /**
     * The attribute with attrId, then its parent, its parent's parent, ... while they are in the
     * form.
     */
    public List<IFieldParams> getAttributeDependencyTree(int attrId) {
        List<IFieldParams> tree = new ArrayList<>();
        while (attrId > 0) {
            BaseFormField<?> field = findFieldWithAttributeId(attrId).orElse(null);
            if (field == null) {
                break;
            }
            tree.add(field.getAttribute());
            attrId = field.getAttribute().getParentId();
        }
        return tree;
    }

    /**
     * The selection fields that depend on the given parent attribute.
     */
    public List<BaseSelectionField<?>> getChildFields(IFieldParams parent) {
        return Stream.of(getAllFields())
                .filter(field -> field instanceof BaseSelectionField
                        && field.getAttribute().getParentId() == parent.getId())
                .<BaseSelectionField<?>>map(field -> (BaseSelectionField<?>) field)
                .toList();
    }

    public void saveValuesToRequest(SearchRequestSnapshotStream data) {
        data.writeList(filterFields);
    }

    public void loadValuesFromRequest(SearchRequestSnapshotStream data) {
        data.readList(filterFields);
    }

    public void setFixedParentCategoryId(int fixedParentCategoryId) {
        for (BaseFormField<?> field : getAllFields()) {
            if (field instanceof CategoryField) {
                ((CategoryField) field).setFixedParentCategoryId(fixedParentCategoryId);
            }
        }
    }

    public void onRegionChosen(Region region) {
        for (BaseFormField<?> field : getAllFields()) {
            if (field instanceof RegionField) {
                ((RegionField) field).updateRegion(region);
            }
        }
    }

    public void onCategoryChosen(Category category) {
        for (BaseFormField<?> field : getAllFields()) {
            if (field instanceof CategoryField) {
                ((CategoryField) field).updateCategory(category);
            }
        }
    }
}
