package ng.jiji.categories.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A node of a tree the user picks from (a category, a region): id, parent (0 for a root), name
 * and slug, parcelled first in that order. selectableParent: the node may be chosen itself, not
 * only its children. Equality stays with each kind of node.
 */
public abstract class TreeNode implements Parcelable {

    public int id;
    public int parentId;
    public String name;
    public String slug;
    private boolean selectableParent;

    protected TreeNode(int id, int parentId, String name, String slug) {
        this.id = id;
        this.parentId = parentId;
        this.name = name;
        this.slug = slug;
    }

    protected TreeNode(Parcel in) {
        this(in.readInt(), in.readInt(), in.readString(), in.readString());
    }

    public boolean isSelectableParent() {
        return selectableParent;
    }

    public void setIsSelectableParent(boolean selectableParent) {
        this.selectableParent = selectableParent;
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
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
