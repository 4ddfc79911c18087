package ng.jiji.regions.entities;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A region of the tree: id, parent (0 for a top region), name and slug. level is its depth (1 for
 * a top region, 0 while unknown), categoryIds the categories it is limited to (null or empty:
 * all), foundAds the adverts found in it by a search (-1: not counted). selectableParent: the
 * region may be chosen itself, not only its children.
 */
public class Region implements Parcelable {

    public int id;
    public int parentId;
    public String name;
    public String slug;
    public int level;
    public int[] categoryIds;
    public int foundAds;
    private boolean selectableParent;
    private final boolean popular;

    public Region(int id, int parentId, String name, String slug) {
        this(id, parentId, name, slug, false, false, null);
    }

    public Region(int id, int parentId, String name, String slug, boolean selectableParent,
                  boolean popular, int[] categoryIds) {
        this.id = id;
        this.parentId = parentId;
        this.name = name;
        this.slug = slug;
        this.selectableParent = selectableParent;
        this.popular = popular;
        this.categoryIds = categoryIds;
    }

    protected Region(Parcel in) {
        id = in.readInt();
        parentId = in.readInt();
        name = in.readString();
        slug = in.readString();
        level = in.readInt();
        categoryIds = in.createIntArray();
        foundAds = in.readInt();
        selectableParent = in.readInt() != 0;
        popular = in.readInt() != 0;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isPopular() {
        return popular;
    }

    public boolean isSelectableParent() {
        return selectableParent;
    }

    public void setIsSelectableParent(boolean selectableParent) {
        this.selectableParent = selectableParent;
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
    public int hashCode() {
        return id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(parentId);
        dest.writeString(name);
        dest.writeString(slug);
        dest.writeInt(level);
        dest.writeIntArray(categoryIds);
        dest.writeInt(foundAds);
        dest.writeInt(selectableParent ? 1 : 0);
        dest.writeInt(popular ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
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
