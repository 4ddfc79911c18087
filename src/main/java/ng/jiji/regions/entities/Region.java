package ng.jiji.regions.entities;

import android.os.Parcel;

import ng.jiji.categories.entities.TreeNode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A region of the tree (its node's id, parent, 0 for a top region, name and slug). level is its
 * depth (1 for a top region, 0 while unknown), categoryIds the categories it is limited to (null or empty:
 * all), foundAds the adverts found in it by a search (-1: not counted).
 */
public class Region extends TreeNode {

    public int level;
    public int[] categoryIds;
    public int foundAds;
    private final boolean popular;

    public Region(int id, int parentId, String name, String slug) {
        this(id, parentId, name, slug, false, false, null);
    }

    public Region(int id, int parentId, String name, String slug, boolean selectableParent,
                  boolean popular, int[] categoryIds) {
        super(id, parentId, name, slug);
        setIsSelectableParent(selectableParent);
        this.popular = popular;
        this.categoryIds = categoryIds;
    }

    protected Region(Parcel in) {
        super(in);
        level = in.readInt();
        categoryIds = in.createIntArray();
        foundAds = in.readInt();
        setIsSelectableParent(in.readInt() != 0);
        popular = in.readInt() != 0;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isPopular() {
        return popular;
    }

    /**
     * {"id", "parent_id", "name", "slug"}, the value a region field holds.
     */
    public JSONObject getAsJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id).put("parent_id", parentId).putOpt("name", name).putOpt("slug", slug);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Region && ((Region) o).id == id);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(level);
        dest.writeIntArray(categoryIds);
        dest.writeInt(foundAds);
        dest.writeInt(isSelectableParent() ? 1 : 0);
        dest.writeInt(popular ? 1 : 0);
    }

    public static final Creator<Region> CREATOR = new Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel in) {
            return new Region(in);
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };
}
