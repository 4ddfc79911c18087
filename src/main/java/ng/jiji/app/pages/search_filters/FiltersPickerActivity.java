/*
 * Shows a screen where the user edits search filters and returns them to the calling page.
 * onCreate builds a chain of gateway, attributes model and filters model, then a presenter and a
 * form view that both work from it. The presenter is seeded from the launch intent and saved
 * state, then calls back into the IFilterView methods here to draw fields, counts and errors.
 * Button clicks go to the presenter, and applying ends in applySearchFilters, which returns the
 * request as JSON. The static start and parseIntent methods are used by the caller to launch the
 * screen and read its result.
 */
package ng.jiji.app.pages.search_filters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

import ng.jiji.app.JijiApp;
import ng.jiji.app.NavigateCallbacks;
import ng.jiji.app.ProgressActivity;
import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.common.page.form.view.BaseFormView;
import ng.jiji.app.fields.FormFiltersViewFactory;
import ng.jiji.app.pages.search.SearchRequestConverter;
import ng.jiji.app.pages.search_filters.model.FiltersModel;
import ng.jiji.app.pages.search_filters.view.FilterFormView;
import ng.jiji.app.pages.search_filters.view.IFilterView;
import ng.jiji.app.storage.attributes.AttributesGateway;
import ng.jiji.app.storage.attributes.AttributesModel;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.search.SearchRequest;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.fluentsnackbar.InstantMessageManager;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.page.IPageContext;

import org.json.JSONObject;

/**
 * Activity for search filters operations.
 */
