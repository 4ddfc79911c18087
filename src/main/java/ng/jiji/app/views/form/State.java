package ng.jiji.app.views.form;

/**
 * Validation state of a deprecated form field (BaseFieldViewAttr).
 */
public enum State {
    UNCHECKED,
    OK,
    ERROR
}
