/*
 * Drives the category picker by deciding which categories the tree shows, adding "All ..." choices
 * for parents, recording search strings and returning the pick. setInitialData reads the launching
 * Intent into the limit, exclude, fixed-parent and count fields. present, the tree hooks
 * (getTopLevelItems, getChildItems, getItemPath, postProcessItems) and isCategoryAllowed then read
 * those fields, so setInitialData must run before present for the Intent's options to apply. When
 * counts are given with no limit or exclusion, present shows one flat list sorted by ad count
 * instead of the tree. finishWithItem logs each kept search and maps a synthetic "All ..." item
 * back to the stored category.
 */
package ng.jiji.app.pages.pickers.category;

import android.content.Intent;
import android.os.Bundle;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.base.presenter.TreePickerPresenter;
import ng.jiji.base.view.ITreePickerView;
import ng.jiji.categories.entities.Category;
import ng.jiji.categories.providers.ICategoriesProvider;
import ng.jiji.utils.interfaces.ITreeItemProvider;
import ng.jiji.utils.json.JSON;

import org.json.JSONArray;

public class CategoryPresenter extends TreePickerPresenter<Category, ITreePickerView<Category>> {

    /**
     * Ids allowed in the list: an item passes if its own id or its parent id is here. Null or
     * empty means no limit.
     */
    private Set<Integer> limitedIds;
    /**
     * Ids hidden from the list, filled from the provider's read-only ids when picking for an
     * advert. Items are matched on their id or their parent id.
     */
    private Set<Integer> excludeIds;
    /**
     * Parent whose children become the top level, where any value <= 0 means none. It is set only
     * from the Intent and goes back to -1 when that parent is not found.
     */
    private int fixedParentCategoryId = -1;

    private long postAdvertId;
    /**
     * Search strings typed in this picker, kept so that none is a substring of another, and logged
     * on finish.
     */
    private Set<String> searches = new HashSet<>();
    /**
     * Ad count per category id, read from the Intent, where key 0 holds the total for "All
     * Categories". It is null when the extra is absent or empty.
     */
    private Map<Integer, Integer> counts;

    private ICategoriesProvider model;

    CategoryPresenter(ITreePickerView<Category> view) {
        super(view);
        model = JijiApp.app().getCategoriesProvider();
    }

    protected ITreeItemProvider<Category> model() { return model; }

    @Override
    public void present() {
        // Exclusion or a limit forces the normal tree even when counts exist; only counts on their
        // own switch to the flat sorted list.
        if (excludeIds != null && !excludeIds.isEmpty()) {
            super.present();
        } else if (limitedIds != null && !limitedIds.isEmpty()) {
            super.present();
        } else if (counts != null && !counts.isEmpty()) {
            List<Category> items = getAllItemsWithCounts();
            view.showItems(Collections.<Category>emptyList(), items, null, true, true);
            if (currentItem != null)
                view.showPath((Category) currentItem, Collections.<Category>emptyList());
        } else {
            super.present();
        }
    }

    @Override
    public void search(String found) {
        addToHistoryIfUnique(found);
        super.search(found);
    }

    /**
     * Keeps only the longest of nested strings. With {"car"} stored, "cars" replaces "car", while
     * "ca" is dropped because "car" already contains it. Only the first shorter match is replaced
     * before returning.
     */
    private void addToHistoryIfUnique(String found) {
        if (found == null || found.isEmpty() || searches.contains(found)) return;
        Iterator<String> iterator = searches.iterator();
        while (iterator.hasNext()) {
            String str = iterator.next();
            if (str.length() >= found.length()) {
                if (str.contains(found)) return;
            } else {
                if (found.contains(str)) {
                    iterator.remove();
                    searches.add(found);
                    return;
                }
            }
        }
        searches.add(found);
    }

