package ng.jiji.views.dialogs.radiogroup;

import android.content.Context;

import java.util.List;

/**
 * Keeps the items and the chosen one; each new choice redraws the list with it checked.
 */
public class BaseSelectItemDialogPresenter<View extends BaseSelectItemDialogPresenter.IView<Item>, Item>
        implements ISelectItemDialogPresenter<Item> {

    protected final Context context;
    protected final View view;
    private List<Item> items;
    private Item chosenItem;

    public BaseSelectItemDialogPresenter(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void setItems(List<Item> items, Item chosen) {
        this.items = items;
        this.chosenItem = chosen;
    }

    @Override
    public void present() {
        view.showItems(items, chosenItem);
    }

    @Override
    public void onValueChanged(Item value) {
        chosenItem = value;
        view.showItems(items, value);
    }

    @Override
    public Item getChosenItem() {
        return chosenItem;
    }

    @Override
    public boolean validate() {
        return chosenItem != null;
    }

    public interface IView<Item> {

        void showItems(List<Item> items, Item itemToCheck);

        void setButtonEnabled(boolean enabled);
    }
}
