package ng.jiji.views.popups;

import android.content.Context;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import java.util.List;

/**
 * Builds a popup menu at an anchor in two groups: first (main) items, then second items under a
 * divider. Item clicks go to the listener by item id.
 */
public class PopupMenuBuilder {

    private static final int FIRST_GROUP = 1;
    private static final int SECOND_GROUP = 2;

    private final PopupMenu popupMenu;
    private int order = 0;

    public PopupMenuBuilder(Context context, View anchor, PopupMenu.OnMenuItemClickListener listener) {
        popupMenu = new PopupMenu(context, anchor);
        popupMenu.setOnMenuItemClickListener(listener);
    }

    public PopupMenuBuilder first(int id, CharSequence title) {
        return first(id, title, true);
    }

    /**
     * The item is added only when visible is true.
     */
    public PopupMenuBuilder first(int id, CharSequence title, boolean visible) {
        return add(FIRST_GROUP, id, title, visible);
    }

    public PopupMenuBuilder second(int id, CharSequence title) {
        return second(id, title, true);
    }

    public PopupMenuBuilder second(int id, CharSequence title, boolean visible) {
        return add(SECOND_GROUP, id, title, visible);
    }

    public PopupMenuBuilder items(List<? extends IPopupMenuItem> items) {
        if (items != null) {
            for (IPopupMenuItem item : items) {
                add(item.isSecondary() ? SECOND_GROUP : FIRST_GROUP, item.getId(), item.getTitle(), true);
            }
        }
        return this;
    }

    private PopupMenuBuilder add(int group, int id, CharSequence title, boolean visible) {
        if (visible) {
            // Second-group items sort after all first-group ones.
            popupMenu.getMenu().add(group, id, group * 1000 + order++, title);
        }
        return this;
    }

    public Menu getMenu() {
        return popupMenu.getMenu();
    }

    public PopupMenu show() {
        popupMenu.getMenu().setGroupDividerEnabled(true);
        popupMenu.show();
        return popupMenu;
    }
}
