/*
 * Contract for a single form field: validating, showing and clearing its value, and binding to a
 * view.
 */
package ng.jiji.fields.fields;

import ng.jiji.views.fields.IFieldView;

public interface IFormField {
    boolean validateValue();

    void showValue();

    void clearValue();

    String userReadableValue();

    boolean scrollIntoView();

    void attachView(IFieldView view);

    IFieldView detachView();
}