    /**
     * Builds the flat list from every id in counts. Top-level items become selectable "All X"
     * rows, and a parent with fewer than three listed children is removed. An "All Categories" row
     * carrying the total is added if no item with id 0 came back, and the list is sorted by ad
     * count.
     */
    private List<Category> getAllItemsWithCounts() {
        final int[] array = new int[counts.size()];
        final Iterator<Integer> iterator = counts.keySet().iterator();
        for (int i = 0; iterator.hasNext(); ++i) {
            array[i] = iterator.next();
        }

        final Integer totalCount = counts.get(0);
        final List<Category> result = getItems(array);

        // Counts how many returned items sit under each parent id; for example, children 5 and 6
        // under parent 2 give {2: 2}.
        final Map<Integer, Integer> map = new HashMap<>();
        for (final Category item: result) {
            if (item.parentId <= 0) {
                item.setIsSelectableParent(true);
                item.name = "All " + item.name;
            } else {
                final Integer count = map.get(item.parentId);
                map.put(item.parentId, (count != null) ? (count + 1) : 1);
            }
        }
        for (final Map.Entry<Integer, Integer> entry: map.entrySet()) {
            // With {2: 2}, the item with id 2 is removed, so parents with under three listed
            // children are not shown. Only the first item with that id goes, and the break stops
            // iterating the list once it has changed.
            if (entry.getValue() < 3) {
                for (final Category item : result) {
                    if (item.id == entry.getKey()) {
                        result.remove(item);
                        break;
                    }
                }
            }
        }

        if (totalCount != null) {
            boolean isAllImportedAlready = false;
            for (final Category item: result)
                if (item.id == 0) {
                    isAllImportedAlready = true;
                    break;
                }
            if (!isAllImportedAlready) {
                final Category all = new Category(0, 0, "All Categories", "", totalCount, 0.01f);
                all.setIsSelectableParent(true);
                result.add(all);
            }
        }

        postProcessItems(result);

        // Sorts in descending order of totalAds, so counts 10, 40 and 25 come out as 40, 25, 10.
        Collections.sort(result, (o1, o2) -> o2.totalAds - o1.totalAds);

        return result;
    }

    @Override
    public void setInitialData(Intent i, Bundle bundle) {
        // Cleared on each call so that options from an earlier call don't carry over.
        limitedIds = null;
        excludeIds = null;
        counts = null;

        if (i != null) {
            int initId = i.getIntExtra(CategoryTreePickerActivity.Param.ID, 0);
            // An id <= 0 leaves the current item unset.
            if (initId > 0)
                setCurrentItem(getItem(initId));

            setCanChooseParent(i.getBooleanExtra(CategoryTreePickerActivity.Param.PARENT_ALLOWED, false));

            if (i.getBooleanExtra(CategoryTreePickerActivity.Param.FOR_POST_AD, false)) {
                excludeIds = model.getReadOnlyCategoryIds(view.getApplicationContext());
                postAdvertId = i.getLongExtra(CategoryTreePickerActivity.Param.POST_ADVERT_ID, 0);
            }

            try {
                // An explicit id list takes precedence, because FIXED_PARENT_ID is read only when
                // CATEGORY_IDS is absent. An empty id list leaves limitedIds null.
                if (i.hasExtra(CategoryTreePickerActivity.Param.CATEGORY_IDS)) {
                    JSONArray ids = new JSONArray(i.getStringExtra(CategoryTreePickerActivity.Param.CATEGORY_IDS));
                    if (ids.length() > 0)
                        limitedIds = new HashSet<>(Stream.of(JSON.wrap(ids).intIterator()).toList());
                } else if (i.hasExtra(CategoryTreePickerActivity.Param.FIXED_PARENT_ID)) {
                    fixedParentCategoryId = i.getIntExtra(CategoryTreePickerActivity.Param.FIXED_PARENT_ID, -1);
                    if (fixedParentCategoryId > 0) {
                        Category parentCategory = (Category) model().getItem(fixedParentCategoryId);
                        if (parentCategory != null) {
                            List<Category> children = getChildItems(parentCategory);
                            // Limiting to the fixed parent's children also lets their own children
                            // through, since isCategoryAllowed matches parent ids too.
                            limitedIds = new HashSet<>(Stream.of(children).map(category -> category.id).toList());
                        } else {
                            fixedParentCategoryId = -1;
                        }
                    }
                }

                // COUNTS is a JSON array of [id, count] pairs as written by
                // CategoryTreePickerActivity.createIntent, and missing values read as 0.
                if (i.hasExtra(CategoryTreePickerActivity.Param.COUNTS)) {
                    JSONArray arr = new JSONArray(i.getStringExtra(CategoryTreePickerActivity.Param.COUNTS));
                    counts = new HashMap<>(arr.length());
                    for (int ind = 0; ind < arr.length(); ++ind) {
                        JSONArray counter = arr.optJSONArray(ind);
                        counts.put(counter.optInt(0, 0), counter.optInt(1, 0));
                    }
                    if (counts.isEmpty())
                        counts = null;
                }
            } catch (Exception e) {
                // Any JSON error ends parsing here. Counts already put into the map stay, and the
                // empty check above is skipped.
                e.printStackTrace();
            }
        } else {
            setCanChooseParent(false);
        }
    }

