package ng.jiji.views.popups;

/**
 * An entry of a popup menu; secondary entries go in a group below the first ones.
 */
public interface IPopupMenuItem {

    int getId();

    CharSequence getTitle();

    boolean isSecondary();
}
