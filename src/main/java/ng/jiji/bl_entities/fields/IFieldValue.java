/*
 * A selectable field value, with identity comparison by id or name.
 */
package ng.jiji.bl_entities.fields;

public interface IFieldValue {

    int NO_ID = -1;

    int getId();
    String getName();
    boolean isCheckedByDefault();
    boolean hasCount();
    int getCount();
    boolean isPopular();

    /**
     * Ids decide only when both are positive. For example, ids 3 and 0 with the same name are
     * equal, because the names then decide.
     */
    default boolean isEqual(IFieldValue other) {
        if (other == null)
            return false;
        if (getId() > 0 && other.getId() > 0)
            return getId() == other.getId();
        if (getName() == null)
            return false;
        return getName().equals(other.getName());
    }
}
