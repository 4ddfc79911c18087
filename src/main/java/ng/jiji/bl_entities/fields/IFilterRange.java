/*
 * A named filter together with its integer value.
 */
package ng.jiji.bl_entities.fields;

public interface IFilterRange {
    String getFilterName();
    int getValue();
}
