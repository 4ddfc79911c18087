package ng.jiji.app.pages.profile_new.delivery;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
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
 * Delivery order form shown in groups: one group is edited at a time, and earlier groups are shown
 * as clickable previews. A fee block can follow the groups.
 */
public class DeliveryCreateOrderPage
        extends BaseFormPage
        implements
        DeliveryCreateOrderPresenter.IView
{

    private View loadingView;
    private LinearLayout fieldsContainer;
    private ScrollView scrollView;
    private boolean isFirstLoad = true;

    private DeliveryCreateOrderPresenter presenter;

    public DeliveryCreateOrderPage() {
        layout = R.layout.fragment_delivery;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The presenter is created and fed the request before binding, but present() runs only
        // after bindSubviews(). Its callbacks use loadingView and fieldsContainer, which are null
        // until bound.
        presenter = new DeliveryCreateOrderPresenter(this);
        presenter.setInitialData(this.request);

        bindSubviews(view);

        presenter.present();
    }

    private void bindSubviews(View view) {
        loadingView = view.findViewById(R.id.loading);
        fieldsContainer = view.findViewById(R.id.fields_panel);
        scrollView = view.findViewById(R.id.scroll_view);

        // header
        new DeliveryHeaderViewHolder(
                view.findViewById(R.id.delivery_header),
                false,
                this
        );
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.tab_order_list) {
            // Tabs replace this page instead of stacking a new one on top.
            getRouter().openWithAnim(
                    RequestBuilder.makeDeliveryOrders(),
                    NavigationParams.REPLACE());
        } else if(id == R.id.tab_new_order) {
            getRouter().openWithAnim(
                    RequestBuilder.makeDelivery(),
                    NavigationParams.REPLACE());
        } else if(id == R.id.create_order) {
            presenter.createDeliveryOrder();
        } else if(id == R.id.recharge_balance) {
            presenter.openRechargeBalance();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected DeliveryCreateOrderPresenter presenter() {
        return presenter;
    }

    @Override
    public void showLoadingState(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showErrorFields(List<? extends BaseFormField<?>> fields) {
        // Scrolls only to the first field that accepts scrollIntoView(), then stops; an empty list
        // does nothing.
        for (BaseFormField<?> field : fields) {
            if (field.scrollIntoView()) {
                return;
            }
        }
    }

    @Override
    public void showBalanceRechargeRequired(List<FieldGroup> groups,
                                            long deliveryFees,
                                            String estimationHint,
                                            long balanceAmount,
                                            long timestamp)
    {
        // The container is rebuilt from scratch on every call, so old edit blocks never stay on
        // screen.
        fieldsContainer.removeAllViews();

        for (int g = 0; g < groups.size(); ++g) {
            FieldGroup group = groups.get(g);

            View v = createFieldGroupPreviewBlock(fieldsContainer, group);
            fieldsContainer.addView(v);
        }

        View v = createEstimatedDeliveryFeesRechargeBalanceBlock(
                fieldsContainer,
                deliveryFees,
                balanceAmount,
                estimationHint
        );
        fieldsContainer.addView(v);

        ViewScroll.scrollIntoView(
                v,
                Gravity.TOP,
                getResources().getDimensionPixelSize(R.dimen.default_menu_height)
        );
    }

    @Override
    public void showEstimatedDeliveryFees(List<FieldGroup> groups,
                                          long deliveryFees,
                                          String estimationHint)
    {
        fieldsContainer.removeAllViews();

        for (int g = 0; g < groups.size(); ++g) {
            FieldGroup group = groups.get(g);

            View v = createFieldGroupPreviewBlock(fieldsContainer, group);
            fieldsContainer.addView(v);
        }

        View v = createEstimatedDeliveryFeesBlock(
                fieldsContainer,
                deliveryFees,
                estimationHint
        );
        fieldsContainer.addView(v);

        ViewScroll.scrollIntoView(
                v,
                Gravity.TOP,
                getResources().getDimensionPixelSize(R.dimen.default_menu_height)
        );
    }

    @Override
    public void showFields(List<FieldGroup> groups, int selectedGroup) {

        // Groups after selectedGroup are not added at all. With 3 groups and selectedGroup 1:
        // group 0 is a preview, group 1 is editable, group 2 is hidden. If selectedGroup is at
        // least the group count, every group is a preview; if it is negative, nothing is shown.
        fieldsContainer.removeAllViews();

        View editBlock = null;
        for (int g = 0; g < groups.size(); ++g) {
            FieldGroup group = groups.get(g);

            if(g == selectedGroup) {
                View v = editBlock = createFieldGroupEditBlock(fieldsContainer, group);
                fieldsContainer.addView(v);

                showFieldsInLayout(
                        group.getFields(),
                        (LinearLayout) v.findViewById(R.id.group_container),
                        true
                );
            } else if(g < selectedGroup) {
                // already filled groups are shown as previews
                View v = createFieldGroupPreviewBlock(fieldsContainer, group);
                fieldsContainer.addView(v);
            }
        }

        // editBlock stays null when selectedGroup matches no index, so there is nothing to scroll
        // to.
        if(editBlock != null) {
            ViewScroll.scrollIntoView(
                    editBlock,
                    Gravity.TOP,
                    -getResources().getDimensionPixelSize(R.dimen.default_menu_height)
            );
        }
    }

    private View createEstimatedDeliveryFeesBlock(ViewGroup parent, long deliveryFees, String estimationHint) {
        View v = getLayoutInflater().inflate(R.layout.block_delivery_order_fees, parent, false);
        v.setVisibility(View.VISIBLE);

        TextView fees = v.findViewById(R.id.delivery_fees);
        // Locale.US keeps %d as plain ASCII digits with no grouping, whatever the device locale.
        // With symbol "$" and 1500 this shows "$ 1500".
        fees.setText(String.format(
                Locale.US,
                "%s %d",
                JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol(),
                deliveryFees));

        TextView hint = v.findViewById(R.id.estimation_hint);
        hint.setText(TextUtils.html(estimationHint));

        v.findViewById(R.id.create_order).setOnClickListener(this);

        return v;
    }

    private View createEstimatedDeliveryFeesRechargeBalanceBlock(ViewGroup parent,
                                                                 long deliveryFees,
                                                                 long balanceAmount,
                                                                 String estimationHint)
    {
        View v = getLayoutInflater().inflate(R.layout.block_delivery_order_fees_recharge, parent, false);
        v.setVisibility(View.VISIBLE);

        TextView fees = v.findViewById(R.id.delivery_fees);
        fees.setText(String.format(
                Locale.US,
                "%s %d",
                JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol(),
                deliveryFees));

        TextView balance = v.findViewById(R.id.my_balance_fees);
        balance.setText(String.format(
                Locale.US,
                "%s %d",
                JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol(),
                balanceAmount));

        TextView hint = v.findViewById(R.id.estimation_hint);
        hint.setText(TextUtils.html(estimationHint));

        v.findViewById(R.id.recharge_balance).setOnClickListener(this);

        return v;
    }

    private View createFieldGroupEditBlock(ViewGroup parent, FieldGroup group) {
        View v = getLayoutInflater().inflate(R.layout.block_delivery_fields_group, parent, false);
        v.setVisibility(View.VISIBLE);

        TextView title = v.findViewById(R.id.title);
        title.setText(group.getTitle());

        TextView button = v.findViewById(R.id.button);
        button.setText(group.getButton());
        // The group travels in the tag so the click handler posts the group of the button that was
        // clicked.
        button.setTag(group);
        button.setOnClickListener(
                it -> presenter.post((FieldGroup) it.getTag())
        );

        return v;
    }

    private View createFieldGroupPreviewBlock(ViewGroup parent, FieldGroup group) {
        View v = getLayoutInflater().inflate(R.layout.block_delivery_fields_group_preview, parent, false);

        v.setTag(group);
        v.setOnClickListener(it -> presenter.editGroup((FieldGroup) it.getTag()));

        TextView title = v.findViewById(R.id.title);
        title.setText(group.getTitle());

        // Joins the non-empty readable values with newlines; null or empty values are skipped.
        // Values "A", "", "B" give "A\nB".
        StringBuilder sb = new StringBuilder();
        for (BaseFormField<?> field : group.getFields()) {
            String strValue = field.userReadableValue();
            if(strValue != null && !strValue.isEmpty()) {
                if(sb.length() > 0) sb.append("\n");
                sb.append(strValue);
            }
        }

        TextView preview = v.findViewById(R.id.preview);
        preview.setText(sb.toString());

        return v;
    }

    @Override
    protected void onFieldViewAdded(View v) {
        super.onFieldViewAdded(v);

        if(v instanceof MapFieldView) {
            // Only the first map view of this page instance has its setup delayed by 700 ms; later
            // ones are set up at once.
            if(isFirstLoad) {
                // on first load the map setup is delayed
                isFirstLoad = false;

                // The weak reference keeps the pending callback from holding the view alive.
                // isFinishing() stops the setup once the page is closing.
                final WeakReference<MapFieldView> ref = new WeakReference<>((MapFieldView) v);
                presenter.getHandler().postDelayed(
                        () -> {
                            if(!isFinishing()) {
                                MapFieldView view = ref.get();
                                if(view != null) {
                                    view.setupWith(getChildFragmentManager(), scrollView);
                                }
                            }
                        },
                        700
                );
            } else {
                ((MapFieldView) v).setupWith(getChildFragmentManager(), scrollView);
            }
        }
    }

    @Override
    protected BarAppearance getBottomBarAppearance() {
        return BarAppearance.HIDDEN;
    }

    @Override
    public String getPageName() {
        return "Delivery";
    }

    @Override
    protected CharSequence getTitle() {
        return "Delivery";
    }
}
