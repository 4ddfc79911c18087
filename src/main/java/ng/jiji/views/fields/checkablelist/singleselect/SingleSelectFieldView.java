package ng.jiji.views.fields.checkablelist.singleselect;

import android.content.Context;
import android.util.AttributeSet;

import ng.jiji.views.fields.checkablelist.ICheckableItemViewFactory;
import ng.jiji.views.fields.select.popupselect.PopupSelectView;

/**
 * Popup-select field that keeps the item view factory for the picker its delegate opens.
 */
public class SingleSelectFieldView<Item> extends PopupSelectView<Item> implements ISingleSelectItemView<Item> {

    private ICheckableItemViewFactory<Item> viewFactory;

    public SingleSelectFieldView(Context context) {
        super(context);
    }

    public SingleSelectFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewFactory(ICheckableItemViewFactory<Item> viewFactory) {
        this.viewFactory = viewFactory;
    }

    public ICheckableItemViewFactory<Item> getViewFactory() {
        return viewFactory;
    }
}
