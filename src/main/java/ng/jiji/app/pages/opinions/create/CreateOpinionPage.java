/*
 * Runs the page where the user fills in and sends a feedback form. When the view is created, the
 * page builds a presenter, hands it the page request, binds the form container and the submit
 * button, and then asks the presenter to present. The presenter reports back through the view
 * methods to list fields, toggle the progress indicator and confirm success. Once the success
 * dialog is dismissed, the page navigates to the router's back request. It first clears cached
 * opinion data if that request is an ad page.
 */
package ng.jiji.app.pages.opinions.create;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.common.page.form.view.BaseFormPage;
import ng.jiji.app.navigation.NavigationParams;
import ng.jiji.app.views.bars.BarAppearance;
import ng.jiji.app.windows.SmallDialogs;
import ng.jiji.bl_entities.fields.FieldValue;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.IFieldValue;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.fields.fields.StaticSelectField;
import ng.jiji.views.dialogs.singleselect.SingleSelectDialog;
import ng.jiji.views.fields.checkablelist.factory.LightListItemViewFactory;

import org.json.JSONObject;

public class CreateOpinionPage extends BaseFormPage
		implements CreateOpinionPresenter.IView {

	private CreateOpinionPresenter presenter;

	private LinearLayout fieldsContainer;

	public CreateOpinionPage() {
		layout = R.layout.fragment_leave_opinion;
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		presenter = new CreateOpinionPresenter(this);
		presenter.setInitialData(request);
		
		bindSubviews(v);
		
		// present runs last because it may call showFields, which needs the fieldsContainer that
		// bindSubviews has just set.
		presenter.present();
	}

	@Override
	protected void saveViewState() {
		super.saveViewState();

		// The presenter writes its state into the same request that setInitialData reads, so the
		// form can be rebuilt from it when the view is created again.
		presenter.saveState(request);
	}
	
	private void bindSubviews(View v) {
		fieldsContainer = v.findViewById(R.id.form_container);

		// The page itself is the listener, and onClick sends this id to postFeedback.
		v.findViewById(R.id.leave_feedback).setOnClickListener(this);
	}

	@Override
	public void showLoadingState(boolean loading) {
		if(loading) {
			callbacks.progressShow(R.string.loading);
		} else {
			callbacks.progressHide();
		}

	}

	@Override
	public void showSuccessDialogAndClose() {
		// The button listener does nothing itself. All the navigation lives in the dismiss
		// listener, so it runs however the dialog is closed.
		new SmallDialogs.Builder(getActivityContext(), R.layout.dialog_leave_feedback_success)
				.withButtons(new int[]{R.id.but_ok, R.id.but_cancel},
						v -> {
							//nothing
						})
				.show()
				.setOnDismissListener(dialog -> {
					PageRequest req = callbacks.getRouter().backRequest();
					// If the router has no back request, the page falls back to a plain back().
					if(req == null) {
						back();
					} else {
						// When the previous page is an ad page, rating_info and feedbacks are
						// removed from its first data object, so the reopened ad does not reuse
						// the cached opinion data. Any failure here, such as empty data or a
						// non-JSONObject entry, is only printed, and navigation still goes ahead.
						if(req.layout == R.layout.fragment_ad) {
							//	reset opinions data
							try {
								((JSONObject) req.getData().get(0)).remove("rating_info");
								((JSONObject) req.getData().get(0)).remove("feedbacks");
							} catch(Exception e) {
								e.printStackTrace();
							}
						}
						// Removes history entries matching req, then opens req with REPLACE so
						// that it takes the place of the form page instead of stacking on top.
						callbacks.getRouter().removeSamePagesFromHistory(req, 0);
						callbacks.getRouter().openWithAnim(req, NavigationParams.REPLACE());
					}
				});
	}

	@Override
	public void showFields(List<BaseFormField<?>> fields) {
		showFieldsInLayout(fields, fieldsContainer, true);

	}

	@Override
	public void onClick(View view) {
		// Only the submit button is handled here; every other id goes to the base form page.
		if(view.getId() == R.id.leave_feedback) {
			postFeedback();
		} else {
			super.onClick(view);
		}
	}

	@Override
	protected BarAppearance getBottomBarAppearance() {
		return BarAppearance.HIDDEN;
	}

	private void postFeedback() {
		presenter.post();
	}

	@Override
	public void openFieldValuePicker(BaseFormField<?> field) {

		// Only StaticSelectField gets this dialog; any other field type uses the base picker.
		if(field instanceof StaticSelectField) {
			StaticSelectField staticSelect = (StaticSelectField) field;
			IFieldValue value = staticSelect.getValue();
			IFieldParams attribute = staticSelect.getAttribute();

			// The possible values are copied into a new list, so inserting the placeholder does
			// not change the field's own list.
			List<IFieldValue> values = new ArrayList<>(staticSelect.getPossibleValues());
			// An optional field gets a "Not selected" entry with id -1 at the top, and it is
			// preselected when there is no value. The listener turns any negative id, or null,
			// back into null. Example: possible values [A(3), B(5)] with no value give [Not
			// selected(-1), A, B] with Not selected chosen, and picking it calls
			// onSelectValuePicked(attributeId, null).
			if(!staticSelect.isRequired()) {
				FieldValue notSelected = new FieldValue(-1, "Not selected");
				values.add(0, notSelected);
				if(value == null) {
					value = notSelected;
				}
			}
			new SingleSelectDialog<IFieldValue>(getActivityContext())
					.withListener(newValue -> staticSelect.onSelectValuePicked(
							attribute.getId(), newValue == null || newValue.getId() < 0 ? null : newValue))
					.withItemViewFactory(new LightListItemViewFactory<IFieldValue>(getActivityContext()) {
						@Override
						public CharSequence getTitle(IFieldValue value) {
							return value.getName();
						}
					})
					.withTitle(attribute.getPlaceholder())
					.withValues(values, value)
					.show();
		} else {
			super.openFieldValuePicker(field);
		}
	}

	@Override
	protected CreateOpinionPresenter presenter() {
		return presenter;
	}

	@Override
	public String getPageName() {
		return "LeaveFeedback";
	}

	@Override
	protected CharSequence getTitle() {
		return "Leave feedback";
	}

}
