/*
 * Keeps a title, a button text and a list of form fields together, all set once by the constructor
 * and then only read through getters.
 */
package ng.jiji.app.pages.profile.delivery;

import java.util.List;

import ng.jiji.fields.fields.BaseFormField;

/**
 * Пачка полей, отрисовываемых на этапе ввода
 */
class FieldGroup {

    private final String title, button;
    private final List<? extends BaseFormField<?>> fields;


    /**
     * The list reference is stored as given, not copied.
     */
    FieldGroup(String title, String button, List<? extends BaseFormField<?>> fields) {
        this.title = title;
        this.button = button;
        this.fields = fields;
    }

    public List<? extends BaseFormField<?>> getFields() {
        return fields;
    }

    public String getButton() {
        return button;
    }

    public String getTitle() {
        return title;
    }
}
