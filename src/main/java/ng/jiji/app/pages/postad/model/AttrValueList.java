/*
 * List of choice values for a single attribute, copied once from any collection of field values.
 */
package ng.jiji.app.pages.postad.model;

import java.util.ArrayList;
import java.util.Collection;

import ng.jiji.bl_entities.fields.IFieldValue;

/** список значений для атрибута выбора */
public class AttrValueList extends ArrayList<IFieldValue> {

    public AttrValueList(Collection<? extends IFieldValue> collection) {
        super(collection);
    }

}
