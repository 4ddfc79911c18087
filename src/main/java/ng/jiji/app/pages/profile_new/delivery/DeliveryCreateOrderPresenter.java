/*
 * Runs a multi-page form for creating a delivery order: it loads field definitions and groups from
 * DeliveryGateway, fills the fields from the last saved order and shows one group per page. The
 * JSONObject params is the shared store of field values. save() copies the field values into it
 * and persists it with the fee and hint through DeliveryPrefs. Estimation and order creation send
 * params to the gateway. When the last page passes validation, fees are estimated, and
 * createDeliveryOrder submits the order. setInitialData must run before present so that params is
 * non-null.
 */
package ng.jiji.app.pages.profile_new.delivery;

import com.annimon.stream.Stream;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.form.presenter.BaseFormPresenter;
import ng.jiji.app.common.page.form.view.IBaseFormView;
import ng.jiji.app.config.DeliveryPrefs;
import ng.jiji.app.fields.DefaultFormFieldFactory;
import ng.jiji.app.navigation.NavigationParams;
import ng.jiji.app.pages.premium.mysubscription.model.PremiumBalanceInfo;
import ng.jiji.app.pages.premium.recharge_balance.RechargeBalanceParams;
import ng.jiji.app.pages.premium.recommendations.PickerOrigin;
import ng.jiji.app.pages.profile_new.delivery_orders.DeliveryCreateOrderResponse;
import ng.jiji.app.pages.profile_new.delivery_orders.DeliveryEstimateFeesResponse;
import ng.jiji.app.pages.profile_new.delivery_orders.DeliveryGateway;
import ng.jiji.app.pages.profile_new.delivery_orders.DeliveryOrderFieldsResponse;
import ng.jiji.bl_entities.fields.DynamicFormAttribute;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.fields.fields.IFormFieldFactory;
import ng.jiji.fields.fields.InputStringField;
import ng.jiji.fields.fields.MapLocationField;
import ng.jiji.fields.fields.MapSnapshotStream;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.texts.TextUtils;

import org.json.JSONObject;

