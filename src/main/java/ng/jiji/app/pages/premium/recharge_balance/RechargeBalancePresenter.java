/*
 * Presents the recharge-balance form and posts it. setInitialData parses the request params into
 * page texts and fields, and refills the fields from a saved "post_params" object if one exists.
 * present pushes these to the view. validateFormAndPost checks the fields, writes them into
 * postParams, calls the recharge API, and on success builds a payment item for the view to open.
 * saveState puts postParams back into the request, and the next setInitialData restores from it.
 */
package ng.jiji.app.pages.premium.recharge_balance;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.common.page.form.presenter.BaseFormPresenter;
import ng.jiji.app.common.page.form.view.IBaseFormView;
import ng.jiji.app.fields.DefaultFormFieldFactory;
import ng.jiji.bl_entities.premium_services.PremiumServiceItem;
import ng.jiji.bl_entities.premium_services.PremiumServiceType;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.fields.fields.MapSnapshotStream;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.texts.TextUtils;

import org.json.JSONObject;

class RechargeBalancePresenter extends BaseFormPresenter<RechargeBalancePresenter.IView> {

	interface IView extends IBaseFormView {
		void showPageParams(CharSequence title, CharSequence heading, CharSequence buttonText);
		void showFields(List<? extends BaseFormField<?>> fields);
		void showInvalidFields(List<? extends BaseFormField<?>> invalidFields);
		void showAlert(CharSequence alert);
		void openWebPaymentPage(PremiumServiceItem item, JSONObject successDlgParams);
	}
	
	private RechargeBalanceParams params;
	private List<BaseFormField<?>> fields;
	private JSONObject postParams;
	
	RechargeBalancePresenter(IView view) {
		super(view);
	}
	
	void setInitialData(PageRequest r){
		// Null params are replaced with an empty object. Parsing then yields the default texts and
		// no fields, and a later saveState put has somewhere to write.
		if (r.getParams() == null)
			r.setParams(new JSONObject());
		params = RechargeBalanceParams.Parser.parse(r.getParams());
		
		if (params.getFieldParams() == null)
			fields = new ArrayList<>();
		else {
			fields = new DefaultFormFieldFactory()
					.createFieldsList(params.getFieldParams());
			// Saved values are restored only when field descriptions exist, because an empty field
			// list has nothing to read into.
			JSONObject pp = r.getParams().optJSONObject("post_params");
			if (pp != null) {
				new MapSnapshotStream(JSON.wrap(pp)).readList(fields);
			}
		}
	}
	
	void present(){
		view.showPageParams(params.getTitle(), params.getHeading(), params.getButtonText());
		view.showFields(fields);
	}
	
	void validateFormAndPost() {
		if (!validateFields())
			return;
		// Rebuilt only after validation passes. saveState therefore stores the last submitted
		// values, not later unsent edits.
		postParams = new JSONObject();
		new MapSnapshotStream(JSON.wrap(postParams), true).writeList(fields);
		
		view.callbacks().progressShow(R.string.loading);
		JijiApp.app().getApi().rechargeBalance(postParams, new RechargeBalanceResponse.Parser(), response -> {
			// The response can arrive after the page has closed, so nothing is touched once the
			// view is gone or finishing.
			if (view == null || view.isFinishing())
				return;
			try {
				// A failure to hide the progress is only printed, so the response is still
				// handled.
				view.callbacks().progressHide();
			} catch (Exception x) {
				x.printStackTrace();
			}
			// Goes on only when handleError returns false and a parsed result exists. Otherwise
			// nothing more happens here.
			if (!view.handleError(response.getStatus(), response.getErrorBody()) && response.getResult() != null) {
				RechargeBalanceResponse r = (RechargeBalanceResponse) response.getResult();
				if (!r.isOk()) {
					// The order of failure handling is a server message as an alert first, then
					// per-field validation errors that each field reads from the map, and only
					// then a generic error.
					if (r.getMessage() != null)
						view.showAlert(TextUtils.html(r.getMessage()));
					else if (r.getValidationErrors() != null)
						getFieldsStream()
								.forEach(f -> f.readValidationError(r.getValidationErrors()));
					else
						view.handleError(Status.S_ERROR, null);
					return;
				}
				
				// The payment item takes all three URLs from the response and is typed
				// RECHARGE_BALANCE.
				PremiumServiceItem item = new PremiumServiceItem();
				item.setPaymentUrl(r.getPaymentUrl());
				item.setCloseUrl(r.getCloseUrl());
				item.setSuccessUrl(r.getSuccessUrl());
				item.setType(PremiumServiceType.RECHARGE_BALANCE);
				
				view.openWebPaymentPage(item, r.getSuccessDlgParams());
			}
		});
	}
	
	public void saveState(PageRequest r){
		if (postParams != null) {
			try {
				r.getParams().put("post_params", postParams);
			} catch (Exception x) {
				x.printStackTrace();
			}
		}
	}
	
	private boolean validateFields() {
		// filter runs validateValue on every field without stopping at the first failure, so all
		// invalid fields are reported together.
		List<BaseFormField<?>> invalid = getFieldsStream().filter(f -> !f.validateValue()).toList();

		if (!invalid.isEmpty()) {
			view.showInvalidFields(invalid);
			return false;
		}
		return true;
	}
	
	@Override
	protected Stream<BaseFormField<?>> getFieldsStream() {
		return Stream.of(fields);
	}

}
