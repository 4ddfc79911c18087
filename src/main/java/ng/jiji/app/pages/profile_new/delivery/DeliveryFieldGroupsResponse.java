/*
 * Holds a form group's title, button label and field names in display order. Its getters are
 * package-private, so only code in this package reads them.
 */
package ng.jiji.app.pages.profile_new.delivery;

import java.util.List;

public class DeliveryFieldGroupsResponse {
	private String title;
	private String button;
	private List<String> fieldNames;

	public DeliveryFieldGroupsResponse(String title, String button, List<String> fieldNames) {
		this.title = title;
		this.button = button;
		this.fieldNames = fieldNames;
	}

	String getTitle() {
		return title;
	}

	String getButtonTitle() {
		return button;
	}

	List<String> getOrderedFieldNames() {
		return fieldNames;
	}
}