class DeliveryCreateOrderPresenter
	extends BaseFormPresenter<DeliveryCreateOrderPresenter.IView> {

	/**
	 * page arguments are indexes into the groups list, and each group is shown as one page.
	 */
	interface IView extends IBaseFormView {
		void showLoadingState(boolean isLoading);

		void showFields(List<FieldGroup> groups, int page);

		/**
		 * balance is the user's loaded balance and cost is the amount that balance fell short of.
		 */
		void showBalanceRechargeRequired(List<FieldGroup> groups, long deliveryFee, String hint, long balance, long cost);

		void showEstimatedDeliveryFees(List<FieldGroup> groups, long deliveryFee, String hint);

		void showErrorFields(List<? extends BaseFormField<?>> fields);
	}

	private final DeliveryPrefs prefs;
	private final IFormFieldFactory fieldFactory;

	private final DeliveryGateway gateway;

	/**
	 * Both lists stay null until the form loads. Each group holds references to objects in fields,
	 * so values written to a field are visible through its group.
	 */
	private List<FieldGroup> groups;
	private List<BaseFormField<?>> fields;

	private JSONObject params;

	/**
	 * Index of the group currently shown.
	 */
	private int page = 0;
	private boolean isLoading = false;

	/**
	 * A value above zero means an estimate exists, and the form opens on the estimate view instead
	 * of a field page.
	 */
	private long deliveryFee = 0;
	private String estimationHint;

	/**
	 * A value of -1 means the balance is not loaded yet. Any value of zero or more is a cached
	 * result that is reused without another request.
	 */
	private long myBalanceFees = -1;

	DeliveryCreateOrderPresenter(IView view) {
		super(view);

		prefs = new DeliveryPrefs(view.getApplicationContext());
		fieldFactory = new DefaultFormFieldFactory().withPickerFields(this);

		gateway = new DeliveryGateway(JijiApp.app().getApiService());
	}

	/**
	 * Restores the last saved order and fills the pickup contact name and phone from the profile
	 * only where those keys are missing or null, so any edited values survive.
	 */
	void setInitialData(PageRequest request) {
		params = prefs.loadLatestOrder();
		deliveryFee = prefs.loadLatestOrderDeliveryFees();
		estimationHint = prefs.loadLatestOrderDeliveryFeesHint();

		if (params == null) {
			params = new JSONObject();
		}
		try {
			if (params.isNull("pickup_contact_name"))
				params.put("pickup_contact_name", JijiApp.app()
					.getProfileManager().getProfile().getFullUserName());
			if (params.isNull("pickup_contact_phone"))
				params.put("pickup_contact_phone", JijiApp.app()
					.getProfileManager().getProfile().getPhone());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// A negative requested page is clamped to the first group.
		page = request.getPage();
		if (page < 0)
			page = 0;
	}

	/**
	 * Field values are written into params only after the form has loaded. Before that, params is
	 * persisted as restored.
	 */
	void save() {
		if (fields != null) {
			new MapSnapshotStream(JSON.wrap(params)).writeList(fields);
		}
		prefs.saveLatestOrder(params, deliveryFee, estimationHint);
	}

	/**
	 * Reuses the built groups when they exist, otherwise requests the form. The balance is
	 * prefetched silently here so that a later shortage check can use the cache.
	 */
	void present() {
		if (groups != null) {
			view.showFields(groups, page);
		} else loadDeliveryForm();

		loadMyBalanceInfo(false, 0);
	}

	private void loadMyBalanceInfo(boolean showError, final long requiredFees) {
		// For a cached balance, the shortage check runs only when showError is set.
		if (myBalanceFees >= 0) {
			if (showError)
				showRechargeBalanceIfNeeded(myBalanceFees, requiredFees);
			return;
		}

		JijiApp.app().getApi()
			.catPremiumSubscriptions((r, s) -> {
				if (s == Status.S_OK) {
					try {
						PremiumBalanceInfo info = new PremiumBalanceInfo(r);
						// A null cashback counts as zero, otherwise only its digits are parsed. A
						// parse failure leaves the cache at -1, so the next call requests the
						// balance again.
						myBalanceFees = info.getTotalCashback() == null
							? 0
							: Long.parseLong(TextUtils.leaveOnlyDigits(info.getTotalCashback()));

						if (showError
							&& view != null
							&& !view.isFinishing()) {
							showRechargeBalanceIfNeeded(myBalanceFees, requiredFees);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
	}

	private void showRechargeBalanceIfNeeded(long myBalance, long requiredBalance) {
		// Equal balance and requirement count as enough, so the prompt appears only on a strict
		// shortfall.
		if (myBalance < requiredBalance) {
			view.showBalanceRechargeRequired(groups, deliveryFee, estimationHint, myBalance, requiredBalance);
		}
	}

	private void loadDeliveryForm() {
		// Stops a second request while one is still in flight.
		if (isLoading)
			return;

		isLoading = true;
		view.showLoadingState(true);
		gateway.getDeliveryOrderFields((result) -> {
			if (view == null || view.isFinishing())
				return;

			isLoading = false;
			view.showLoadingState(false);

			if (view.handleError(result.getStatus(), result.getErrorBody()))
				return;

			if (result.getResult() == null)
				return;

			fields = fieldFactory.createFieldsList(result.getResult().getFieldParams());
			// link each map location field to its address input field
			for (BaseFormField f : fields) {
				// Only a map field whose attribute is a DynamicFormAttribute names an address
				// field. The first field with that name is linked and cast to InputStringField.
				if (f instanceof MapLocationField && ((MapLocationField) f).getAttribute() instanceof DynamicFormAttribute) {
					final String addressFieldName = ((DynamicFormAttribute) ((MapLocationField) f).getAttribute()).getAddressFieldName();
					if (addressFieldName != null) {
						for (BaseFormField f1 : fields) {
							if (addressFieldName.equals(f1.getName())) {
								((MapLocationField) f).setAddressField((InputStringField) f1);
								break;
							}
						}
					}
				}
			}

			// Restores the saved values into the newly built fields.
			new MapSnapshotStream(JSON.wrap(params)).readList(fields);

			// Groups keep the server's field order, and names with no matching field are dropped.
			groups = Stream.of(result.getResult().getGroups())
				.map(g -> {
					List<BaseFormField<?>> fieldsInGroup = Stream.of(g.getOrderedFieldNames())
						.<BaseFormField<?>>map(s -> {
							for (BaseFormField f : fields) {
								if (s.equals(f.getName()))
									return f;
							}
							return null;
						})
						.withoutNulls()
						.toList();
					return new FieldGroup(
						g.getTitle(),
						g.getButtonTitle(),
						fieldsInGroup);
				})
				.toList();

			if (deliveryFee > 0)
				view.showEstimatedDeliveryFees(groups, deliveryFee, estimationHint);
			else view.showFields(groups, page);
		});
	}

	@Override
	protected Stream<BaseFormField<?>> getFieldsStream() {
		return Stream.of(fields);
	}

	/**
	 * Saves before validating, so invalid input is still persisted. The last group triggers fee
	 * estimation, and any other group advances one page, e.g. with three groups, index 2 estimates
	 * and index 0 moves to page 1.
	 */
	public void post(FieldGroup group) {
		save();

		if (!validateFields(group.getFields())) {
			return;
		}

		if (groups.indexOf(group) == groups.size() - 1) {
			estimateDeliveryFee();
		} else {
			page++;
			view.showFields(groups, page);
		}
	}

	private void estimateDeliveryFee() {
		// Every group is checked in order, and the first invalid group is reopened for editing.
		for (FieldGroup group : groups) {
			if (!validateFields(group.getFields())) {
				editGroup(group);
				return;
			}
		}

		view.callbacks().progressShow(R.string.loading);
		gateway.estimateDeliveryFees(params, result -> {
			if (isFinishing())
				return;
			try {
				view.callbacks().progressHide();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (view.handleError(result.getStatus(), result.getErrorBody()))
				return;

			if (result.getResult() == null)
				return;

			if (result.getResult().isStatusOk()) {
				// Storing the fee and hint here lets a later save() persist them, so the estimate
				// view returns on reopening.
				deliveryFee = result.getResult().getDeliveryFees();
				estimationHint = result.getResult().getEstimationMessage();

				view.showEstimatedDeliveryFees(groups, deliveryFee, estimationHint);
			} else {
				if (result.getResult().hasValidationErrors()) {
					Map<String, String> validationErrors = result.getResult().getValidationErrors();
					// Only the first group with errors is opened and marked, and groups after it
					// are not checked.
					for (FieldGroup group : groups) {
						List<? extends BaseFormField<?>> errFields = Stream.of(group.getFields())
							.filter(f -> f.readValidationError(validationErrors))
							.toList();
						if (errFields != null && !errFields.isEmpty()) {
							editGroup(group);
							view.showErrorFields(errFields);
							break;
						}
					}
				}
				// The server's message is shown whether or not field errors were found.
				String errMessage = result.getResult().getErrorMessage();
				if (errMessage != null && !errMessage.isEmpty()) {
					view.showInstantMessage(1000, errMessage);
				}
			}
		});
	}

	public void createDeliveryOrder() {
		save();
		for (FieldGroup group : groups) {
			if (!validateFields(group.getFields())) {
				editGroup(group);
				return;
			}
		}

		view.callbacks().progressShow(R.string.loading);
		gateway.createDeliveryOrder(params, result -> {
			if (isFinishing())
				return;
			try {
				view.callbacks().progressHide();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (view.handleError(result.getStatus(), result.getErrorBody()))
				return;

			if (result.getResult() == null)
				return;

			if (result.getResult().isStatusOk()) {
				// Clears the order first so the next visit starts from the kept pickup data, then
				// replaces this page with the orders list.
				clearOrderForm();
				view.showInstantMessage(2000, R.string.your_delivery_order_has_been_created);
				view.callbacks().getRouter().openWithAnim(RequestBuilder.makeDeliveryOrders(), NavigationParams.REPLACE());
			} else {
				if (result.getResult().hasValidationErrors()) {
					Map<String, String> validationErrors = result.getResult().getValidationErrors();
					for (FieldGroup group : groups) {
						List<? extends BaseFormField<?>> errFields = Stream.of(group.getFields())
							.filter(f -> f.readValidationError(validationErrors))
							.toList();
						if (errFields != null && !errFields.isEmpty()) {
							editGroup(group);
							for (BaseFormField<?> f : errFields) {
								f.readValidationError(validationErrors);
							}
							view.showErrorFields(errFields);
							break;
						}
					}
				} else { // может, мало баланса
					// The required amount is twice the estimated fee, e.g. a fee of 1500 requires
					// 3000. The prompt appears only when the balance is below that.
					loadMyBalanceInfo(true, deliveryFee * 2);
				}
				String errMessage = result.getResult().getErrorMessage();
				if (errMessage != null && !errMessage.isEmpty()) {
					view.showInstantMessage(1000, errMessage);
				}
			}
		});
	}

	private void clearOrderForm() {
		deliveryFee = 0;
		estimationHint = null;

		// keep pickup data except pickup times
		Iterator<String> it = params.keys();
		while (it.hasNext()) {
			String s = it.next();

			// For example, pickup_contact_phone is kept, while pickup_time and every key not
			// starting with pickup are removed.
			if (!s.startsWith("pickup")
				|| s.endsWith("_time")) {
				it.remove();
			}
		}

		fields.clear();
		groups.clear();

		// Persists the trimmed params with no fee, so the estimate view is not restored.
		prefs.saveLatestOrder(params, deliveryFee, estimationHint);
	}

	/**
	 * Returns false when the form has not loaded. filterNot runs validateValue on every field in
	 * the list, so each invalid field is checked rather than only the first. An empty list passes.
	 */
	private boolean validateFields(List<? extends BaseFormField<?>> fields) {
		if (this.fields == null)
			return false;

		List<? extends BaseFormField<?>> errFields = Stream.of(fields)
			.filterNot(BaseFormField::validateValue)
			.toList();

		return errFields.isEmpty();
	}

	public void editGroup(FieldGroup fieldGroup) {
		save();

		// Dropping the estimate makes later restores open field pages instead of the estimate
		// view.
		deliveryFee = 0;
		estimationHint = null;

		int grIdx = groups.indexOf(fieldGroup);
		// A group that is not in the list is ignored after saving.
		if (grIdx != -1) {
			page = grIdx;
			view.showFields(groups, page);
		}
	}

	/**
	 * Requests recharge parameters. A not-ok result shows the server message or a generic error.
	 * On success, it opens the recharge page tagged with the delivery origin through
	 * setFetchRegion.
	 */
	public void openRechargeBalance() {
		view.callbacks().progressShow(R.string.loading);
		JijiApp.app().getApi()
			.loadRechargeBalanceParams(new RechargeBalanceParams.Parser(), response -> {
				if (view == null
					|| view.isFinishing())
					return;

				try {
					view.callbacks().progressHide();
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (view.handleError(response.getStatus(), response.getErrorBody())) {
					return;
				}

				if (!response.isSuccess() || response.getResult() == null) {
					return;
				}

				if (!response.getResult().isOk()) {
					if (response.getResult().getMessage() != null) {
						view.showInstantMessage(2000, response.getResult().getMessage());
					} else {
						view.handleError(Status.S_ERROR, null);
					}
					return;
				}

				PageRequest req = RequestBuilder.makeRechargeBalance(response.getResult().getSource());
				req.setFetchRegion(PickerOrigin.DELIVERY_RECHARGE_BALANCE.ordinal());
				view.open(req);
			});
	}
}
