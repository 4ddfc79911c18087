/*
 * Contract for form field views covering state, error, label, enabled, read-only and hidden
 * display, plus clearing the value. Placeholder and appearance default to doing nothing.
 */
package ng.jiji.views.fields;

import android.view.View;

import ng.jiji.views.R;

public interface IFieldView {

    void showFieldState(ValueState state);

    void showError(CharSequence error);

    void showLabel(CharSequence label);

    default void showPlaceholder(CharSequence placeholder) {}

    default void setFieldName(String name) {
        // Null or empty names leave the root view's tag and content description unchanged.
        if (name != null && !name.isEmpty()) {
            getRootView().setTag(R.id.attr_name, name);
            getRootView().setContentDescription(name);
        }
    }

    void setViewEnabled(boolean enabled);

    void setViewReadOnly(boolean readonly);

    void setHidden(boolean hidden);

    void clearValue();

    View getRootView();

    default void setAppearanceSettings(AppearanceSettings settings) {}
}
