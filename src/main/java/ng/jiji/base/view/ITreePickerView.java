/*
 * View for picking an item from a tree: it shows the current path, a level's items with a search
 * string, and finishes with the chosen item.
 */
package ng.jiji.base.view;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public interface ITreePickerView<Item> extends IBaseView {

    void showPath(Item currentItem, List<Item> path);

    void showItems(List<Item> levels, List<Item> items, String search, boolean animate, boolean complete);

    void pickItemAndFinish(Item item);

    void scrollToEachItemOnEachLevel(List<Item> path);
}
