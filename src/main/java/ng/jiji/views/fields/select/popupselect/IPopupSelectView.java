/*
 * Contract for a field that shows a text value and sends picker events to a typed delegate.
 */
package ng.jiji.views.fields.select.popupselect;

import ng.jiji.views.fields.IFieldView;

public interface IPopupSelectView<Item> extends IFieldView {

    void setDelegate(IPopupSelectionFieldDelegate<Item> delegate);

    void showValue(String value);

}
