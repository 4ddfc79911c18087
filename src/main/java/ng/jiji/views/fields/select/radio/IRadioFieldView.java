/*
 * Contract for a loadable field that shows id-labelled options as radio choices and reports the
 * chosen id to a listener.
 */
package ng.jiji.views.fields.select.radio;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import java.util.List;

import ng.jiji.views.fields.OnValueChangedListener;
import ng.jiji.views.fields.select.ILoadableFieldView;

public interface IRadioFieldView extends ILoadableFieldView {

    void setListener(@Nullable OnValueChangedListener<Integer> listener);

    void showAllValues(@Nullable List<Pair<Integer, String>> allOptions, int selectedId);

}
