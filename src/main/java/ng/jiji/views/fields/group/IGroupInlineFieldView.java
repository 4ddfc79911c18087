package ng.jiji.views.fields.group;

import android.view.View;

import java.util.List;

import ng.jiji.utils.collections.Triple;
import ng.jiji.views.fields.IFieldView;

/**
 * A field of several groups of values (e.g. work experience entries), edited one at a time in
 * place.
 */
public interface IGroupInlineFieldView<T> extends IFieldView {

    void showAddLabel(CharSequence label);

    void setDelegate(IInlineGroupFieldViewDelegate<T> delegate);

    /**
     * One row per group: its readable values, its error (null when valid) and the group.
     */
    void showValuesWithErrors(List<Triple<String[], CharSequence, T>> groups);

    /**
     * Opens the editor of the group at index, made of the given field views.
     */
    void showGroupEditor(int index, T group, List<? extends View> fieldViews, boolean isNew);

    void scrollIntoView();
}
