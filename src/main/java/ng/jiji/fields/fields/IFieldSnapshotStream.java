/*
 * Contract with two bulk operations, each taking a collection of form fields.
 */
package ng.jiji.fields.fields;

import java.util.Collection;

public interface IFieldSnapshotStream {

    void readList(Collection<? extends BaseFormField<?>> list);

    void writeList(Collection<? extends BaseFormField<?>> list);
}
