/*
 * Drives the region picker: it loads the category's region tree through RegionLeafProvider,
 * chooses an initial selection, and fills each level with a My Location row, optional Whole parent
 * rows, popular and other sections, and ad counts. Intent extras set the starting region, the
 * category, whether parents may be chosen, an optional whitelist of region ids and per-region
 * counts. Location lookup goes from the device location to an API region lookup to the shared
 * MyLocation, and is shown to the view as row states. When the view becomes inactive the loaded
 * tree is cleared.
 */
package ng.jiji.app.pages.pickers.region;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.annimon.stream.Stream;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.base.presenter.TreePickerPresenter;
import ng.jiji.location.LocationUtils;
import ng.jiji.regions.entities.Region;
import ng.jiji.utils.interfaces.ITreeItemProvider;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;

import org.json.JSONArray;

public class RegionPresenter extends TreePickerPresenter<RegionLeaf, IRegionTreePickerView<RegionLeaf>> {

    private final RegionLeafProvider model;
    /**
     * One leaf wrapping the shared MyLocation region, reused at every top-level listing; its
     * region changes in place once a location is found.
     */
    private final RegionLeaf myLocation;
    /**
     * Set from the first super.getTopLevelItems call and reused from then on.
     */
    private List<RegionLeaf> topLevelItems;

    private int categoryId;
    private int initialRegionId;
    private boolean hasLocationPermissions;

    /**
     * Null means no restriction; it is only set from a non-empty region_ids array.
     */
    private Set<Integer> limitedIds;
    /**
     * Region id to count; null when the extra is absent or has no entries.
     */
    private HashMap<Integer, Integer> counts;

