package ng.jiji.app.pages.search_filters.view;

import ng.jiji.app.common.page.form.view.BaseFormView;
import ng.jiji.app.pages.search_filters.base.BaseFilterPresenter;
import ng.jiji.fields.delegates.IFieldViewFactory;
import ng.jiji.views.page.IPageContext;

/**
 * The form view of a filters form, bound to its filter presenter.
 */
public class FilterFormView extends BaseFormView {

    public FilterFormView(IPageContext context, BaseFilterPresenter<?, ?, ?> presenter, IFieldViewFactory viewFactory) {
        super(context, presenter, viewFactory);
    }
}
