package ng.jiji.app.pages.profile.delivery;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.form.view.BaseFormPage;
import ng.jiji.app.navigation.NavigationParams;
import ng.jiji.app.pages.profile.delivery_orders.DeliveryHeaderViewHolder;
import ng.jiji.app.views.bars.BarAppearance;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.fields.address.MapFieldView;
import ng.jiji.views.utils.ViewScroll;

/**
 * Применяется для заказа доставки
 */
public class DeliveryCreateOrderPage extends BaseFormPage
        implements DeliveryCreateOrderPresenter.IView
{

    /**
     * Created in onViewCreated, so it is null before the view exists and any presenter call from
     * earlier would fail.
     */
    private DeliveryCreateOrderPresenter presenter;

    private View loadingView;
    private LinearLayout fieldsContainer;
    private ScrollView scrollView;

    /**
     * Per page instance: only the first map field added to this page gets the delayed setup.
     */
    private boolean isFirstLoad = true;

    public DeliveryCreateOrderPage() {
        layout_2 = R.layout.fragment_delivery;
    }


    /**
     * Order matters: the presenter gets the request before anything is shown, and present() runs
     * last because it may call back into views that bindSubviews assigns.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        presenter = new DeliveryCreateOrderPresenter(this);
        presenter.setInitialData(request);

        bindSubviews(view);

        presenter.present();
    }

    private void bindSubviews(View view) {
        loadingView = view.findViewById(R.id.loading);
        fieldsContainer = view.findViewById(R.id.fields_panel);

        scrollView = view.findViewById(R.id.scroll_view);

        // The header wires its tab buttons to this page, so their clicks arrive in onClick below.
        new DeliveryHeaderViewHolder(view.findViewById(R.id.delivery_header), false, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Both tabs replace this page instead of stacking, so back does not return to the form.
        if (id == R.id.tab_order_list) {
            getRouter().openWithAnim(
                    RequestBuilder.makeDeliveryOrders(),
                    NavigationParams.REPLACE()
            );
        } else if (id == R.id.tab_new_order) {
            getRouter().openWithAnim(
                    RequestBuilder.makeDelivery(),
                    NavigationParams.REPLACE()
            );
        } else if (id == R.id.create_order) {
            presenter.createDeliveryOrder();
        } else if (id == R.id.recharge_balance) {
            presenter.openRechargeBalance();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected DeliveryCreateOrderPresenter presenter() {
        return presenter;
    }

    // public methods//////////////////////////////////////////////////////////////////////////////


    @Override
    public void showLoadingState(boolean isLoading) {
        loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }


    /**
     * Scrolls to the first field in list order that can scroll itself into view; later fields are
     * left where they are.
     */
    @Override
    public void showErrorFields(List<? extends BaseFormField<?>> fields) {

        for (Iterator<? extends BaseFormField<?>> i = fields.iterator(); i.hasNext(); ) {
            BaseFormField<?> field = i.next();
            if (field.scrollIntoView()) {
                break;
            }
        }
    }


    /**
     * Same layout as showEstimatedDeliveryFees, but the fee block also shows the balance and a
     * recharge button instead of the create button. requiredMinimum is not displayed.
     */
    @Override
    public void showBalanceRechargeRequired(
            List<FieldGroup> groups,
            long totalFees,
            String hint,
            long myBalance,
            long requiredMinimum
    ) {
        fieldsContainer.removeAllViews();

        for (int i = 0; i < groups.size(); i++) {
            FieldGroup group = groups.get(i);
            View editBlock = createFieldGroupPreviewBlock(fieldsContainer, group);
            fieldsContainer.addView(editBlock);
        }

        View feesBlock = createEstimatedDeliveryFeesRechargeBalanceBlock(fieldsContainer, totalFees, myBalance, hint);
        fieldsContainer.addView(feesBlock);

        ViewScroll.scrollIntoView(
                feesBlock,
                Gravity.TOP,
                getResources().getDimensionPixelSize(R.dimen.default_menu_height));
    }

    @Override
    public void showEstimatedDeliveryFees(List<FieldGroup> groups, long totalFees, String hint) {
        fieldsContainer.removeAllViews();

        for (int i = 0; i < groups.size(); i++) {
            FieldGroup group = groups.get(i);
            View editBlock = createFieldGroupPreviewBlock(fieldsContainer, group);
            fieldsContainer.addView(editBlock);
        }

        View feesBlock = createEstimatedDeliveryFeesBlock(fieldsContainer, totalFees, hint);
        fieldsContainer.addView(feesBlock);

        ViewScroll.scrollIntoView(
                feesBlock,
                Gravity.TOP,
                getResources().getDimensionPixelSize(R.dimen.default_menu_height));
    }


    /**
     * Rebuilds the whole form. Groups before page become tappable previews, the group at page
     * becomes the editable block, and later groups are not shown. If page is not below
     * groups.size(), every group is a preview and nothing is scrolled.
     */
    @Override
    public void showFields(List<FieldGroup> groups, int page) {

        fieldsContainer.removeAllViews();

        View editBlock = null;

        for (int i = 0; i < groups.size(); i++) {
            FieldGroup group = groups.get(i);

            if (i == page) {
                editBlock = createFieldGroupEditBlock(fieldsContainer, group);
                fieldsContainer.addView(editBlock);

                View psv = editBlock.findViewById(R.id.group_container);
                // Assumes the group layout's group_container is a LinearLayout; the fields are
                // inflated into it.
                showFieldsInLayout(group.getFields(), (LinearLayout) psv, true);
            } else if (i < page) {
                View previewBlock = createFieldGroupPreviewBlock(fieldsContainer, group);
                fieldsContainer.addView(previewBlock);
            }
        }

        if (editBlock != null) {
            ViewScroll.scrollIntoView(
                    editBlock,
                    Gravity.TOP,
                    -getResources().getDimensionPixelSize(R.dimen.default_menu_height));
        }

    }

    /**
     * Locale.US with %d gives plain digits with no grouping, so a fee of 1500 shows as the
     * currency symbol, a space, then 1500. The hint is rendered as HTML.
     */
    private View createEstimatedDeliveryFeesBlock(ViewGroup parent, long totalFees, String hint) {

        View estimatedFees = getLayoutInflater().inflate(
                R.layout.block_delivery_order_fees,
                parent,
                false);

        estimatedFees.setVisibility(View.VISIBLE);

        TextView feesText = estimatedFees.findViewById(R.id.delivery_fees);
        feesText.setText(String.format(
                Locale.US,
                "%s %d",
                JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol(),
                totalFees
        ));

        TextView hintView = estimatedFees.findViewById(R.id.estimation_hint);
        hintView.setText(TextUtils.html(hint));

        estimatedFees.findViewById(R.id.create_order).setOnClickListener(this);

        return estimatedFees;
    }

    private View createEstimatedDeliveryFeesRechargeBalanceBlock(ViewGroup parent, long totalFees, long myBalance, String hint) {

        View feesView = getLayoutInflater().inflate(
                R.layout.block_delivery_order_fees_recharge,
                parent,
                false);

        feesView.setVisibility(View.VISIBLE);

        TextView feesText = feesView.findViewById(R.id.delivery_fees);
        feesText.setText(String.format(
                Locale.US,
                "%s %d",
                JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol(),
                totalFees
        ));

        TextView balanceText = feesView.findViewById(R.id.my_balance_fees);
        balanceText.setText(String.format(
                Locale.US,
                "%s %d",
                JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol(),
                myBalance
        ));

        TextView hintView = feesView.findViewById(R.id.estimation_hint);
        hintView.setText(TextUtils.html(hint));

        feesView.findViewById(R.id.recharge_balance).setOnClickListener(this);

        return feesView;
    }

    private View createFieldGroupEditBlock(ViewGroup parent, FieldGroup group) {

        View editBlock = getLayoutInflater().inflate(
                R.layout.block_delivery_fields_group,
                parent,
                false);

        editBlock.setVisibility(View.VISIBLE);

        TextView titleText = editBlock.findViewById(R.id.title);
        titleText.setText(group.getTitle());

        TextView next = editBlock.findViewById(R.id.button);
        next.setText(group.getButton());
        next.setTag(group);
        // The group travels in the tag, so the listener needs no captured reference to it.
        next.setOnClickListener(v -> presenter.post((FieldGroup) v.getTag()));

        return editBlock;
    }

    /**
     * The preview joins each field's non-empty readable value, one per line; fields with a null or
     * empty value add no blank lines. Tapping it reopens the group for editing.
     */
    private View createFieldGroupPreviewBlock(ViewGroup parent, FieldGroup group) {

        View previewBlock = getLayoutInflater().inflate(
                R.layout.block_delivery_fields_group_preview,
                parent,
                false);

        previewBlock.setTag(group);
        previewBlock.setOnClickListener(v -> {
            presenter.editGroup((FieldGroup) v.getTag());
        });

        TextView titleText = previewBlock.findViewById(R.id.title);
        titleText.setText(group.getTitle());

        StringBuilder sb = new StringBuilder();
        for (BaseFormField<?> fLoc : group.getFields()) {
            String value = fLoc.userReadableValue();

            if (value == null || value.isEmpty())
                continue;

            if (sb.length() > 0) sb.append("\n");
            sb.append(value);
        }

        TextView previewText = previewBlock.findViewById(R.id.preview);
        previewText.setText(sb.toString());

        return previewBlock;
    }

    @Override
    protected void onFieldViewAdded(View fieldView) {
        super.onFieldViewAdded(fieldView);
        if (fieldView instanceof MapFieldView) {

            // The first map field waits 700 ms before setup. The WeakReference keeps the pending
            // task from holding the view alive, and the task does nothing if the page is finishing
            // or the view is gone.
            if (isFirstLoad) {
                isFirstLoad = false;
                // on first load the map is set up with a delay
                final WeakReference<MapFieldView> mfv = new WeakReference<>((MapFieldView) fieldView);

                presenter.getHandler().postDelayed(
                        () -> {
                            if (!isFinishing()) {
                                MapFieldView mv = mfv.get();
                                if (mv != null) {
                                    mv.setupWith(getChildFragmentManager(), scrollView);
                                }
                            }
                        },
                        700
                );
            } else
                ((MapFieldView) fieldView).setupWith(getChildFragmentManager(), scrollView);
        }
    }

    @Override
    protected BarAppearance getBottomBarAppearance() {
        return BarAppearance.HIDDEN;
    }


    @Override
    protected CharSequence getTitle() {
        return "Delivery";
    }

    @Override
    public String getPageName() {
        return "Delivery";
    }
}