public class FiltersPickerActivity
        extends ProgressActivity
        implements IFilterView, View.OnClickListener, IPageContext {

    /**
     * Passed to startActivityForResult by start, so the caller's onActivityResult sees this code
     * when the screen closes.
     */
    public static final int FILTERS_REQUEST_CODE = 2345;

    private FilterPresenter presenter;

    /**
     * Created on first use by getInstantMessageManager and bound to the R.id.activity_view root.
     */
    private InstantMessageManager messageManager;

    private LinearLayout filtersPanel;

    private BaseFormView formView;

    //views
    private TextView applyFilterButton;

    @Override
    protected void onCreate(final Bundle savedState) {
        super.onCreate(savedState);

        // Views are bound before the presenter exists, since present() calls back into showFilters
        // and showFoundAdsCount, which use filtersPanel and applyFilterButton.
        setContentView(R.layout.activity_filters);
        bindSubViews();

        // setup presenter and forms
        final Context ctx = getApplicationContext();
        final AttributesGateway gateway = new AttributesGateway(JijiApp.app().getApiService());
        final AttributesModel attributesModel = new AttributesModel(ctx, gateway);
        final FiltersModel model = new FiltersModel(ctx, attributesModel);

        this.presenter = new FilterPresenter(this, model);
        // The presenter is created first because the form view takes it as a constructor argument.
        this.formView = new FilterFormView(this, presenter, new FormFiltersViewFactory(this));

        // savedState is null on a fresh launch, so the presenter then reads its starting request
        // from the intent extras written by start.
        this.presenter.setInitialData(getIntent(), savedState);
        this.presenter.present();
    }

    @Override
    public void showFilters(List<? extends BaseFormField<?>> fields, boolean saveFilters) {
        formView.showFieldsInLayout(fields, filtersPanel, saveFilters);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this after onCreate, so formView already exists when its saved field
        // values are restored.
        formView.loadFromState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Form and presenter write into the same bundle, and both read it back on recreation.
        formView.saveToState(outState);
        presenter.saveToState(outState);
    }

    private void bindSubViews() {
        filtersPanel = (LinearLayout) findViewById(R.id.filter_attrs_panel);

        findViewById(R.id.clear).setOnClickListener(this);
        findViewById(R.id.close_filter_btn).setOnClickListener(this);
        applyFilterButton = (TextView) findViewById(R.id.apply_filter_btn);
        applyFilterButton.setOnClickListener(this);
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void applySearchFilters(final SearchRequest searchRequest) {
        final Intent i = new Intent();

        //put search filters to the result intent
        final SearchRequestConverter converter = new SearchRequestConverter();
        // Uses the same "search_request" key that start writes and parseIntent reads, so the
        // caller decodes it with the same converter.
        final JSONObject filterData = converter.toJSON(searchRequest);
        i.putExtra("search_request", filterData.toString());

        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();

        // Logs only the numeric view id to the crash report log, not a resource name.
        FirebaseCrashlytics.getInstance().log("filters page: click on " + id);

        if (id == R.id.apply_filter_btn) {
            presenter.applyFilters();
        } else if (id == R.id.clear) {
            presenter.clearFilters();
        } else if (id == R.id.close_filter_btn) {
            cancel();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {

        // The form view gets the first chance at picker results. Only results it reports as
        // unhandled go to the default activity handling.
        if (!formView.handleActivityResult(requestCode, resultCode, data, presenter)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void showFiltersLoadingState(final boolean finished) {
        if (isFinishing()) return;
    }

    /**
     * Returns true when the error is consumed: always while finishing, and for any non-OK status,
     * after a connection message with duration 1000. S_OK returns false so the caller goes on.
     */
    @Override
    public boolean handleError(final Status status, final JSONObject error) {
        if (isFinishing()) return true;

        if (status != Status.S_OK) {
            showInstantMessage(1000, R.string.connection_error);
            return true;
        }

        return false;
    }

    @Override
    public boolean handleError(final Status status, final JSONObject error,
                               final View.OnClickListener retryListener) {

        if (isFinishing()) return true;

        if (status != Status.S_OK) {
            // Same rule as the overload above, but the message carries a Retry action that runs
            // retryListener. It is offset by the default menu height dimension.
            InstantMessageManager.showMessageWithAction(getInstantMessageManager().getView(),
                    getString(R.string.connection_error),
                    getString(R.string.retry),
                    getResources().getDimensionPixelSize(R.dimen.default_menu_height),
                    retryListener);
            return true;
        }

        return false;
    }

    @Override
    public void showInstantMessage(final int duration, final String text, final Object... args) {
        getInstantMessageManager().showInstantMessage(duration, text, args);
    }

    @Override
    public void showInstantMessage(final int duration, final int resText,
                                   final Object... htmlFmtArgs) {

        getInstantMessageManager().showInstantMessage(duration, resText, htmlFmtArgs);
    }

    private InstantMessageManager getInstantMessageManager() {
        if (messageManager == null) {
            messageManager = new InstantMessageManager(findViewById(R.id.activity_view));
        }
        return messageManager;
    }

    @Override
    public void showFiltersLoadingError() {
        // The Retry action asks the presenter to reload the filters for the current category.
        InstantMessageManager.showMessageWithAction(getInstantMessageManager().getView(),
                getString(R.string.failed_to_load_filters),
                getString(R.string.retry),
                getResources().getDimensionPixelSize(R.dimen.default_menu_height),
                (view) -> {
                    presenter.loadFiltersForCategory();
                });
    }

    @Override
    public void openFieldValuePicker(BaseFormField<?> field) {
        formView.openFieldValuePicker(field);
    }

    @Override
    public void showNoAttrValuesError(IFieldParams attrInfo, List<IFieldParams> parents) {

        // With no parents, only the attribute title goes into the template.
        if (parents == null || parents.isEmpty()) {
            showInstantMessage(2000, R.string.no_attribute_values_tmpl, attrInfo.getTitle());
        } else {
            final StringBuilder sb = new StringBuilder();
            // Parents are joined in reverse with bold titles. For [A, B, C] the loop gives C, then
            // ", B", then " and A", producing "C, B and A".
            for (int i = parents.size() - 1; i >= 0; --i) {
                if (sb.length() > 0)
                    sb.append(i == 0? " and " : ", ");
                sb.append("<b>").append(parents.get(i).getTitle()).append("</b>");
            }
            showInstantMessage(2000, R.string.no_child_attribute_values_for_parent_tmpl,
                    attrInfo.getTitle(),
                    sb.toString());

        }
    }

    @Override
    public void showFoundAdsCount(int adsCount) {
        // A negative count means no count is known, so plain text is shown. A count of 12 gives
        // "Show <b>12</b> adverts".
        final CharSequence button = adsCount >= 0?
                TextUtils.htmlFormat("Show <b>%d</b> adverts", adsCount) : "Show adverts";

        applyFilterButton.setText(button);
    }

    @Override
    public NavigateCallbacks callbacks() {
        return null;
    }

    @Override
    public void open(final PageRequest pageRequest) {
        // do nothing
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The form view is stopped on every pause, not only when the activity is destroyed.
        formView.onStop();
    }

    /**
     * Launches the filters screen for a result. A null currentRequest adds no "search_request"
     * extra, and a fixedTopCategoryId of 0 or less adds no "fixed_top_category" extra.
     */
    public static void start(final IPageContext pageContext,
                             final SearchRequest currentRequest,
                             final int fixedTopCategoryId) {

        final Intent i = new Intent(pageContext.getActivityContext(), FiltersPickerActivity.class);
        if (currentRequest != null) {
            final SearchRequestConverter converter = new SearchRequestConverter();
            final JSONObject json = converter.toJSON(currentRequest);
            i.putExtra("search_request", json.toString());
        }

        if (fixedTopCategoryId > 0) {
            i.putExtra("fixed_top_category", fixedTopCategoryId);
        }
        pageContext.startActivityForResult(i, FILTERS_REQUEST_CODE);
    }

    /**
     * Does nothing when the intent lacks "search_request", as after cancel. A parse failure is
     * printed, and applyFiltersToPage is then not called.
     */
    public static void parseIntent(Intent intent, ISearchFilterCallbacks callbacks) {
        if (intent.hasExtra("search_request")) {
            try {
                //restore SearchRequest from intent
                final String jsonStr = intent.getStringExtra("search_request");
                final JSONObject json = new JSONObject(jsonStr);
                final SearchRequestConverter converter = new SearchRequestConverter();
                final SearchRequest searchRequest = converter.fromJSON(json);

                //apply result to the callee
                callbacks.applyFiltersToPage(searchRequest);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
