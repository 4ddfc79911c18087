package ng.jiji.app.pages.search_filters.base;

import java.util.List;

import ng.jiji.app.common.page.form.view.IBaseFormView;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.fields.fields.BaseFormField;

/**
 * View side of BaseFilterPresenter: shows the filter fields, their loading state and the picker
 * errors.
 */
public interface IBaseFilterView extends IBaseFormView {

    void showFilters(List<? extends BaseFormField<?>> fields, boolean saveFilters);

    void showFiltersLoadingState(boolean finished);

    void showFiltersLoadingError();

    /**
     * parents is null for an attribute with no parent, else the dependency chain from the
     * attribute up.
     */
    void showNoAttrValuesError(IFieldParams attrInfo, List<IFieldParams> parents);
}
