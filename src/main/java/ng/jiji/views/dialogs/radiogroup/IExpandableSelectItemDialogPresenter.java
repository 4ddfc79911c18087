package ng.jiji.views.dialogs.radiogroup;

/**
 * Select-item presenter whose items may need details typed by the user.
 */
public interface IExpandableSelectItemDialogPresenter<Item> extends ISelectItemDialogPresenter<Item> {

    String getDetails();
}
