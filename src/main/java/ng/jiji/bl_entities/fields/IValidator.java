package ng.jiji.bl_entities.fields;

/**
 * Checks a field's value; getError is the message shown when the check fails.
 */
public interface IValidator {

    boolean validate(Object value);

    String getError();
}
