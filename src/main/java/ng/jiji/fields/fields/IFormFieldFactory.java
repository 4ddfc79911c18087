/*
 * Turns field parameter descriptions into form field instances, either keyed by attribute in a map
 * or as a plain list. Only createFormField must be implemented. Parameters for which it returns
 * null are dropped from both results.
 */
package ng.jiji.fields.fields;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.fields.delegates.IFormFieldPickerDelegate;

public interface IFormFieldFactory {
    BaseFormField<?> createFormField(IFieldParams field);

    /**
     * Factories without a picker delegate inherit this null.
     */
    default IFormFieldPickerDelegate getFieldPickerDelegate() {return null; }

    /**
     * Keys come from each created field's getAttribute, not from the input parameter. Two fields
     * with equal attributes leave one entry, which holds the later field at the earlier position.
     */
    default LinkedHashMap<IFieldParams, BaseFormField<?>> createFieldsMap(Collection<? extends IFieldParams> fields) {
        LinkedHashMap<IFieldParams, BaseFormField<?>> result = new LinkedHashMap<>(fields.size());
        Stream.of(fields)
            .map(this::createFormField)
            .withoutNulls()
            .forEach(formField -> result.put(formField.getAttribute(), formField));
        return result;
    }

    default List<BaseFormField<?>> createFieldsList(Collection<? extends IFieldParams> fields) {
        return Stream.of(fields)
            .map(this::createFormField)
            .withoutNulls()
            .collect(Collectors.toList());
    }
}
