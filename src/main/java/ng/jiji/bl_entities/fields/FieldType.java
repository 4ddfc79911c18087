/*
 * Field kinds as enum constants; reordering them changes each constant's ordinal.
 */
package ng.jiji.bl_entities.fields;

public enum FieldType {

	RADIO, SELECT, MULTI_SELECT, CATEGORY, REGION, INPUT_STRING,
    INPUT_NUMBER, CHECKBOX, ADDRESS, NUMBER_RANGE, DATE_RANGE,
    HOURS_RANGE, DAYS_OF_WEEK, FILE, MULTI_GROUP, PRICE, UNKNOWN,
    INPUT_STRING_STATUS, PACKAGES, IMAGES, SORT_ORDER, TIME_PERIOD,
    LOCATION, DOCUMENT

}
