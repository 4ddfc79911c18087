package ng.jiji.categories.entities;

import android.os.Parcel;

import org.json.JSONObject;

/**
 * A category of the tree: besides its node's id, parent, name and slug, the number of adverts
 * and the target price of a paid view. Two categories are equal when their ids are.
 */
public class Category extends TreeNode {

    public static final Category ALL_CATEGORIES = new Category(0, 0, "All categories", null, 0, 0f);

    public int totalAds;
    public final float targetPrice;
    private final boolean readOnly;

    public Category(int id, int parentId, String name, String slug, int totalAds, float targetPrice) {
        super(id, parentId, name, slug);
        this.totalAds = totalAds;
        this.targetPrice = targetPrice;
        this.readOnly = false;
    }

    /**
     * As the API gives it: {"id", "parent_id", "name", "slug", "count", "target_price",
     * "read_only"}.
     */
    public Category(JSONObject json) {
        super(json.optInt("id", 0), json.optInt("parent_id", 0),
                json.isNull("name") ? null : json.optString("name"),
                json.isNull("slug") ? null : json.optString("slug"));
        totalAds = json.optInt("count", 0);
        targetPrice = (float) json.optDouble("target_price", 0);
        readOnly = json.optBoolean("read_only", false);
    }

    protected Category(Parcel in) {
        super(in);
        totalAds = in.readInt();
        targetPrice = in.readFloat();
        readOnly = in.readInt() != 0;
        setIsSelectableParent(in.readInt() != 0);
    }

    public int getTotalAds() {
        return totalAds;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Category && ((Category) o).id == id);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(totalAds);
        dest.writeFloat(targetPrice);
        dest.writeInt(readOnly ? 1 : 0);
        dest.writeInt(isSelectableParent() ? 1 : 0);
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
