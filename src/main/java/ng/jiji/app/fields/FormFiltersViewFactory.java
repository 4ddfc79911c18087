/*
 * Extends the default filter view factory with one fallback. When the parent factory returns no
 * view for the "price_range" type, it builds a price range input labelled with the currency symbol
 * from the app preferences.
 */
package ng.jiji.app.fields;

import android.content.Context;

import ng.jiji.app.JijiApp;
import ng.jiji.views.fields.IFieldView;
import ng.jiji.views.fields.factory.FormFieldBuilder;
import ng.jiji.views.fields.price.PriceRangeInputView;

public class FormFiltersViewFactory extends DefaultFilterViewFactory {

    public FormFiltersViewFactory(Context context) {
        super(context);
    }

    @Override
    protected IFieldView createFieldView(String type, String subtype) {
        IFieldView view = super.createFieldView(type, subtype);
        if (view == null && "price_range".equals(type)) {
            view = FormFieldBuilder.priceRange(context);
            ((PriceRangeInputView)view).setCurrency(
                    JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol()
            );
        }
        return view;
    }
}
