package ng.jiji.app.pages.report_abuse;

/**
 * A reason a report can give, as the abuse types list of the API names it ({"id", "name"}).
 */
public class AbuseType {

    private final int id;
    private final String title;

    public AbuseType(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
