/*
 * String tags for field data types, kept as constants so callers compare against one spelling; the
 * email and phone tags share the "str" prefix.
 */
package ng.jiji.bl_entities.fields;

/**
 * Final and holds only static constants.
 */
public final class DataType {
    public static final String BOOL = "bool";
    public static final String BOOLEAN = "boolean";
    public static final String DATE_TIME = "date_time";
    public static final String DOUBLE = "double";
    public static final String EMAIL = "str_email";
    public static final String FLOAT = "float";
    public static final String GEO_COORDINATES = "geo_coordinates";
    public static final String INT = "int";
    public static final String INTEGER = "integer";
    public static final String PHONE = "str_phone";
    public static final String REAL = "real";
    public static final String STR = "str";
    public static final String UNKNOWN = "unknown";
}
