/*
 * Builds an in-memory region tree for one category from a flat Region provider and answers tree
 * queries on it. preloadRegionsForCategory runs on AsyncTask's serial executor, filters regions by
 * category, groups them by parent id, links them downward from the parent-id-0 roots, and reports
 * the root count on the main thread. regionLeafMap indexes every kept leaf by id for getItem,
 * getItems, search and getAllItems, and clear unlinks and empties both structures.
 */
package ng.jiji.app.pages.pickers.region;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ng.jiji.regions.entities.Region;
import ng.jiji.utils.interfaces.BaseResponse;
import ng.jiji.utils.interfaces.IBaseRequestCallback;
import ng.jiji.utils.interfaces.ITreeItemProvider;
import ng.jiji.utils.interfaces.Status;

class RegionLeafProvider implements ITreeItemProvider<RegionLeaf> {

    private final ITreeItemProvider<Region> provider;

    /**
     * Id to leaf for every region that passed the category filter; a later region with the same id
     * replaces the earlier entry.
     */
    private final Map<Integer, RegionLeaf> regionLeafMap;
    /**
     * Leaves with parent id 0; getChildItems(null) hands out this same list, not a copy.
     */
    private final List<RegionLeaf> roots;

    RegionLeafProvider(ITreeItemProvider<Region> base) {
        provider = base;
        roots = new ArrayList<>();
        regionLeafMap = new HashMap<>();
    }

    /**
     * Loads the region tree into the memory
     */
    void preloadRegionsForCategory(final int categoryId, final IBaseRequestCallback<Integer> callback) {
        // The serial executor runs queued preloads one at a time, in submission order.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                Map<Integer, List<RegionLeaf>> tree = new HashMap<>();
                Stream.of(provider.getAllItems())
                        .filter(region -> {
                            // Filter the categories
                            if (region.categoryIds == null || region.categoryIds.length == 0) {
                                return true;
                            }
                            for (int i = 0; i < region.categoryIds.length; i++) {
                                if (region.categoryIds[i] == categoryId) {
                                    return true;
                                }
                            }
                            return false;
                        }).map(RegionLeaf::new)
                        .forEach(leaf -> {
                            // Leaves are grouped by parent id; a leaf whose parent was filtered
                            // out is never reached from the roots, yet stays in regionLeafMap and
                            // so can still be found by getItem and search.
                            List<RegionLeaf> parentGroup = tree.get(leaf.region.parentId);
                            if (parentGroup == null) {
                                parentGroup = new ArrayList<>();
                                tree.put(leaf.region.parentId, parentGroup);
                            }
                            parentGroup.add(leaf);
                            regionLeafMap.put(leaf.region.id, leaf);
                        });
                // Parent id 0 marks the top level; the roots are replaced only when some top-level
                // regions exist.
                List<RegionLeaf> topRegions = tree.remove(0);
                if (topRegions != null) {
                    roots.clear();
                    roots.addAll(topRegions);
                    for (RegionLeaf leaf : topRegions) {
                        linkTree(leaf, tree);
                    }
                }
            } catch (Exception e) {
                // The exception is printed and swallowed; the callback below still fires with
                // whatever roots hold.
                e.printStackTrace();
            }
            // Return the result on the UI thread
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(new BaseResponse<>(roots.size(), Status.S_OK)));
        });
    }

    private void linkTree(RegionLeaf top, Map<Integer, List<RegionLeaf>> tree) {
        // Each child list is removed from the map when used, so the depth-first recursion links
        // each parent's children once.
        List<RegionLeaf> childs = tree.remove(top.region.id);
        if (childs != null) {
            top.link(childs);
            for (RegionLeaf child : childs) {
                linkTree(child, tree);
            }
        }
    }

    void clear() {
        for (RegionLeaf leaf : roots) {
            // Only the roots and their direct children are unlinked; the maps are then emptied.
            leaf.unlink();
        }
        roots.clear();
        regionLeafMap.clear();
    }

    @Override
    public List<RegionLeaf> getAllItems() {
        // A copy, in HashMap order.
        return new ArrayList<>(regionLeafMap.values());
    }

    @Override
    public List<RegionLeaf> search(String query) {
        List<RegionLeaf> startWithRegions = new ArrayList<>();
        List<RegionLeaf> containRegions = new ArrayList<>();

        // Locale.US keeps case folding independent of the device locale, e.g. of the Turkish
        // dotless i.
        String lowerCaseQuery = query.toLowerCase(Locale.US);
        // The leading space matches the query at the start of any later word: query "lag" matches
        // "Lagos" as a prefix and "Ikeja Lagos" as a word, but not "Ilagos".
        String lowerCaseSeparateQuery = " " + lowerCaseQuery;
        for (Map.Entry<Integer, RegionLeaf> regionEntry : regionLeafMap.entrySet()) {
            String name = regionEntry.getValue().region.name.toLowerCase(Locale.US);
            if (name.startsWith(lowerCaseQuery)) {
                startWithRegions.add(regionEntry.getValue());
            } else if (name.contains(lowerCaseSeparateQuery)) {
                containRegions.add(regionEntry.getValue());
            }
        }
        // Prefix matches come first, then word matches; inside each group the order follows map
        // iteration.
        startWithRegions.addAll(containRegions);
        return startWithRegions;
    }

    @Override
    public List<RegionLeaf> getChildItems(RegionLeaf parent) {
        if (parent == null) {
            return roots;
        } else {
            // Returns the live list, or null for a leaf without children.
            return parent.childRegions;
        }
    }

    @Override
    public List<RegionLeaf> getItemPath(RegionLeaf leaf) {
        List<RegionLeaf> path = new ArrayList<>();
        RegionLeaf parent = leaf.parent;
        while (parent != null) {
            path.add(0, parent);
            parent = parent.parent;
        }
        return path;
    }

    @Override
    public RegionLeaf getItem(int id) {
        return regionLeafMap.get(id);
    }

    @Override
    public List<RegionLeaf> getItems(int[] ids) {
        // Ids with no leaf are skipped, so the result can be shorter than ids but keeps their
        // order.
        List<RegionLeaf> results = new ArrayList<>(ids.length);
        for (int id : ids) {
            RegionLeaf r = regionLeafMap.get(id);
            if (r != null) {
                results.add(r);
            }
        }
        return results;
    }

}
