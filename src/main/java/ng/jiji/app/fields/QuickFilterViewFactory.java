/*
 * Creates compact filter views for quick filters. Sliders become range pickers, other types come
 * from the parent factory, and each non-null result gets a newly built compact appearance.
 */
package ng.jiji.app.fields;

import android.content.Context;

import ng.jiji.views.fields.AppearanceSettings;
import ng.jiji.views.fields.IFieldView;
import ng.jiji.views.fields.universal.RangePickerView;

public class QuickFilterViewFactory extends DefaultFilterViewFactory {

    public QuickFilterViewFactory(Context context) {
        super(context);
    }

    @Override
    protected IFieldView createFieldView(String type, String subtype) {
        IFieldView view;
        switch (type) {
            case "slider":
                view = new RangePickerView(context);
                break;
            default:
                view = super.createFieldView(type, subtype);
        }
        // A null view from the parent is returned as is, without settings.
        if (view != null) {
            view.setAppearanceSettings(
                new AppearanceSettings.Builder()
                    .compact()
                    .build()
            );
        }
        return view;
    }
}
