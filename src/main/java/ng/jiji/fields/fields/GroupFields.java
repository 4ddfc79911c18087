/*
 * Form fields handled as a unit for readable output and validation. The last error message is
 * cached: findFirstValidationError overwrites it and setError sets it directly.
 */
package ng.jiji.fields.fields;

import androidx.annotation.Nullable;

import com.annimon.stream.Stream;

import java.util.List;

class GroupFields implements IFieldsGroup {

    private final List<BaseFormField<?>> groupData;
    private boolean isNew;
    private String error;

    GroupFields(List<BaseFormField<?>> groupData) {
        this.groupData = groupData;
        this.isNew = false;
    }

    @Override
    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    @Override
    public boolean isNew() {
        return isNew;
    }

    @Override
    public String[] userReadableValues() {
        // Null readable values are dropped, so the array can be shorter than the field list.
        return Stream.of(groupData)
                .map(IFormField::userReadableValue)
                .withoutNulls()
                .toList()
                .toArray( new String[] {} );
    }

    @Override
    public CharSequence findFirstValidationError() {
        // The result is also stored in error, so a run where every field passes clears an earlier
        // error. A failure reads as "Title - message" for the first failing field.
        return error = Stream.of(groupData)
                .map(f -> {
                    final CharSequence err = f.findFirstValidationError();
                    return err == null ?
                            null :
                            String.format("%s - %s", f.getAttribute().getTitle(), err.toString());
                }).withoutNulls()
                .findFirst()
                .orElse(null);
    }

    @Override
    public boolean validateGroup() {
        // count forces validateValue to run on every field instead of stopping at the first
        // failure; an empty group passes.
        return Stream.of(groupData)
                .filterNot(BaseFormField::validateValue)
                .count() == 0L;
    }

    @Override
    public List<? extends BaseFormField<?>> getFields() {
        return groupData;
    }

    @Override
    public void setError(String error) {
        this.error = error;
    }

    @Nullable
    @Override
    public String getError() {
        return error;
    }
}