    /**
     * A selectable "All X" row has no children, so choosing it does not open a deeper level.
     */
    protected List<Category> getChildItems(Category parent) {
        if (parent != null && parent.isSelectableParent())
            return new ArrayList<>();
        else
            return super.getChildItems(parent);
    }

    @Override
    protected List<Category> getItemPath(Category leaf) {
        // With a fixed parent, the path stops at that parent: it is empty for null, for the parent
        // itself and for its direct children.
        if (fixedParentCategoryId > 0) {
            if (leaf == null || leaf.id == fixedParentCategoryId || leaf.parentId == fixedParentCategoryId)
                return new ArrayList<>();
        }
        return super.getItemPath(leaf);
    }

    protected List<Category> getTopLevelItems() {
        if (fixedParentCategoryId > 0) {
            Category category = getItem(fixedParentCategoryId);
            if (category != null)
                return getChildItems(category);
        }
        return super.getTopLevelItems();
    }

    @Override
    protected Category getSelectableParentItem(Category parent) {
        // A null parent stands for the root and gives an id-0 "All Categories" item. Otherwise a
        // copy named "All " + name keeps the parent's id, and the stored category is left
        // unchanged.
        if (parent == null)
            parent = new Category(0, 0, "All Categories", "", 0, 0.01f);
        else
            parent = new Category(parent.id, parent.parentId, "All " + parent.name, parent.slug, parent.getTotalAds(), parent.targetPrice);
        parent.setIsSelectableParent(true);
        return parent;
    }

    @Override
    protected void finishWithItem(Category chosen) {
        // A synthetic "All X" item is swapped for the stored category with the same id before
        // returning.
        if (chosen != null && chosen.isSelectableParent())
            chosen = getItem(chosen.id);

        // Logs one event per kept search string, tagged with the advert id, which is 0 when not
        // posting an ad.
        for (String search : searches)
            JijiApp.app().getEventsManager().log(new Event.SimpleTagEvent("postad_categories_search", search + "_" + postAdvertId, chosen == null ? "null" : chosen.name));

        super.finishWithItem(chosen);
    }

    /**
     * Example with limitedIds {2} and excludeIds {7}: item 5 under parent 2 passes, item 7 under
     * parent 2 fails, and item 9 under parent 3 fails.
     */
    private boolean isCategoryAllowed(int id, int parentId) {
        if (limitedIds != null && !limitedIds.isEmpty()) {
            if (!limitedIds.contains(id) && !limitedIds.contains(parentId))
                return false;
        }
        if (excludeIds != null && !excludeIds.isEmpty()) {
            if (excludeIds.contains(id) || excludeIds.contains(parentId))
                return false;
        }
        return true;
    }

    /**
     * With counts, keeps only items whose count is present and non-zero, and copies that count
     * into totalAds. Without counts, every totalAds is set to 0 so no count shows.
     */
    private List<Category> filterZeroCategories(List<Category> items) {
        if (counts != null && !counts.isEmpty()) {
            return Stream.of(items).filter(item -> {
                Integer count = counts.get(item.id);
                if (count == null || count == 0)
                    return false;
                else {
                    item.totalAds = count;
                    return true;
                }
            }).toList();
        } else {
            for (Category item : items)
                item.totalAds = 0;
            return items;
        }
    }

    @Override
    protected List<Category> postProcessItems(List<Category> items) {
        if ((limitedIds == null || limitedIds.isEmpty()) && (excludeIds == null || excludeIds.isEmpty())) {
            return filterZeroCategories(items);
        } else {
            // Limit and exclusion filtering runs before the zero-count filter.
            items = Stream.of(items).filter(item -> isCategoryAllowed(item.id, item.parentId)).toList();
            return filterZeroCategories(items);
        }
    }

    @Override
    public CharSequence getCurrentTitleForDepth(int depth) {
        if (depth == 0)
            return view.getApplicationContext().getString(R.string.find_category);
        else
            return view.getApplicationContext().getString(R.string.find_subcategory);
    }

    @Override
    protected void onNonFatalException(Exception e) {
        JijiApp.app().getEventsManager().log(new Event.NonFatal(e));
    }
}
