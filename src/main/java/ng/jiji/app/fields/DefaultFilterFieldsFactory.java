/*
 * Creates filter form fields from filter descriptors by switching on the input type. select,
 * multiselect and radio become value-list fields; slider and price_range become numeric range
 * fields; rental_type uses the category provider; anything else goes to the attribute form
 * factory. The collaborators come from the inherited fields that DefaultFormFieldFactory's with...
 * setters fill: the values provider, the picker delegate, the parent-change listener and the
 * category provider. Those setters therefore need to run before createFormField.
 */
package ng.jiji.app.fields;

import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.IFilterRange;
import ng.jiji.bl_entities.filters.FilterParams;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.fields.fields.BaseFormFieldFactory;
import ng.jiji.fields.fields.NumbersRangeField;

public class DefaultFilterFieldsFactory extends DefaultFormFieldFactory {

    @Override
    public BaseFormField<?> createFormField(IFieldParams field) {
        BaseFormField<?> formField;
        String valType = field.getInputType();
        // Switching on a null input type would throw NullPointerException, so every filter
        // descriptor needs an input type.
        switch (valType) {
            case "select":
                formField = createDynamicSelectField(field, field.getValueList(),
                        attributeValuesProvider, pickerDelegate, parentAttrValueChangedListener);
                break;
            case "slider": {
                // Range bounds are read only from FilterParams; for any other descriptor type both
                // stay null.
                IFilterRange min = null;
                IFilterRange max = null;
                if (field instanceof FilterParams) {
                    min = ((FilterParams)field).getMin();
                    max = ((FilterParams)field).getMax();
                }
                formField = new NumbersRangeField(field, min, max);
                break;
            }
            case "multiselect":
                formField = createDynamicMultiSelectField(field, field.getValueList(),
                        attributeValuesProvider, pickerDelegate);
                break;
            case "radio":
                formField = BaseFormFieldFactory.createRadioGroupField(field, field.getValueList(),
                        attributeValuesProvider, parentAttrValueChangedListener);
                break;
            case "price_range": {
                IFilterRange min = null;
                IFilterRange max = null;
                if (field instanceof FilterParams) {
                    min = ((FilterParams)field).getMin();
                    max = ((FilterParams)field).getMax();
                }
                // Unlike slider, price_range also receives the picker delegate.
                formField = new NumbersRangeField(field, min, max, pickerDelegate);
                break;
            }
            case "rental_type":
                formField = BaseFormFieldFactory.createRentalType(
                        field, pickerDelegate, categoryProvider);
                break;
            default:
                formField = super.createFormField(field);
                break;
        }

        return formField;
    }

    @Override
    protected String getDefaultValue(IFieldParams field) {
        if (field instanceof FilterParams) {
            Object defVal = ((FilterParams) field).getValue();
            return defVal != null ? defVal.toString() : null;
        }

        return super.getDefaultValue(field);
    }
}
