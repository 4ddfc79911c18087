/*
 * Callback invoked with the item the user chose from a selection.
 */
package ng.jiji.views.fields.select;

public interface OnItemSelectedListener<Item> {

    void onItemSelected(Item item);

}
