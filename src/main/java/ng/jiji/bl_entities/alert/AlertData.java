package ng.jiji.bl_entities.alert;

/**
 * An alert for a page to show: optional title, text and icon resource.
 */
public class AlertData {

    private final String title;
    private final String text;
    private final int icon;

    public AlertData(String title, String text, int icon) {
        this.title = title;
        this.text = text;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public int getIcon() {
        return icon;
    }
}