    RegionPresenter(IRegionTreePickerView<RegionLeaf> view, RegionLeafProvider model) {
        super(view);
        myLocation = new RegionLeaf(MyLocation.MY_LOCATION);
        this.model = model;
        categoryId = 0;
        initialRegionId = 0;
        // Checked once at construction; a later grant does not change this flag, while row clicks
        // ask the view through ensureGPSPermissionsGranted.
        hasLocationPermissions = ContextCompat.checkSelfPermission(view.getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void setInitialData(@Nullable Intent intent, @Nullable Bundle savedState) {
        if (intent != null) {
            // 0 means no initial region; category 0 keeps only regions with no category list or
            // with 0 in it.
            initialRegionId = intent.getIntExtra("id", 0);
            categoryId = intent.getIntExtra("category_id", 0);
            setCanChooseParent(intent.getBooleanExtra("allow_choose_parent", false));
            try {
                if (intent.hasExtra("region_ids")) {
                    // A JSON array of ints, e.g. "[12,15]" gives the set {12, 15}.
                    JSONArray json = new JSONArray(intent.getStringExtra("region_ids"));
                    if (json.length() > 0) {
                        JSON wrapper = JSON.wrap(json);
                        Stream<Integer> ids = Stream.of(wrapper.intIterator());
                        limitedIds = new HashSet<>(ids.toList());
                    }
                }

                if (intent.hasExtra("counts")) {
                    // An array of [regionId, count] pairs, e.g. "[[12,40],[15,3]]" maps 12 to 40
                    // and 15 to 3; a missing value in a pair reads as 0.
                    JSONArray latLonCounts = new JSONArray(intent.getStringExtra("counts"));
                    counts = new HashMap<>(latLonCounts.length());
                    for (int i = 0; i < latLonCounts.length(); i++) {
                        JSONArray leafCount = latLonCounts.optJSONArray(i);
                        counts.put(leafCount.optInt(0, 0), leafCount.optInt(1, 0));
                    }
                    if (counts.isEmpty()) {
                        counts = null;
                    }
                }
            } catch (Exception e) {
                // A parse failure is printed, and whatever was set before it stays, e.g.
                // limitedIds survives a bad counts extra.
                e.printStackTrace();
            }
        } else {
            setCanChooseParent(false);
        }
    }

    @Override
    public void present() {
        view.showLoadingState(true);
        // The callback returns early if the view has gone, leaving the loading state as is.
        model.preloadRegionsForCategory(categoryId, response -> {
            if (view == null || view.isFinishing()) {
                return;
            }
            view.showLoadingState(false);
            if (initialRegionId > 0) {
                // Resolved only after loading, since getItem reads the provider's map.
                setCurrentItem(getItem(initialRegionId));
            }
            if (getCurrentItem() != null && limitedIds != null) {
                RegionLeaf currentLeaf = getCurrentItem();
                // An item counts as available when its own id or its parent's id is whitelisted.
                if (!limitedIds.contains(currentLeaf.region.id) && !limitedIds.contains(currentLeaf.region.parentId)) {
                    // This item is not available, looking for an available one in the same tree branch
                    List<RegionLeaf> availablePath = getItemPath(currentLeaf);
                    // Checks ancestors from the nearest up to the root and keeps the first
                    // available one; if none is, currentLeaf ends null and the selection is
                    // cleared. E.g. for leaf C with path [A, B], B is tried before A.
                    for (int i = availablePath.size() - 1; i >= 0; i--) {
                        currentLeaf = availablePath.get(i);
                        if (limitedIds.contains(currentLeaf.region.id) || limitedIds.contains(currentLeaf.region.parentId)) {
                            break;
                        }
                        currentLeaf = null;
                    }
                    setCurrentItem(currentLeaf);
                }
            }
            presentItemTree(true);
            // Runs after the tree is shown, so a found region can be resolved through getItem.
            initMyLocation();
        });
    }

    @Override
    protected boolean shouldAddSelectableParent(RegionLeaf parent, List<RegionLeaf> children) {
        if (children == null || children.isEmpty() || parent == null) {
            // At the top level or without children, the Whole row depends only on canChooseParent.
            return canChooseParent;
        }
        // Children that already start with a Whole row get no second one.
        if (children.get(0).region.isSelectableParent()) {
            return false;
        }
        // Below the top level a Whole row is always added; for a top-level parent (no parent of
        // its own) only if canChooseParent.
        return canChooseParent || parent.parent != null;
    }

    @Override
    protected RegionLeaf getSelectableParentItem(RegionLeaf parent) {
        RegionLeaf selectable;
        if (parent == null) {
            // The top-level Whole row uses id 0, the parent id that marks top-level regions.
            String countryName = String.format("Whole %s", JijiApp.app().getConfigProvider().getPrefs().getCountryName());
            selectable = new RegionLeaf(new Region(0, 0, countryName, ""));
        } else {
            // Copies the parent's id, parent id and slug, so finishWithItem can swap the row back
            // to the real parent.
            selectable = new RegionLeaf(new Region(parent.region.id, parent.region.parentId, String.format("Whole %s", parent.region.name), parent.region.slug));
        }
        selectable.region.setIsSelectableParent(true);
        return selectable;
    }

    @Override
    protected List<RegionLeaf> getChildItems(RegionLeaf parent) {
        // Do not process children
        if (parent != null && parent.region.isSelectableParent()) {
            return new ArrayList<>();
        }
        return super.getChildItems(parent);
    }

    @Override
    public List<RegionLeaf> getTopLevelItems() {
        if (topLevelItems == null) {
            topLevelItems = super.getTopLevelItems();
        }
        return topLevelItems;
    }

    @Override
    protected ITreeItemProvider<RegionLeaf> model() {
        return model;
    }

    @Override
    protected void setItemsAtPath(List<RegionLeaf> parents, List<RegionLeaf> items, boolean navigate, boolean preloadNeighbors) {
        List<RegionLeaf> locationAndItems = new ArrayList<>();
        // Show "My Location" only on very top when not searching
        if (parents.isEmpty() && search == null) {
            locationAndItems.add(myLocation);
        }

        List<RegionLeaf> processedItems = postProcessItems(items);
        if (search == null) {
            List<RegionLeaf> popularRegions = Stream.of(processedItems)
                    .filter(region -> region.region.isPopular())
                    .filterNot(region -> region.region.isSelectableParent())
                    .toList();
            // Sections appear only when some rows, but not all, are popular. E.g. [Whole X, P1,
            // P2, P3, O1..O6] becomes Whole X, POPULAR, P1..P3, OTHER, O1..O6; each header is a
            // new leaf around the shared HeaderRegion.
            if (!popularRegions.isEmpty() && popularRegions.size() < processedItems.size()) {
                popularRegions.add(0, new RegionLeaf(HeaderRegion.POPULAR));
                popularRegions.addAll(0, Stream.of(processedItems)
                        .filter(region -> region.region.isSelectableParent())
                        .toList());
                popularRegions.add(new RegionLeaf(HeaderRegion.OTHER));
                popularRegions.addAll(Stream.of(processedItems)
                        .filterNot(region -> region.region.isPopular())
                        .filterNot(region -> region.region.isSelectableParent())
                        .toList());
                processedItems = popularRegions;
            }
        }

        // The My Location row comes before everything, Whole rows included.
        locationAndItems.addAll(processedItems);
        super.setItemsAtPath(parents, locationAndItems, navigate, preloadNeighbors);
    }

    @Override
    protected List<RegionLeaf> postProcessItems(List<RegionLeaf> items) {
        if (limitedIds != null && !limitedIds.isEmpty()) {
            // Whitelist filtering keeps a row whose own id or parent id is listed; counts are
            // applied afterwards either way.
            return addCounts(Stream.of(items)
                    .filter(leaf -> limitedIds.contains(leaf.region.id) ||
                            limitedIds.contains(leaf.region.parentId))
                    .toList());
        }
        return addCounts(items);
    }

    private List<RegionLeaf> addCounts(List<RegionLeaf> regions) {
        // -1 marks counts as unavailable and 0 a region missing from counts; both are written onto
        // the Region objects and persist.
        if (counts == null || counts.isEmpty()) {
            for (RegionLeaf region : regions) {
                region.region.foundAds = -1;
            }
        } else {
            for (RegionLeaf region : regions) {
                Integer count = counts.get(region.region.id);
                region.region.foundAds = (count == null ? 0 : count);
            }
        }
        return regions;
    }

    private void initMyLocation() {
        // A location found earlier in the app shows at once; otherwise a silent search starts when
        // permission was granted at construction, or the row waits for permission.
        if (MyLocation.MY_LOCATION.isFound()) {
            view.showMyLocationState(MyLocation.State.FOUND, myLocation);
        } else if (hasLocationPermissions) {
            findMyLocation(true);
        } else {
            view.showMyLocationState(MyLocation.State.PENDING_PERMISSIONS, myLocation);
        }
    }

    @Override
    public void onCheckedChanged(RegionLeaf item, boolean checked) {
        // Header rows ignore taps.
        if (item.region instanceof HeaderRegion) {
            // Ignore header clicks
            return;
        }
        if (item.region instanceof MyLocation) {
            // A tap on an unfound location row starts a search that reports errors, once
            // permission is confirmed; a found location row goes on like a normal item.
            if (!((MyLocation) item.region).isFound()) {
                if (view.ensureGPSPermissionsGranted()) {
                    findMyLocation(false);
                }
                return;
            }
        } else if (limitedIds != null && !limitedIds.contains(item.region.id)) {
            // Items outside of the limited ids are returned right away
            finishWithItem(item);
            return;
        }
        super.onCheckedChanged(item, checked);
    }

    @Override
    protected void finishWithItem(RegionLeaf item) {
        // The Whole row shares the real parent's id, so getItem returns that parent; for the
        // country-wide row with id 0 it returns whatever the map holds for 0, which may be null.
        if (item != null && item.region.isSelectableParent()) {
            // Replace the virtual "whole region" item with the real one
            item = getItem(item.region.id);
        }
        super.finishWithItem(item);
    }

    /*
     * ---------------------------------------------------------------------------------------------
     * MY LOCATION
     * ---------------------------------------------------------------------------------------------
     */

    void findMyLocation(final boolean noUI) {
        if (view == null || view.isFinishing()) {
            return;
        }
        // LOADING is shown before the device lookup starts.
        view.showMyLocationState(MyLocation.State.LOADING, myLocation);

        // Weak references keep the pending location callback from holding the presenter or view.
        final WeakReference<IRegionTreePickerView<RegionLeaf>> viewRef = new WeakReference<>(view);
        final WeakReference<RegionPresenter> pres = new WeakReference<>(this);

        Context context = view.getContext().getApplicationContext();
        LocationUtils.findMyLocation(context, location -> {
            // With no location the row shows NOT_FOUND, and the error message appears only for a
            // search the user started.
            if (location != null) {
                if (pres.get() != null) {
                    pres.get().findLocationRegionId(location.getLatitude(), location.getLongitude(), noUI);
                }
            } else if (!isFinishing()) {
                IRegionTreePickerView<RegionLeaf> view = viewRef.get();
                if (view != null) {
                    view.showMyLocationState(MyLocation.State.NOT_FOUND, myLocation);
                    if (!noUI) {
                        view.showMyLocationNotFoundError();
                    }
                }
            }
        });
    }

    @Override
    public boolean isFinishing() {
        return view == null || view.isFinishing();
    }

    private void findLocationRegionId(final double lat, final double lon, final boolean noUI) {
        JijiApp.app().getApi().findRegion(lat, lon, (json, status) -> {
            if (isFinishing()) {
                return;
            }
            // Success needs S_OK, a JSON body and a "status" of "ok".
            if (status == Status.S_OK && json != null && JSON.optString(json, "status", "err").equals("ok")) {
                int regionId = json.optInt("region_id", 0);
                if (regionId >= 0) {
                    RegionLeaf foundRegion = getItem(regionId);
                    if (foundRegion != null) {
                        // Stored in the shared MyLocation so later pickers show it as found at
                        // once.
                        MyLocation.setMyLocation(foundRegion.region);
                        // A search the user started selects the region and redraws the tree; a
                        // silent one only updates the row.
                        if (!noUI) {
                            setCurrentItem(foundRegion);
                            presentItemTree(true);
                        } else {
                            view.showMyLocationState(MyLocation.State.FOUND, myLocation);
                        }
                        return;
                    }
                }
            }
            // Every failure path, including a region id with no leaf, ends here.
            view.showMyLocationState(MyLocation.State.NOT_FOUND, myLocation);
            if (!noUI) {
                view.showMyLocationNotFoundError();
            }
        });
    }

    /*
    ---------------------------------------------------------------------------------------------
     */

    @Override
    public CharSequence getCurrentTitleForDepth(int depth) {
        // The same title is used at every depth.
        return view.getApplicationContext().getString(R.string.find_region);
    }

    @Override
    protected void onNonFatalException(Exception e) {
        JijiApp.app().getEventsManager().log(new Event.NonFatal(e));
    }

    @Override
    public void onViewInactive() {
        super.onViewInactive();
        // Runs after the base handling; a later present call reloads the tree.
        model.clear();
    }
}
