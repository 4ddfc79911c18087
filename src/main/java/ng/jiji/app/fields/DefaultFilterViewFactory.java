/*
 * Adds view types used only by filters, such as select, multiselect, rental type, slider and the
 * time-period and sort-order popups. They are checked ahead of the general field view mapping,
 * which handles every other input type.
 */
package ng.jiji.app.fields;

import android.content.Context;

import ng.jiji.app.pages.search.views.SortOrderPopupSelectView;
import ng.jiji.app.pages.search.views.TimePeriodPopupSelectView;
import ng.jiji.views.fields.IFieldView;
import ng.jiji.views.fields.factory.FormFieldBuilder;

/**
 * Package-private and abstract, so it is used only through subclasses such as
 * CustomAppearanceViewFactory.
 */
abstract class DefaultFilterViewFactory extends DefaultFieldViewFactory {

    DefaultFilterViewFactory(Context context) {
        super(context);
    }

    @Override
    protected IFieldView createFieldView(String inputType, String dataType) {
        switch (inputType) {
            case "select":
                return FormFieldBuilder.select(context);
            case "multiselect":
                return FormFieldBuilder.multiSelect(context);
            case "rental_type":
                return FormFieldBuilder.rentalType(context);
            case "slider":
                return FormFieldBuilder.slider(context);
            case "time_period":
                return new TimePeriodPopupSelectView(context);
            case "sort_order":
                return new SortOrderPopupSelectView(context);
        }

        // Unmatched types, including multi_select and radio, fall through to the parent's mapping.
        return super.createFieldView(inputType, dataType);
    }

}
