package ng.jiji.app.pages.search_filters.view;

import ng.jiji.app.common.page.form.view.BaseFormView;
import ng.jiji.app.pages.search_filters.base.BaseFilterPresenter;
import ng.jiji.fields.delegates.IFieldViewFactory;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.fields.fields.CustomItemSelectionPopupField;
import ng.jiji.views.page.IPageContext;

/**
 * The form view of a filters form, bound to its filter presenter. The sort order and the time
 * period open their own choice.
 */
public class FilterFormView extends BaseFormView {

    public FilterFormView(IPageContext context, BaseFilterPresenter<?, ?, ?> presenter, IFieldViewFactory viewFactory) {
        super(context, presenter, viewFactory);
    }

    @Override
    public void openFieldValuePicker(BaseFormField<?> field) {
        switch (field.getAttribute().getInputType()) {
            case "sort_order":
            case "time_period":
                if (field instanceof CustomItemSelectionPopupField) {
                    openAttrDialogPickerAdsShowOrder((CustomItemSelectionPopupField<?>) field);
                }
                break;
            default:
                super.openFieldValuePicker(field);
        }
    }
}
