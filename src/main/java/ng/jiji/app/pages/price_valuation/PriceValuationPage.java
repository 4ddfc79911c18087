package ng.jiji.app.pages.price_valuation;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import ng.jiji.app.R;
import ng.jiji.app.common.page.form.view.BaseFormPage;
import ng.jiji.fields.fields.BaseFormField;

/**
 * The price valuation page: the fields that describe an item of the category and the price range
 * of the adverts that match them.
 */
public class PriceValuationPage extends BaseFormPage implements PriceValuationPresenter.IView {

    private PriceValuationPresenter presenter;

    private LinearLayout fieldsPanel;
    private TextView valuationTitle;
    private TextView valuationRange;

    public PriceValuationPage() {
        this.layout = R.layout.fragment_price_valuation;
    }

    @Override
    protected PriceValuationPresenter presenter() {
        if (presenter == null) {
            presenter = new PriceValuationPresenter(this);
        }
        return presenter;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fieldsPanel = view.findViewById(R.id.fields_panel);
        valuationTitle = view.findViewById(R.id.valuation_title);
        valuationRange = view.findViewById(R.id.valuation_range);
        view.findViewById(R.id.valuation).setOnClickListener(v -> presenter().submit());

        presenter().setInitialData(request);
        presenter().present();
    }

    @Override
    public void showFields(List<? extends BaseFormField<?>> fields) {
        showFieldsInLayout(fields, fieldsPanel, false);
    }

    @Override
    public void showInvalidFields(List<? extends BaseFormField<?>> invalidFields) {
        for (BaseFormField<?> field : invalidFields) {
            field.showFieldError(field.findFirstValidationError());
        }
    }

    @Override
    public void showValuation(int found, long priceMin, long priceMax, String formattedAverage) {
        valuationTitle.setVisibility(View.VISIBLE);
        valuationRange.setVisibility(View.VISIBLE);
        if (found <= 0) {
            valuationTitle.setText(R.string.no_ads_found);
            valuationRange.setText(null);
        } else {
            valuationTitle.setText(String.format(Locale.US, "Based on %d ads", found));
            valuationRange.setText(String.format(Locale.US, "%,d - %,d%s", priceMin, priceMax,
                    formattedAverage == null || formattedAverage.isEmpty() ? "" : " (average " + formattedAverage + ")"));
        }
    }

    @Override
    protected CharSequence getTitle() {
        return "Price valuation";
    }

    @Override
    public int getTopBarLayout() {
        return R.layout.menu_def_back;
    }

    @Override
    public String getPageName() {
        return "PriceValuation";
    }
}
