package ng.jiji.views.popups;

public class SimplePopupMenuItem implements IPopupMenuItem {

    private final int id;
    private final CharSequence title;
    private final boolean secondary;

    public SimplePopupMenuItem(int id, CharSequence title) {
        this(id, title, false);
    }

    public SimplePopupMenuItem(int id, CharSequence title, boolean secondary) {
        this.id = id;
        this.title = title;
        this.secondary = secondary;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public boolean isSecondary() {
        return secondary;
    }
}
