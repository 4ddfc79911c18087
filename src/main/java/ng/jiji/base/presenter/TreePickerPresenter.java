package ng.jiji.base.presenter;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ng.jiji.base.R;
import ng.jiji.base.view.ITreePickerView;
import ng.jiji.utils.interfaces.ITreeItemProvider;
import ng.jiji.views.fields.checkablelist.multiselect.OnItemCheckedListener;

/**
 * Shows a tree of items one level at a time. Picking an item with children opens its level, and
 * picking a leaf finishes with it. Model failures show a message and go to onNonFatalException
 * instead of propagating.
 */
public abstract class TreePickerPresenter<Item, View extends ITreePickerView<Item>>
    extends BasePresenter<View>
    implements OnItemCheckedListener<Item> {

    protected Item currentItem;
    protected boolean canChooseParent;
    private List<Item> currentPath;
    protected String search;

    public TreePickerPresenter(View view) {
        super(view);
    }

    @Override
    public void onViewActive(View view) {
        // Reattaches the view, since detachView may have cleared it.
        this.view = view;

        super.onViewActive(view);
    }

    protected abstract void onNonFatalException(Exception e);


    public abstract void setInitialData(Intent intent, Bundle state);

    /**
     * A blank query leaves search mode and redraws the tree. Otherwise results are shown flat at
     * an empty path. The trimmed query goes to the model, while the untrimmed one is kept for
     * display.
     */
    public void search(String query) {
        if (query == null || query.trim().isEmpty()) {
            search = null;
            presentItemTree(false);

        } else {
            search = query;
            List<Item> results = null;
            try {
                results = model().search(query.trim());
            } catch (Exception e) {
                results = new ArrayList<>();
                view.showInstantMessage(2000, R.string.db_fatal_error);
                onNonFatalException(e);
            }

            // Also runs on the empty fallback list when the model failed.
            results = postProcessItems(results);

            List<Item> path = Collections.emptyList();
            currentPath = path;
            view.showPath(currentItem, path);

            setItemsAtPath(path, results, true, true);
        }
    }

    protected void setItemsAtPath(List<Item> path, List<Item> items, boolean animated, boolean complete) {
        view.showItems(path, items, search, animated, complete);
    }

    protected List<Item> postProcessItems(List<Item> items) {
        return items;
    }

    protected List<Item> getTopLevelItems() {
        return getChildItems(null);
    }

    protected List<Item> getChildItems(Item parentItem) {
        List<Item> items;
        try {
            items = model().getChildItems(parentItem);
        } catch (Exception e) {
            items = new ArrayList<>();
            view.showInstantMessage(2000, R.string.db_fatal_error);
            onNonFatalException(e);
        }

        // A null list from the model is returned as is. Adding the parent row at index 0 needs a
        // mutable list.
        if (items != null) {
            if (shouldAddSelectableParent(parentItem, items)) {
                items.add(0, getSelectableParentItem(parentItem));
            }
        }
        return items;
    }

    /**
     * By default the parent row is offered only when choosing parents is allowed and the level is
     * not empty.
     */
    protected boolean shouldAddSelectableParent(Item parentItem, List<Item> items) {
        return canChooseParent && !items.isEmpty();
    }

    protected abstract Item getSelectableParentItem(Item currentParentItem);


    protected List<Item> getItems(int[] ids) {
        List<Item> items;
        try {
            items = model().getItems(ids);
        } catch (Exception e) {
            items = new ArrayList<>();
            view.showInstantMessage(2000, R.string.db_fatal_error);
            onNonFatalException(e);
        }
        return items;
    }

    protected Item getCurrentItem() {
        return currentItem;
    }

    protected List<Item> getCurrentPath() {
        return currentPath;
    }

    protected List<Item> getItemPath(Item item) {
        List<Item> path;
        try {
            path = model().getItemPath(item);
        } catch (Exception e) {
            path = new ArrayList<>();
            view.showInstantMessage(2000, R.string.db_fatal_error);
            onNonFatalException(e);
        }
        return path;
    }

    /**
     * With a current item, shows the top level and then each level along that item's path,
     * scrolled to it. Without one, only the top level is shown.
     */
    protected void presentItemTree(boolean animate) {
        List<Item> topItems;
        if (currentItem != null) {
            topItems = postProcessItems(getTopLevelItems());
            List<Item> path = getItemPath(currentItem);

            // descend along the path until a level with items is found
            while ((topItems == null || topItems.isEmpty()) && !path.isEmpty()) {
                // Each step consumes the first path element, so the remaining path starts below
                // the level now shown. Example: path [A, B] with an empty top level and children
                // under A gives A's children as the top level and path [B].
                topItems = postProcessItems(getChildItems(path.remove(0)));
            }

            // No level had items, so the current item is shown alone with an empty path.
            if (topItems == null || topItems.isEmpty()) {
                topItems = Collections.singletonList(currentItem);
                path = new ArrayList<>();
            }

            currentPath = path;

            view.showPath(currentItem, path);

            setItemsAtPath(Collections.<Item>emptyList(), topItems, animate, true);

            List<Item> pathSoFar = new ArrayList<>();

            for (int i = 0; i < path.size(); ++i) {

                Item pathItem = path.get(i);
                List<Item> pathItemChildren = postProcessItems(getChildItems(pathItem));

                // Levels without children are skipped, so pathSoFar can be shorter than path.
                if (pathItemChildren != null && !pathItemChildren.isEmpty()) {
                    pathSoFar.add(pathItem);
                    // Copied because pathSoFar keeps growing on later iterations.
                    setItemsAtPath(new ArrayList<Item>(pathSoFar), pathItemChildren, animate, true);
                }

            }

            if (!path.isEmpty() && currentItem != null) {
                List<Item> fullPath = new ArrayList<>(path);
                fullPath.add(currentItem);

                view.scrollToEachItemOnEachLevel(fullPath);
            }

        } else {
            topItems = postProcessItems(getTopLevelItems());

            List<Item> path = Collections.emptyList();
            currentPath = path;
            view.showPath(currentItem, path);
            setItemsAtPath(path, topItems, animate, true);
        }
    }

    /**
     * Returns null when the model throws.
     */
    public Item getItem(int itemID) {
        try {
            return model().getItem(itemID);
        } catch (Exception e) {
            view.showInstantMessage(2000, R.string.db_fatal_error);
            onNonFatalException(e);
            return null;
        }
    }

    public void present() {
        presentItemTree(true);
    }

    public abstract CharSequence getCurrentTitleForDepth(int depth);

    protected void setCurrentItem(Item currentItem) {
        this.currentItem = currentItem;
    }

    protected void setCanChooseParent(boolean canChooseParent) {
        this.canChooseParent = canChooseParent;
    }

    protected abstract ITreeItemProvider<Item> model();

    protected void finishWithItem(Item item) {
        view.pickItemAndFinish(item);
    }

    /**
     * The item's path with the item itself appended, copied so the model's list is left unchanged.
     */
    private List<Item> getAbsoluteItemPath(Item item) {
        List<Item> path = new ArrayList<>(getItemPath(item));
        path.add(item);
        return path;
    }

    /**
     * isChecked is not consulted. An item with children is opened; a leaf, or a failed child
     * lookup, finishes with that item.
     */
    @Override
    public void onCheckedChanged(Item item, boolean isChecked) {
        List<Item> newItems = getChildItems(item);
        if (newItems != null && !newItems.isEmpty()) {
            List<Item> absolutePath = getAbsoluteItemPath(item);
            currentPath = absolutePath;
            view.showPath(currentItem, absolutePath);
            newItems = postProcessItems(newItems);
            setItemsAtPath(absolutePath, newItems, true, false);

        } else {
            finishWithItem(item);
        }
    }
}
