/*
 * Joins the picker-opening callback with the item-selected callback, so one delegate both opens
 * the popup and receives the chosen item.
 */
package ng.jiji.views.fields.select.popupselect;

import ng.jiji.views.fields.IFieldViewPickerDelegate;
import ng.jiji.views.fields.select.OnItemSelectedListener;

public interface IPopupSelectionFieldDelegate<Item>
    extends OnItemSelectedListener<Item>, IFieldViewPickerDelegate
{

}
