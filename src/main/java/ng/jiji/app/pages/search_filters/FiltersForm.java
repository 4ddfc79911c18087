/*
 * Search filter form that adds category, region and free-text query fields, each created from the
 * field factory, to the fields of BaseFiltersForm. saveValuesToRequest and loadValuesFromRequest
 * copy the same four fields, after the base class's own, to and from a
 * SearchRequestSnapshotStream, and the chooser callbacks push a picked region or category into its
 * field. updateFilterRanges applies min and max limits from FilterDynamicData to the range fields.
 */
package ng.jiji.app.pages.search_filters;

import android.content.Context;

import java.util.Map;

import ng.jiji.app.fields.CustomFiltersProvider;
import ng.jiji.app.fields.SearchRequestSnapshotStream;
import ng.jiji.app.pages.search_filters.base.BaseFiltersForm;
import ng.jiji.categories.entities.Category;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.fields.fields.CategoryField;
import ng.jiji.fields.fields.IFormFieldFactory;
import ng.jiji.fields.fields.InputStringField;
import ng.jiji.fields.fields.NumbersRangeField;
import ng.jiji.fields.fields.RegionField;
import ng.jiji.regions.entities.Region;

public class FiltersForm extends BaseFiltersForm {

    private final CategoryField categoryField;
    private final RegionField regionField;
    private final InputStringField<?> queryField;

    FiltersForm(Context context, IFormFieldFactory fieldFactory) {
        super(fieldFactory);

        // The casts assume the factory returns these field types for these parameter sets; any
        // other type throws ClassCastException here.
        categoryField = (CategoryField) fieldFactory.createFormField(CustomFiltersProvider.categoryFilterParams(context));
        regionField = (RegionField) fieldFactory.createFormField(CustomFiltersProvider.regionFilterParams(context));
        regionField.setParentAllowed(true);
        queryField = (InputStringField) fieldFactory.createFormField(CustomFiltersProvider.searchQueryField());
    }

    CategoryField getCategoryField() {
        return categoryField;
    }

    RegionField getRegionField() {
        return regionField;
    }

    @Override
    public void saveValuesToRequest(SearchRequestSnapshotStream data) {
        super.saveValuesToRequest(data);
        data.write(categoryField);
        data.write(regionField);
        // sortOrderField is inherited from the base form but is written here, next to the other
        // fields this form saves.
        data.write(sortOrderField);
        data.write(queryField);
    }

    @Override
    public void loadValuesFromRequest(SearchRequestSnapshotStream data) {
        super.loadValuesFromRequest(data);
        data.read(categoryField);
        data.read(regionField);
        data.read(sortOrderField);
        data.read(queryField);
    }

    @Override
    public void setFixedParentCategoryId(int fixedParentCategoryId) {
        // The field is set in the constructor, so the base class version runs only if the factory
        // gave null.
        if (categoryField != null) {
            categoryField.setFixedParentCategoryId(fixedParentCategoryId);
        } else {
            super.setFixedParentCategoryId(fixedParentCategoryId);
        }
    }

    @Override
    public void onRegionChosen(Region region) {
        if (regionField != null) {
            regionField.updateRegion(region);
        } else {
            super.onRegionChosen(region);
        }
    }

    @Override
    public void onCategoryChosen(Category category) {
        if (categoryField != null) {
            categoryField.updateCategory(category);
        } else {
            super.onCategoryChosen(category);
        }
    }

    public void updateFilterRanges(Map<String, RangeFilterData> ranges) {
        // Only NumbersRangeField fields are touched; a field with no matching entry keeps its
        // current limits.
        for (BaseFormField<?> field : getAllFields()) {
            if (field instanceof NumbersRangeField) {
                RangeFilterData rangeFilterData = ranges.get(field.getName());
                // A field named "price_range" falls back to the "price" entry: when ranges holds
                // only "price", its min and max set that field.
                if (rangeFilterData == null && field.getName().equals("price_range")) {
                    rangeFilterData = ranges.get("price");
                }

                if (rangeFilterData != null) {
                    ((NumbersRangeField) field).setRangeLimits(rangeFilterData.getMin(), rangeFilterData.getMax());
                }
            }
        }
    }
}
