package ng.jiji.views.fields;

/**
 * How a field view shows its value: not yet judged, valid, or invalid.
 */
public enum ValueState {
    UNKNOWN,
    OK,
    INVALID
}
