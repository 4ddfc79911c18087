package ng.jiji.fields.fields;

import java.util.Collection;
import java.util.Iterator;

import ng.jiji.bl_entities.fields.IFieldParams;

/**
 * Moves form field values to and from a snapshot (a map, a search request, ...). read and write
 * go by the field's parameters, so a group's fields can be read under the group template's names.
 */
public abstract class BaseFieldSnapshotStream<T> implements IFieldSnapshotStream {

    protected final T snapshot;

    protected BaseFieldSnapshotStream(T snapshot) {
        this.snapshot = snapshot;
    }

    public abstract void read(IFieldParams field, BaseFormField<?> output);

    public abstract void write(IFieldParams field, BaseFormField<?> input);

    protected abstract Integer readCategoryValue(IFieldParams field);

    protected abstract Integer readRegionValue(IFieldParams field);

    public void read(BaseFormField<?> field) {
        read(field.getAttribute(), field);
    }

    public void write(BaseFormField<?> field) {
        write(field.getAttribute(), field);
    }

    @Override
    public void readList(Collection<? extends BaseFormField<?>> list) {
        for (BaseFormField<?> field : list) {
            read(field);
        }
    }

    @Override
    public void writeList(Collection<? extends BaseFormField<?>> list) {
        for (BaseFormField<?> field : list) {
            write(field);
        }
    }

    /**
     * Reads each field under the parameters at its place in params.
     */
    public void readList(Collection<? extends IFieldParams> params, Collection<? extends BaseFormField<?>> fields) {
        Iterator<? extends IFieldParams> names = params.iterator();
        for (BaseFormField<?> field : fields) {
            if (!names.hasNext()) {
                break;
            }
            read(names.next(), field);
        }
    }

    public void writeList(Collection<? extends IFieldParams> params, Collection<? extends BaseFormField<?>> fields) {
        Iterator<? extends IFieldParams> names = params.iterator();
        for (BaseFormField<?> field : fields) {
            if (!names.hasNext()) {
                break;
            }
            write(names.next(), field);
        }
    }

    /**
     * Sets a value holder's value; a value of another type than the field holds is left out.
     */
    @SuppressWarnings("unchecked")
    protected static <V> void setValue(BaseFormField<?> output, V value) {
        if (output instanceof IValueHolder) {
            try {
                ((IValueHolder<V>) output).setValue(value);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected static <V> V getValue(BaseFormField<?> input) {
        return input instanceof IValueHolder ? ((IValueHolder<V>) input).getValue() : null;
    }
}
