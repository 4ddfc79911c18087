package ng.jiji.bl_entities.list_item;

/**
 * A text row that splits a list into sections.
 */
public class SplitterListItem implements IListItem {

    private final String title;

    public SplitterListItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
