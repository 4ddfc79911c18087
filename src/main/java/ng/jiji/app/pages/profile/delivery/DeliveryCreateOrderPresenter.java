package ng.jiji.app.pages.profile.delivery;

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
import ng.jiji.app.pages.profile.delivery_orders.DeliveryCreateOrderResponse;
import ng.jiji.app.pages.profile.delivery_orders.DeliveryEstimateFeesResponse;
import ng.jiji.app.pages.profile.delivery_orders.DeliveryGateway;
import ng.jiji.app.pages.profile.delivery_orders.DeliveryOrderFieldsResponse;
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

/**
 * После нажатия "Заказать доставку"
 */
class DeliveryCreateOrderPresenter
        extends BaseFormPresenter<DeliveryCreateOrderPresenter.IView>
{

    /**
     * Stores the draft order between visits: the params JSON, the last estimated fee and the
     * estimate hint.
     */
    private final DeliveryPrefs prefs;
    private final IFormFieldFactory fieldFactory;
    private final DeliveryGateway gateway;
    /**
     * Index into groups of the group being edited; only groups before it are shown as previews.
     */
    private int page = 0;

    private boolean isLoading = false;


    private List<FieldGroup> groups;
    private List<BaseFormField<?>> fields;

    private JSONObject params;
    /**
     * A value above zero means an estimate is on hand, and the form opens straight on the fee
     * block. Any group edit resets it to 0.
     */
    private long deliveryFee = 0;
    private String estimationHint;
    /**
     * -1 means the balance has not been loaded yet; after the first successful parse it is cached
     * and never fetched again.
     */
    private long myBalanceFees = -1;


    DeliveryCreateOrderPresenter(IView view) {
        super(view);
        prefs = new DeliveryPrefs(view.getApplicationContext());
        fieldFactory = new DefaultFormFieldFactory().withPickerFields(this);
        gateway = new DeliveryGateway(JijiApp.app().getApiService());
    }


    /**
     * Restores the last saved draft. The pickup contact name and phone are taken from the profile
     * only when the draft lacks them, so a saved value wins. Any exception there, such as a
     * missing profile, leaves them unset. A negative page from the request is clamped to 0.
     */
    void setInitialData(PageRequest request) {

        params = prefs.loadLatestOrder();
        deliveryFee = prefs.loadLatestOrderDeliveryFees();
        estimationHint = prefs.loadLatestOrderDeliveryFeesHint();
        if (params == null)
            params = new JSONObject();

        try {
            if (params.isNull("pickup_contact_name"))
                params.put("pickup_contact_name", JijiApp.app().getProfileManager().getProfile().getFullUserName());

            if (params.isNull("pickup_contact_phone"))
                params.put("pickup_contact_phone", JijiApp.app().getProfileManager().getProfile().getPhone());
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }


        page = request.getPage();
        if (page < 0)
            page = 0;
    }

    /**
     * Сохраняем всё, что заполнил пользователь
     */
    void save() {
        if (fields != null)
            new MapSnapshotStream(JSON.wrap(params)).writeList(fields);

        prefs.saveLatestOrder(params, deliveryFee, estimationHint);
    }

    void present() {
        if (groups != null) {
            view.showFields(groups, page);
        } else {
            loadDeliveryForm();
        }

        // Always fetches the balance in the background without showing anything, so a later
        // shortfall check can use the cached value.
        loadMyBalanceInfo(false, 0);
    }

    private void loadMyBalanceInfo(boolean needed, long required) {
        if (myBalanceFees >= 0) {
            if (needed) {
                showRechargeBalanceIfNeeded(myBalanceFees, required);
            }
        } else {

            JijiApp.app().getApi().catPremiumSubscriptions(
                    (obj, status) -> {
                        if (status == Status.S_OK) {
                            try {
                                PremiumBalanceInfo balanceInfo = new PremiumBalanceInfo(obj);
                                // A null cashback counts as balance 0. If parsing throws,
                                // myBalanceFees stays -1 and the next call fetches again.
                                myBalanceFees = balanceInfo.getTotalCashback() == null ? 0
                                        :
                                        Long.parseLong(
                                                TextUtils.leaveOnlyDigits(balanceInfo.getTotalCashback()));

                                if (!needed)
                                    return;

                                if (view != null && !view.isFinishing()) {
                                    showRechargeBalanceIfNeeded(myBalanceFees, required);
                                }

                            } catch (Exception ignored) {
                                ignored.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Example: with a balance of 800 and a required amount of 1000, the recharge block is shown;
     * with a balance of 1000 nothing changes.
     */
    private void showRechargeBalanceIfNeeded(long myBalanceFees, long required) {

        if (myBalanceFees < required) {
            view.showBalanceRechargeRequired(
                    groups,
                    deliveryFee,
                    estimationHint,
                    myBalanceFees,
                    required
            );
        }
    }

    private void loadDeliveryForm() {

        // Stops a second form request while one is already in flight.
        if (isLoading)
            return;

        isLoading = true;

        view.showLoadingState(true);

        gateway.getDeliveryOrderFields(response -> {

            if (view == null || view.isFinishing()) {
                return;
            }

            isLoading = false;
            view.showLoadingState(false);

            if (view.handleError(response.getStatus(), response.getErrorBody()))
                return;

            if (response.getResult() == null)
                return;


            fields = fieldFactory.createFieldsList(response.getResult().getFieldParams());


            // Links each map location field to the text field named by its address attribute. The
            // named field is cast to InputStringField, so it must be one.
            for (BaseFormField<?> f : fields) {
                if (f instanceof MapLocationField
                        && f.getAttribute() instanceof DynamicFormAttribute) {
                    String fName = ((DynamicFormAttribute) f.getAttribute()).getAddressFieldName();
                    if (fName != null) {
                        for (BaseFormField<?> ff : fields)
                            if (fName.equals(ff.getName())) {
                                ((MapLocationField) f).setAddressField((InputStringField) ff);
                                break;
                            }
                    }
                }
            }


            // заполняем форму из сохранённых ранее данных
            new MapSnapshotStream(JSON.wrap(params)).readList(fields);

            // Groups keep the server's order. Field names with no matching field are dropped, and
            // each group shares the same field objects as fields.
            groups = Stream.of(response.getResult().getGroups())
                    .map(deliveryOrderFieldGroup -> {

                        List<? extends BaseFormField<?>> groupFields = Stream.of(deliveryOrderFieldGroup.getOrderedFieldNames())
                                .map(name -> {
                                    for (BaseFormField<?> f : fields)
                                        if (name.equals(f.getName()))
                                            return f;
                                    return null;
                                })
                                .filterNot(f -> f == null)
                                .toList();

                        return new FieldGroup(
                                deliveryOrderFieldGroup.getTitle(),
                                deliveryOrderFieldGroup.getButtonTitle(),
                                groupFields
                        );
                    })
                    .toList();


            if (deliveryFee > 0) {
                view.showEstimatedDeliveryFees(groups, deliveryFee, estimationHint);
            } else {
                view.showFields(groups, page);
            }
        });
    }


    @Override
    protected Stream<BaseFormField<?>> getFieldsStream() {
        return Stream.of(fields);
    }


    /**
     * Заполнили все поля группы
     */
    public void post(FieldGroup group) {

        // Saved before validating, so entered values persist even when the group is invalid.
        save();

        if (!validateFields(group.getFields()))
            return;

        // indexOf compares by identity because FieldGroup does not override equals. Only the last
        // group triggers the fee estimate; any other group advances one page.
        if (groups.indexOf(group) == groups.size() - 1) {
            estimateDeliveryFee();
        } else {
            page++;
            view.showFields(groups, page);
        }
    }


    /**
     * Every group is revalidated first, and the first invalid one is reopened instead of sending
     * the request.
     */
    private void estimateDeliveryFee() {

        for (FieldGroup group : groups) {
            if (!validateFields(group.getFields())) {
                editGroup(group);
                return;
            }
        }


        view.callbacks().progressShow(R.string.loading);

        gateway.estimateDeliveryFees(params, response -> {

            if (isFinishing())
                return;

            try {
                view.callbacks().progressHide();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (view.handleError(response.getStatus(), response.getErrorBody()))
                return;

            if (response.getResult() == null)
                return;


            if (!response.getResult().isStatusOk()) {

                if (response.getResult().hasValidationErrors()) {
                    // обрабатываем ошибки, возвращённые сервером
                    Map<String, String> serverErrors = response.getResult().getValidationErrors();

                    // Only the first group that contains server errors is opened; errors in later
                    // groups show once that one is fixed and resubmitted.
                    for (FieldGroup group : groups) {

                        // находим и показываем все поля с ошибками
                        final List<? extends BaseFormField<?>> errorFields = Stream.of(group.getFields())
                                .filter(field -> field.readValidationError(serverErrors))
                                .toList();

                        if (errorFields != null && !errorFields.isEmpty()) {
                            // переключаемся на группу, содержащую хотя бы одно ошибочное поле
                            editGroup(group);
                            view.showErrorFields(errorFields);
                            break;
                        }
                    }
                }

                String msg = response.getResult().getErrorMessage();
                if (msg != null && !msg.isEmpty()) {
                    view.showInstantMessage(1000, msg);
                }

                return;
            }


            deliveryFee = response.getResult().getDeliveryFees();
            estimationHint = response.getResult().getEstimationMessage();
            view.showEstimatedDeliveryFees(groups, deliveryFee, estimationHint);
        });
    }


    public void createDeliveryOrder() {

        save();

        for (FieldGroup group : groups) {
            if (!validateFields(group.getFields())) {

                // переключаемся на группу, содержащую первое ошибочное поле
                editGroup(group);
                return;
            }
        }



        view.callbacks().progressShow(R.string.loading);

        gateway.createDeliveryOrder(params, response -> {

            if (isFinishing())
                return;

            try {
                view.callbacks().progressHide();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (view.handleError(response.getStatus(), response.getErrorBody()))
                return;

            if (response.getResult() == null)
                return;


            if (!response.getResult().isStatusOk()) {

                if (response.getResult().hasValidationErrors()) {
                    // обрабатываем ошибки, возвращённые сервером
                    Map<String, String> serverErrors = response.getResult().getValidationErrors();

                    for (FieldGroup group : groups) {

                        // находим и показываем все поля с ошибками
                        final List<? extends BaseFormField<?>> errorFields = Stream.of(group.getFields())
                                .filter(field -> field.readValidationError(serverErrors))
                                .toList();

                        if (errorFields != null && !errorFields.isEmpty()) {
                            // переключаемся на группу, содержащую хотя бы одно ошибочное поле
                            editGroup(group);

                            for (BaseFormField<?> field : errorFields) {
                                field.readValidationError(serverErrors);
                            }

                            view.showErrorFields(errorFields);
                            // содержательное сообщение выведется ниже
                            break;
                        }


                    }
                } else {
                    // A failure with no validation errors is checked against the balance. The
                    // minimum is twice the fee: a fee of 500 needs a balance of at least 1000.
                    loadMyBalanceInfo(true, deliveryFee*2);
                }

                String msg = response.getResult().getErrorMessage();
                if (msg != null && !msg.isEmpty()) {
                    view.showInstantMessage(1000, msg);
                }

                return;
            }


            // Clears the draft before navigating, so the next visit starts from a fresh form.
            clearOrderForm();
            view.showInstantMessage(2000, R.string.your_delivery_order_has_been_created);

            view.callbacks().getRouter().openWithAnim(
                    RequestBuilder.makeDeliveryOrders(),
                    NavigationParams.REPLACE()
            );

        });
    }

    /**
     * Очистка формы заполнения заказа
     */
    private void clearOrderForm() {

        deliveryFee = 0;
        estimationHint = null;
        // удаляем все значения, кроме pickup-полей (время pickup тоже удаляется)
        for (Iterator<String> it = params.keys(); it.hasNext(); ) {
            String key = it.next();
            // Keeps only keys that start with "pickup" and do not end with "_time". For example,
            // pickup_contact_name stays, while pickup_time and every non-pickup key are removed.
            if (!key.startsWith("pickup") || key.endsWith("_time")) {
                it.remove();
            }
        }

        fields.clear();
        groups.clear();

        // сохраняем обнуление
        prefs.saveLatestOrder(params, deliveryFee, estimationHint);
    }

    /**
     * Returns false while the form is not loaded. validateValue runs on every given field, not
     * just up to the first failure; true means none failed.
     */
    private boolean validateFields(List<? extends BaseFormField<?>> fields) {
        if (this.fields == null)
            return false;

        List<? extends BaseFormField<?>> fields2 = Stream.of(fields)
                .filterNot(BaseFormField::validateValue)
                .toList();

        return fields2.isEmpty();
    }

    public void editGroup(FieldGroup group) {
        save();

        // Editing any group drops the estimate, so a fresh one is required before ordering.
        deliveryFee = 0;
        estimationHint = null;

        int oldPage = this.groups.indexOf(group);
        // A group not in the list leaves the page unchanged and redraws nothing.
        if (oldPage != -1) {
            page = oldPage;
            view.showFields(groups, page);
        }

    }


    public void openRechargeBalance() {

        view.callbacks().progressShow(R.string.loading);

        JijiApp.app().getApi().loadRechargeBalanceParams(
                new RechargeBalanceParams.Parser(),
                response -> {

                    if (view == null || view.isFinishing()) {
                        return;
                    }


                    try {
                        view.callbacks().progressHide();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (view.handleError(response.getStatus(), response.getErrorBody()))
                        return;

                    if (!response.isSuccess() || response.getResult() == null)
                        return;

                    if (!response.getResult().isOk()) {
                        if (response.getResult().getMessage() != null) {
                            view.showInstantMessage(
                                    2000,
                                    response.getResult().getMessage()
                            );
                        } else {
                            view.handleError(Status.S_ERROR, null);
                        }
                        return;
                    }


                    PageRequest request = RequestBuilder.makeRechargeBalance(response.getResult().getSource());
                    // The request carries the ordinal of DELIVERY_RECHARGE_BALANCE as its origin.
                    request.setFetchRegion(PickerOrigin.DELIVERY_RECHARGE_BALANCE.ordinal());
                    view.open(request);
                });
    }

    interface IView extends IBaseFormView {

        void showLoadingState(boolean isLoading);

        void showEstimatedDeliveryFees(List<FieldGroup> groups, long totalFees, String hint);

        void showFields(List<FieldGroup> groups, int page);

        void showErrorFields(List<? extends BaseFormField<?>> field);

        void showBalanceRechargeRequired(List<FieldGroup> groups, long totalFees, String hint, long myBalance, long requiredMinimum);
    }
}
