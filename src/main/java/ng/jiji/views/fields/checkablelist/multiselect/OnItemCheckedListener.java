package ng.jiji.views.fields.checkablelist.multiselect;

/**
 * Told of each item checked or unchecked in a list.
 */
public interface OnItemCheckedListener<Item> {

    void onCheckedChanged(Item item, boolean isChecked);
}
