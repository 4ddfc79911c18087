package ng.jiji.app.pages.profile_new.delivery;

import java.util.List;

import ng.jiji.fields.fields.BaseFormField;

/**
 * One page of the delivery form, with its title, button label and the field objects shown on it.
 * The presenter finds page indexes with indexOf, which compares groups by identity because equals
 * is not overridden.
 */
class FieldGroup {

	private final String title;
	private final String button;
	private final List<? extends BaseFormField<?>> fields;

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
