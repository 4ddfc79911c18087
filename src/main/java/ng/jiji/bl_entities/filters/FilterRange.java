/*
 * Holds an immutable pair of a filter field name and an integer value, used for the min and max
 * bounds of a range filter.
 */
package ng.jiji.bl_entities.filters;

import ng.jiji.bl_entities.fields.IFilterRange;

public class FilterRange implements IFilterRange {

    private final String filterName;
    private final int value;

    /**
     * Copies only the name from clone and takes defValue as the value.
     */
    public FilterRange(IFilterRange clone, int defValue) {
        this(clone.getFilterName(), defValue);
    }

    public FilterRange(String filterName, int value) {
        this.filterName = filterName;
        this.value = value;
    }

    @Override
    public String getFilterName() {
        return filterName;
    }

    @Override
    public int getValue() {
        return value;
    }

}
