/*
 * Abstract single-choice field that picks one item from a list given at construction, with
 * subclasses supplying the title and count text. The view talks to the field through the delegate
 * set in setupView. openPicker passes the field to the picker delegate, and the choice returns
 * through onItemSelected. That method stores the item, redraws the field and notifies the
 * listener. The field reports no validation error.
 */
package ng.jiji.fields.fields;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.fields.delegates.IFormFieldPickerDelegate;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.fields.SafeView;
import ng.jiji.views.fields.select.OnItemSelectedListener;
import ng.jiji.views.fields.select.popupselect.IPopupSelectView;
import ng.jiji.views.fields.select.popupselect.IPopupSelectionFieldDelegate;

public abstract class CustomItemSelectionPopupField<Item>
        extends BaseFormField<IPopupSelectView<Item>>
        implements IPopupSelectionFieldDelegate<Item>
{

    /**
     * May be null; onItemSelected checks before calling it.
     */
    private final OnItemSelectedListener<Item> listener;
    private final IFormFieldPickerDelegate pickerDelegate;
    protected Item item;
    /**
     * The list is kept by reference as passed to the constructor.
     */
    protected final List<? extends Item> items;

    public CustomItemSelectionPopupField(IFieldParams attribute,
                                         List<Item> items,
                                         OnItemSelectedListener<Item> listener,
                                         IFormFieldPickerDelegate pickerDelegate) {
        super(attribute);
        this.listener = listener;
        this.items = items;
        this.pickerDelegate = pickerDelegate;
    }

    @Override
    protected void setupView(@NonNull IPopupSelectView<Item> fieldView) {
        super.setupView(fieldView);
        fieldView.setDelegate(this);
    }

    @Override
    public void showValue() {
        // getTitle is called even when item is null, as after clearValue, so subclasses must
        // handle a null item here.
        withView(v -> v.showValue(getTitle(item)));
    }

    @Override
    public void clearValue() {
        item = null;
        showValue();
    }

    @Override
    public String userReadableValue() {
        // Unlike showValue, this guards against null and returns an empty string.
        return item == null ? "" : getTitle(item);
    }

    @Override
    public final void openPicker() {
        pickerDelegate.openFieldValuePicker(this);
    }

    public List<? extends Item> getItems() {
        return items;
    }

    /**
     * Returns the full list by default; subclasses may override it to change what the picker
     * offers.
     */
    public List<? extends Item> getDisplayableItems() {
        return items;
    }

    public Item getCurrentItem() {
        return item;
    }

    @Override
    public void withView(SafeView.IViewTask<IPopupSelectView<Item>> task) {
        super.withView(task);
    }

    @Override
    public void onItemSelected(Item newItem) {
        this.item = newItem;
        showValue();
        if(listener != null) {
            listener.onItemSelected(newItem);
        }
    }

    public CharSequence getDisplayableTitle(Item item, boolean isInPicker) {
        // A null item shows as empty text.
        if(item == null) return "";
        // In the picker the title is bolded through HTML; in the field it is only parsed as HTML.
        if(isInPicker)
            return TextUtils.htmlFormat("<b>%s</b>", getTitle(item));
        else
            return TextUtils.html(getTitle(item));
    }

    @Override
    public CharSequence findFirstValidationError() {
        return null;
    }

    @Nullable
    public abstract CharSequence getDisplayableCount(Item item);

    @NonNull
    public abstract String getTitle(Item item);

    /**
     * By default every item can be chosen.
     */
    public boolean isItemDisabled(Item item) {
        return false;
    }
}
