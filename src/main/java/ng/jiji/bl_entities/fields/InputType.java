/*
 * String tags naming each kind of form input, from plain text and selects to images, price, region
 * and user rating fields. A field stores one of these as its input type; PackagesAdFormAttribute,
 * for example, fixes its own to PACKAGES.
 */
package ng.jiji.bl_entities.fields;

/**
 * The class is final, so it cannot be subclassed, and it holds nothing but constants.
 */
public final class InputType {

    public static final String UNKNOWN = "unknown";
    public static final String INPUT = "input";
    public static final String TEXT_AREA = "textarea";
    public static final String TITLE = "title";
    public static final String INPUT_STATUS = "input_status";
    public static final String DESCRIPTION = "description";
    public static final String RADIO = "radio";
    public static final String SINGLE_SELECT = "single_select";
    public static final String SINGLE_SELECT_EXTEND = "single_select_extend";
    public static final String INPUT_EXTEND = "input_extend";
    public static final String MULTI_SELECT = "multi_select";
    public static final String FILE = "file";
    public static final String IMAGES = "images";
    public static final String PRICE_TYPE = "price_type";
    public static final String DAYS_OF_WEEK = "days_of_week";
    public static final String HOURS_RANGE = "hours_range";
    public static final String DATE_RANGE = "date_range";
    public static final String REGION = "region";
    public static final String CATEGORY = "category";
    public static final String GROUP = "group";
    public static final String DOCUMENT = "document";
    public static final String ADDRESS = "address";
    public static final String PRICE = "price";
    public static final String PRICE_PERIOD = "price_period";
    /**
     * The tag that PackagesAdFormAttribute.load assigns, whatever the incoming JSON contains.
     */
    public static final String PACKAGES = "packages";
    public static final String USER_RATING = "user_rating";

}
