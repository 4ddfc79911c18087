/*
 * A single-choice dialog in which some items, chosen by isDetailsNeeded, carry an extra text-area
 * input under their radio button. The item adapter binds each row and, for items needing details,
 * stores the expandable content view in a map keyed by item. The map is cleared whenever items are
 * shown again, so views from an earlier item list are not reused. The presenter is created lazily.
 * It decides when a details field is needed and asks this view to attach the field to the stored
 * view for that item. Subclasses supply the details field parameters and the per-item rule.
 */
package ng.jiji.fields.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ng.jiji.bl_entities.fields.FieldParams;
import ng.jiji.fields.R;
import ng.jiji.fields.fields.InputStringField;
import ng.jiji.views.dialogs.radiogroup.BaseSelectItemDialog;
import ng.jiji.views.dialogs.radiogroup.IExpandableSelectItemDialogPresenter;
import ng.jiji.views.fields.IFieldView;
import ng.jiji.views.fields.checkablelist.ICheckableItemViewFactory;
import ng.jiji.views.fields.checkablelist.singleselect.RadioButtonExpandableViewHolder;
import ng.jiji.views.fields.checkablelist.singleselect.RadioButtonItemAdapter;

public abstract class ExpandableSelectItemDialog<Item>
        extends BaseSelectItemDialog<Item>
        implements ExpandableSelectItemDialogPresenter.IView<Item>
{

    /**
     * Filled while rows are bound. Lookups depend on Item's equals and hashCode because this is a
     * HashMap.
     */
    private final Map<Item, View> expandableViews = new HashMap<>();


    protected ExpandableSelectItemDialog(Context context, List<Item> items, Item chosen) {
        super(context, items, chosen);
    }


    @Override protected void bindSubviews() {
        setContentView(R.layout.dialog_select_item);

        findViewById(R.id.close).setOnClickListener(v -> dismiss());

        this.button = (TextView) findViewById(R.id.button);
        this.button.setOnClickListener(this);
        if (this.buttonTitle != null) this.button.setText(this.buttonTitle);

        this.titleView = (TextView) findViewById(R.id.title);
        if (this.dialogTitle != null) this.titleView.setText(this.dialogTitle);

        this.itemsParentView = (FrameLayout) findViewById(R.id.items_container);

        this.errorView = (TextView) findViewById(R.id.item_error);
    }

    /**
     * Clearing first stops views of the previous item list from being matched to details fields.
     */
    @Override public void showItems(List<Item> items, Item itemToCheck) {
        this.expandableViews.clear();
        super.showItems(items, itemToCheck);
    }

    protected void onBindItemViewHodler(RadioButtonExpandableViewHolder holder, Item item) {
        if (isDetailsNeeded(item)) {
            this.expandableViews.put(item, holder.setExpandableContent(R.layout.field_text_area));
        }
    }


    protected int getItemLayout() {
        return RadioButtonExpandableViewHolder.LAYOUT;
    }

    @Override final protected ICheckableItemViewFactory<Item> getItemViewFactory() {
        return new RadioButtonItemAdapter<Item>(getContext()) {
            @Override protected int getItemLayout() {
                return ExpandableSelectItemDialog.this.getItemLayout();
            }

            @Override public void onBindViewHolder(RadioButtonExpandableViewHolder holder, Item item) {
                ExpandableSelectItemDialog.this.onBindItemViewHodler(holder, item);
            }
        };
    }

    @Override protected IExpandableSelectItemDialogPresenter<Item> getPresenter() {
        if (this.presenter == null) {
            // Created on the first call and cached in the presenter field; later calls cast the
            // cached instance back to the expandable presenter type.
            this.presenter = new ExpandableSelectItemDialogPresenter<ExpandableSelectItemDialogPresenter.IView<Item>, Item>(
                    this.appContext, this, getExpandableFieldParams())
            {
                @Override protected boolean isDetailsNeeded(Item item) {
                    return ExpandableSelectItemDialog.this.isDetailsNeeded(item);
                }
            };
        }
        return (IExpandableSelectItemDialogPresenter<Item>)this.presenter;
    }

    /**
     * Does nothing when the item has no stored view, for example when its row was not bound or did
     * not need details.
     */
    @Override public void showDetailFieldForItem(Item item, InputStringField<?> detailsField) {
        final View view = this.expandableViews.get(item);
        if (view != null) {
            detailsField.attachView((IFieldView)view);
        }
    }

    protected abstract FieldParams getExpandableFieldParams();
    protected abstract boolean isDetailsNeeded(Item item);
}
