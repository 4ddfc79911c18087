/*
 * Builds filter and field views exactly as its parent factory does, then gives each non-null view
 * the AppearanceSettings passed in at construction, so every widget of the form is styled by one
 * shared settings object.
 */
package ng.jiji.app.fields;

import android.content.Context;

import ng.jiji.views.fields.AppearanceSettings;
import ng.jiji.views.fields.IFieldView;

public class CustomAppearanceViewFactory extends DefaultFilterViewFactory {

    private final AppearanceSettings appearanceSettings;

    public CustomAppearanceViewFactory(Context context, AppearanceSettings appearanceSettings) {
        super(context);
        this.appearanceSettings = appearanceSettings;
    }

    @Override
    protected IFieldView createFieldView(String inputType, String dataType) {
        IFieldView view = super.createFieldView(inputType, dataType);
        // A null view means no input type matched, so there is nothing to style and null passes on
        // to the caller.
        if (view != null) {
            view.setAppearanceSettings(appearanceSettings);
        }
        return view;
    }
}
