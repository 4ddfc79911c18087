/*
 * Text input field that also shows a status label, built from a second attribute's name and unit.
 * The label is re-sent to the view on setup and on every showValue.
 */
package ng.jiji.fields.fields;

import ng.jiji.bl_entities.fields.FieldType;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.views.fields.inputs.IInputStringWithStatusFieldView;

public class InputStringWithStatusField extends InputStringField<IInputStringWithStatusFieldView> {
    private final IFieldParams statusAttribute;
    private CharSequence statusString;

    public InputStringWithStatusField(final IFieldParams attribute, final IFieldParams statusAttribute) {
        // Starts with an empty value via the one-argument constructor.
        super(attribute);
        this.statusAttribute = statusAttribute;
        if (statusAttribute != null) {
            // A name with unit "km" gives "Mileage (km)"; without a unit it is just the name; with
            // no status attribute the label stays null.
            statusString = statusAttribute.getName() + (statusAttribute.getUnit() != null ? " (" + statusAttribute.getUnit() + ")" : "");
        }
    }

    public IFieldParams getStatusAttribute() {
        return statusAttribute;
    }

    public CharSequence getStatusString() {
        return statusString;
    }

    /**
     * A new label reaches the view only on the next setupView or showValue.
     */
    public void setStatusString(final CharSequence statusString) {
        this.statusString = statusString;
    }

    @Override
    protected void setupView(final IInputStringWithStatusFieldView view) {
        super.setupView(view);
        view.showStatus(statusString);
    }

    @Override
    public void showValue() {
        super.showValue();
        withView(view -> view.showStatus(statusString));
    }

    @Override
    public FieldType getType() {
        return FieldType.INPUT_STRING_STATUS;
    }

}
