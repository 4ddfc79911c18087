package ng.jiji.views.dialogs.radiogroup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ng.jiji.views.fields.checkablelist.ICheckableItemViewFactory;

/**
 * Dialog of items of which one is checked; the button hands the chosen item to onItemChosen once
 * the presenter finds the choice valid, else the error line shows while nothing is chosen.
 */
public abstract class BaseSelectItemDialog<Item> extends Dialog
        implements BaseSelectItemDialogPresenter.IView<Item>, View.OnClickListener {

    protected final Context appContext;
    private final List<Item> items;
    private final Item chosen;

    protected ISelectItemDialogPresenter<Item> presenter;
    protected CharSequence dialogTitle;
    protected CharSequence buttonTitle;
    protected TextView titleView;
    protected TextView button;
    protected TextView errorView;
    protected FrameLayout itemsParentView;

    protected BaseSelectItemDialog(Context context, List<Item> items, Item chosen) {
        super(context);
        this.appContext = context.getApplicationContext();
        this.items = items;
        this.chosen = chosen;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindSubviews();
        getPresenter().setItems(items, chosen);
        getPresenter().present();
    }

    /**
     * Sets the content view and fills the title, button, error and items container views.
     */
    protected abstract void bindSubviews();

    protected abstract ICheckableItemViewFactory<Item> getItemViewFactory();

    protected abstract ISelectItemDialogPresenter<Item> getPresenter();

    protected abstract void onItemChosen(Item item);

    @Override
    public void showItems(List<Item> items, Item itemToCheck) {
        ICheckableItemViewFactory<Item> factory = getItemViewFactory();
        LinearLayout rows = new LinearLayout(getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        if (items != null) {
            for (Item item : items) {
                View row = factory.createItemView(rows);
                factory.bindItemView(row, item, item != null && item.equals(itemToCheck));
                row.setOnClickListener(v -> {
                    errorView.setVisibility(View.GONE);
                    getPresenter().onValueChanged(item);
                });
                rows.addView(row);
            }
        }
        itemsParentView.removeAllViews();
        itemsParentView.addView(rows);
    }

    @Override
    public void setButtonEnabled(boolean enabled) {
        button.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        ISelectItemDialogPresenter<Item> presenter = getPresenter();
        errorView.setVisibility(presenter.getChosenItem() == null ? View.VISIBLE : View.GONE);
        if (presenter.validate()) {
            dismiss();
            onItemChosen(presenter.getChosenItem());
        }
    }
}
