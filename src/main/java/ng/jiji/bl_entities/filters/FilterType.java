/*
 * Holds the string identifiers for kinds of filter as constants. It is a plain class rather than
 * an enum, so the values match raw strings directly.
 */
package ng.jiji.bl_entities.filters;

public class FilterType {

	public static final String SELECT = "select";
	public static final String PRICE_RANGE = "price_range";
	public static final String TIME_PERIOD = "time_period";
	public static final String CATEGORY = "category";
	public static final String REGION = "region";
	public static final String MULTI_SELECT = "multiselect";
	public static final String RADIO = "radio";
	public static final String SLIDER = "slider";
	public static final String RENTAL_TYPE = "rental_type";
	public static final String SORT_ORDER = "sort_order";
}
