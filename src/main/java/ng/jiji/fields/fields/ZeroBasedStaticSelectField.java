package ng.jiji.fields.fields;

import com.annimon.stream.Stream;

import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.IFieldValue;
import ng.jiji.bl_entities.fields.ValidatorNew;
import ng.jiji.views.fields.select.singleselect.ISelectPickerFieldView;

/**
 * A single choice among values numbered from 0: id 0 is a choice like any other, and only a
 * missing value (or a negative id) is no choice.
 */
public class ZeroBasedStaticSelectField<T extends ISelectPickerFieldView> extends StaticSelectField<T> {

    public ZeroBasedStaticSelectField(IFieldParams attribute) {
        super(attribute);
    }

    /** A value given by id alone (id 0 too) is found among the possible values by its id. */
    @Override
    IFieldValue revealRealAttrValue(IFieldValue value) {
        return value.getId() < 0 ? null : Stream.of(getPossibleValues())
                .filter(v -> v.getId() == value.getId()).findFirst().orElse(null);
    }

    @Override
    public boolean isValueEmpty() {
        return value == null || value.getId() < 0;
    }

    @Override
    public CharSequence findFirstValidationError() {
        return isValueEmpty()
                ? findValidator(ValidatorNew.Required.class).map(ValidatorNew::getError).orElse(null)
                : null;
    }
}
