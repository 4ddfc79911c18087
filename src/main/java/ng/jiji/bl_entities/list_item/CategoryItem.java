package ng.jiji.bl_entities.list_item;

/**
 * A category tile: id, title and icon resource.
 */
public class CategoryItem implements IListItem {

    private final long id;
    private final String title;
    private final int img;

    public CategoryItem(long id, String title, int img) {
        this.id = id;
        this.title = title;
        this.img = img;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getImg() {
        return img;
    }
}
