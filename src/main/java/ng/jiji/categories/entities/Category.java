package ng.jiji.categories.entities;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A category of the tree: id, parent (0 for a root), name, slug, number of adverts and the
 * target price of a paid view. Two categories are equal when their ids are.
 * selectableParent: the category may be chosen itself, not only its children.
 */
public class Category implements Parcelable {

    public static final Category ALL_CATEGORIES = new Category(0, 0, "All categories", null, 0, 0f);

    public final int id;
    public final int parentId;
    public String name;
    public final String slug;
    public int totalAds;
    public final float targetPrice;
    private final boolean readOnly;
    private boolean selectableParent;

    public Category(int id, int parentId, String name, String slug, int totalAds, float targetPrice) {
        this.id = id;
        this.parentId = parentId;
        this.name = name;
        this.slug = slug;
        this.totalAds = totalAds;
        this.targetPrice = targetPrice;
        this.readOnly = false;
    }

    /**
     * As the API gives it: {"id", "parent_id", "name", "slug", "count", "target_price",
     * "read_only"}.
     */
    public Category(JSONObject json) {
        id = json.optInt("id", 0);
        parentId = json.optInt("parent_id", 0);
        name = json.isNull("name") ? null : json.optString("name");
        slug = json.isNull("slug") ? null : json.optString("slug");
        totalAds = json.optInt("count", 0);
        targetPrice = (float) json.optDouble("target_price", 0);
        readOnly = json.optBoolean("read_only", false);
    }

    protected Category(Parcel in) {
        id = in.readInt();
        parentId = in.readInt();
        name = in.readString();
        slug = in.readString();
        totalAds = in.readInt();
        targetPrice = in.readFloat();
        readOnly = in.readInt() != 0;
        selectableParent = in.readInt() != 0;
    }

    public int getTotalAds() {
        return totalAds;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isSelectableParent() {
        return selectableParent;
    }

    public void setIsSelectableParent(boolean selectableParent) {
        this.selectableParent = selectableParent;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Category && ((Category) o).id == id);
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
        dest.writeInt(totalAds);
        dest.writeFloat(targetPrice);
        dest.writeInt(readOnly ? 1 : 0);
        dest.writeInt(selectableParent ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
