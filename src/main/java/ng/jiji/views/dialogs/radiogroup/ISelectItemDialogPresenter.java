package ng.jiji.views.dialogs.radiogroup;

import java.util.List;

import ng.jiji.views.fields.OnValueChangedListener;

/**
 * Presenter of a dialog that picks one item out of a list; each tapped item comes in through
 * onValueChanged.
 */
public interface ISelectItemDialogPresenter<Item> extends OnValueChangedListener<Item> {

    void setItems(List<Item> items, Item chosen);

    void present();

    Item getChosenItem();

    boolean validate();
}
