/*
 * Hosts the recharge-balance form page. onViewCreated creates the presenter and hands it the page
 * request before the base setup runs. It then binds the views and calls present, which calls back
 * into showPageParams and showFields. The recharge button starts validation and posting in the
 * presenter. On success the presenter calls openWebPaymentPage, which saves the posted values into
 * this page's request and opens a buy-package request tagged with the picker origin.
 */
package ng.jiji.app.pages.premium.recharge_balance;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.form.presenter.BaseFormPresenter;
import ng.jiji.app.common.page.form.view.BaseFormPage;
import ng.jiji.app.common.page.form.view.IBaseFormView;
import ng.jiji.app.pages.premium.recommendations.PickerOrigin;
import ng.jiji.app.windows.dialogs.BaseDialogFragment;
import ng.jiji.bl_entities.premium_services.PremiumServiceItem;
import ng.jiji.fields.fields.BaseFormField;

import org.json.JSONObject;

public class RechargeBalancePage
		extends BaseFormPage
		implements RechargeBalancePresenter.IView {
	
	{
		// An instance initializer runs before any constructor body, so the layout resource is set
		// before any lifecycle method can read it.
		layout = R.layout.fragment_recharge_balance;
	}
	
	// views
	private LinearLayout fieldsContainer;
	private TextView heading;
	private TextView rechargeButton;
	// controller
	private RechargeBalancePresenter presenter;
	
	/**
	 * Stays at this default when the request's fetch region is zero or less, or when it is outside
	 * the enum's range.
	 */
	private PickerOrigin buySource = PickerOrigin.RECHARGE_BALANCE;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// presenter() hands this field to the base class, so it is created and filled before
		// super.onViewCreated runs.
		presenter = new RechargeBalancePresenter(this);
		presenter.setInitialData(request);
		
		if (request.getFetchRegion() > 0) {
			try {
				// The fetch region is used as an ordinal. For example, 2 selects the third
				// PickerOrigin constant. A value past the last constant throws
				// ArrayIndexOutOfBoundsException, which is printed, and the default is kept.
				buySource = PickerOrigin.values()[request.getFetchRegion()];
			} catch (Exception x) {
				x.printStackTrace();
			}
		}
		
		super.onViewCreated(view, savedInstanceState);
		
		bindSubviews(view);
		
		presenter.present();
	}
	
	private void bindSubviews(View v) {
		fieldsContainer = v.findViewById(R.id.fields_container);
		
		heading = v.findViewById(R.id.heading);
		rechargeButton = v.findViewById(R.id.recharge_balance);
		rechargeButton.setOnClickListener(this);
	}
	
	@Override
	public void openWebPaymentPage(PremiumServiceItem item, JSONObject successDlgParams) {
		// Writes the last posted values into this request under "post_params", so that reopening
		// this request lets setInitialData refill the fields.
		presenter.saveState(request);
		PageRequest r = RequestBuilder.makeBuyPackage(item, buySource);
		try {
			// The success-dialog data travels with the new request under "success_dlg". If the put
			// fails, it is printed and the payment page still opens.
			r.getParams().put("success_dlg", successDlgParams);
		} catch (Exception x) {
			x.printStackTrace();
		}
		open(r);
	}
	
	@Override
	public void onClick(View v) {
		final int vid = v.getId();
		if (vid == R.id.recharge_balance) {
			presenter.validateFormAndPost();
		} else
			super.onClick(v);
	}

	@Override
	protected BaseFormPresenter<? extends IBaseFormView> presenter() {
		return presenter;
	}
	
	@Override
	protected CharSequence getTitle() {
		return getString(R.string.recharge_balance_title);
	}
	
	@Override
	public void showFields(List<? extends BaseFormField<?>> fields) {
		showFieldsInLayout(fields, fieldsContainer, true);
	}
	
	@Override
	public void showInvalidFields(List<? extends BaseFormField<?>> invalidFields) {
	}
	
	@Override
	public void showPageParams(CharSequence title, CharSequence heading, CharSequence buttonText) {
		this.heading.setText(heading);
		callbacks.topbar().setTitle(title);
		rechargeButton.setText(buttonText);
	}
	
	@Override
	public void showAlert(CharSequence alert) {
		BaseDialogFragment.alert(getActivityContext(), alert, 0);
	}
	
}
