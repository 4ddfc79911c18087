/*
 * Builds filter views that bypass the parent factory for sliders, price ranges and the listed
 * select-like types, and falls back to the parent for every other type. Only views that come from
 * the parent get the appearance settings passed in at construction.
 */
package ng.jiji.app.fields;

import android.content.Context;

import ng.jiji.app.JijiApp;
import ng.jiji.views.fields.AppearanceSettings;
import ng.jiji.views.fields.IFieldView;
import ng.jiji.views.fields.universal.RangePickerView;
import ng.jiji.views.fields.universal.UniversalSelectView;

public class HighlightableFilterViewFactory extends DefaultFilterViewFactory {

    private final AppearanceSettings appearanceSettings;

    public HighlightableFilterViewFactory(Context context, AppearanceSettings appearanceSettings) {
        super(context);
        this.appearanceSettings = appearanceSettings;
    }

    @Override
    protected IFieldView createFieldView(String type, String subtype) {
        IFieldView view = null;
        switch (type) {
            case "slider":
                view = new RangePickerView(context);
                ((RangePickerView)view).setUnit(null);
                break;
            case "price_range":
                view = new RangePickerView(context);
                ((RangePickerView)view).setUnit(
                        JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol()
                );
                break;

            case "single_select":
            case "multi_select":
            case "category":
            case "multiselect":
            case "single_select_extend":
            case "select":
            case "radio":
            case "region":
            case "rental_type":
                view = new UniversalSelectView(context);
                break;

            default:
                // Appearance settings are applied in this branch alone. A null from the parent is
                // returned as null, and the views built in the cases above keep their own look.
                view = super.createFieldView(type, subtype);

                if (view != null) {
                    view.setAppearanceSettings(appearanceSettings);
                }

                break;
        }

        return view;
    }
}
