/*
 * Adds a free-text details field to single-item selection. When the chosen item needs details, the
 * presenter creates one input field, hands it to the view and ties the action button's enabled
 * state to the field's validity. Validation then requires both the base check and a valid details
 * value.
 */
package ng.jiji.fields.dialogs;

import android.content.Context;

import ng.jiji.bl_entities.fields.FieldParams;
import ng.jiji.fields.fields.InputStringField;
import ng.jiji.views.dialogs.radiogroup.BaseSelectItemDialogPresenter;
import ng.jiji.views.dialogs.radiogroup.IExpandableSelectItemDialogPresenter;

abstract class ExpandableSelectItemDialogPresenter<View extends ExpandableSelectItemDialogPresenter.IView<Item>, Item>
        extends BaseSelectItemDialogPresenter<View, Item>
        implements IExpandableSelectItemDialogPresenter<Item>
{

    private final FieldParams expandableFieldParams;
    /**
     * Created lazily for the first item that needs details, then reused and reattached for every
     * later such item.
     */
    private InputStringField<?> detailsField;


    ExpandableSelectItemDialogPresenter(Context context, View view,
                                        FieldParams expandableFieldParams) {
        super(context, view);
        this.expandableFieldParams = expandableFieldParams;
    }


    @Override public void present() {
        super.present();
        // Runs after the base present so the initially chosen item gets its details field and
        // button state.
        final Item chosen = getChosenItem();
        if (chosen != null) {
            updateExpandedFieldsForItem(chosen);
        }
    }

    @Override public void onValueChanged(Item value) {
        super.onValueChanged(value);
        updateExpandedFieldsForItem(value);
    }

    private void updateExpandedFieldsForItem(Item value) {
        if (isDetailsNeeded(value)) {
            if (this.detailsField == null) {
                this.detailsField = new InputStringField<>(this.expandableFieldParams);
                this.detailsField.setInputListener(new InputStringField.IInputFieldValueChangedListener() {
                    @Override public void onFieldValueChanged(InputStringField<?> field, String oldValue, boolean inputValid) {
                        view.setButtonEnabled(inputValid);
                    }
                });
            }
            view.showDetailFieldForItem(value, this.detailsField);
            view.setButtonEnabled(this.detailsField.isValid());
        }
        else {
            // Items without details never block the button.
            view.setButtonEnabled(true);
        }
    }

    @Override public boolean validate() {
        boolean detailsCorrect = super.validate();
        if (getChosenItem() != null && isDetailsNeeded(getChosenItem())) {
            // This is false if details are needed but the field was never created.
            detailsCorrect = this.detailsField != null && this.detailsField.validateValue() && detailsCorrect;
        }
        return detailsCorrect;
    }

    /**
     * Assumes a details field exists; it stays null until an item needing details has been chosen.
     */
    @Override public String getDetails() {
        return this.detailsField.userReadableValue();
    }


    protected abstract boolean isDetailsNeeded(Item item);

    public interface IView<Item>
            extends BaseSelectItemDialogPresenter.IView<Item>
    {
        void showDetailFieldForItem(Item item, InputStringField<?> detailsField);
    }
}
