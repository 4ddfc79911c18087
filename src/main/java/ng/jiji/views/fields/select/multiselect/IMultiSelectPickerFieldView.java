/*
 * Contract for a loadable field that picks several options by integer id, reports the chosen id
 * set to a listener, and opens a picker through a delegate or picks inline.
 */
package ng.jiji.views.fields.select.multiselect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import java.util.List;
import java.util.Set;

import ng.jiji.views.fields.IFieldViewPickerDelegate;
import ng.jiji.views.fields.OnValueChangedListener;
import ng.jiji.views.fields.select.ILoadableFieldView;

public interface IMultiSelectPickerFieldView extends ILoadableFieldView {

    void setListener(OnValueChangedListener<Set<Integer>> listener);

    void setDelegate(IFieldViewPickerDelegate delegate);

    void setInlinePickModeEnabled(boolean enabled);

    /**
     * Each option pairs an id with its display text; the list may be null but selectedIds may not,
     * so an empty set stands for no selection.
     */
    void showValue(
            @Nullable List<Pair<Integer, String>> optionList,
            @NonNull Set<Integer> selectedIds
    );

}
