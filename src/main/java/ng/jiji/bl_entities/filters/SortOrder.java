package ng.jiji.bl_entities.filters;

/**
 * A sort order of an advert list: the slug sent to the API and the title shown.
 */
public class SortOrder {

    private final String slug;
    private final String title;

    public SortOrder(String slug, String title) {
        this.slug = slug;
        this.title = title;
    }

    public String getSlug() {
        return slug;
    }

    public String getTitle() {
        return title;
    }
}
