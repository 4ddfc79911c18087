/*
 * Wraps a Region as a tree node with links both ways: link sets the child list and points each
 * child back at this node, and unlink detaches the parent and the direct children and drops the
 * list.
 */
package ng.jiji.app.pages.pickers.region;

import androidx.annotation.NonNull;

import java.util.List;

import ng.jiji.regions.entities.Region;

class RegionLeaf {

    final Region region;

    List<RegionLeaf> childRegions;
    RegionLeaf parent;

    RegionLeaf(@NonNull Region region) {
        this.region = region;
    }

    void link(@NonNull List<RegionLeaf> children) {
        childRegions = children;
        for (RegionLeaf child : children) {
            child.parent = this;
        }
    }

    void unlink() {
        parent = null;
        if (childRegions != null) {
            for (RegionLeaf child : childRegions) {
                child.parent = null;
            }
            // Cleared in place, so callers still holding this list from getChildItems see it
            // empty; deeper levels keep their own links.
            childRegions.clear();
            childRegions = null;
        }
    }

    boolean hasChildRegions() {
        return childRegions != null && !childRegions.isEmpty();
    }

    boolean isTop() {
        return parent == null;
    }
}
