package ng.jiji.bl_entities.fields;

/**
 * Parameters of a range field, sent as two values: the names of its "from" and "to" parts.
 */
public interface IRangeAttribute {

    String getFromFieldName();

    String getToFieldName();
}
