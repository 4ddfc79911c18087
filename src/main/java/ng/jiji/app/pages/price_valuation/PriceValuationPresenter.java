package ng.jiji.app.pages.price_valuation;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.common.page.form.presenter.BaseFormPresenter;
import ng.jiji.app.common.page.form.view.IBaseFormView;
import ng.jiji.app.fields.DefaultFormFieldFactory;
import ng.jiji.bl_entities.fields.AttributeFieldParams;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.fields.fields.MapSnapshotStream;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.networking.parsers.IObjectParser;
import ng.jiji.utils.json.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Price valuation of a category: the API gives the fields that describe an item of the category
 * ("form_fields"); the filled values are sent back and the answer is the price range of the
 * matching adverts ("found", "price_min", "price_max", "formatted_price_avg").
 */
public class PriceValuationPresenter extends BaseFormPresenter<PriceValuationPresenter.IView> {

    public interface IView extends IBaseFormView {
        void showFields(List<? extends BaseFormField<?>> fields);

        void showInvalidFields(List<? extends BaseFormField<?>> invalidFields);

        /**
         * found is the number of matching adverts; the range and average are shown when it is
         * above zero.
         */
        void showValuation(int found, long priceMin, long priceMax, String formattedAverage);
    }

    private static final IObjectParser<JSONObject> PARSER = (data, headers) -> new JSONObject(data);

    private int categoryId;
    private List<BaseFormField<?>> fields = new ArrayList<>();

    PriceValuationPresenter(IView view) {
        super(view);
    }

    /**
     * The request's id is the category to value.
     */
    void setInitialData(PageRequest request) {
        categoryId = request.getId();
    }

    void present() {
        if (fields.isEmpty()) {
            loadFieldsForCategory(true);
        } else {
            view.showFields(fields);
        }
    }

    private void loadFieldsForCategory(boolean showProgress) {
        if (showProgress) {
            view.callbacks().progressShow(R.string.loading);
        }
        JijiApp.app().getApi().loadValuationFields(categoryId, collectValues(), PARSER,
                new _$$Lambda$PriceValuationPresenter$F_ASlhmi6E56NJLFNf5Sh_gSPI0(this, showProgress));
    }

    public void _lambda$loadFieldsForCategory$1$PriceValuationPresenter(boolean showProgress, NetworkResponse response) {
        if (isFinishing()) return;
        if (showProgress) {
            view.callbacks().progressHide();
        }
        if (view.handleError(response.getStatus(), response.getErrorBody()) || response.getResult() == null) {
            return;
        }
        JSONArray formFields = ((JSONObject) response.getResult()).optJSONArray("form_fields");
        List<AttributeFieldParams> params = new ArrayList<>();
        if (formFields != null) {
            for (int i = 0; i < formFields.length(); i++) {
                JSONObject field = formFields.optJSONObject(i);
                if (field != null) {
                    params.add(new AttributeFieldParams(field));
                }
            }
        }
        // values already entered are kept in the new fields
        JSONObject entered = new JSONObject();
        new MapSnapshotStream(JSON.wrap(entered), true).writeList(fields);
        fields = new DefaultFormFieldFactory().withPickerFields(this).createFieldsList(params);
        new MapSnapshotStream(JSON.wrap(entered)).readList(fields);
        view.showFields(fields);
    }

    void submit() {
        List<BaseFormField<?>> invalid = getFieldsStream().filter(f -> !f.validateValue()).toList();
        if (!invalid.isEmpty()) {
            view.showInvalidFields(invalid);
            return;
        }
        view.callbacks().progressShow(R.string.loading);
        JijiApp.app().getApi().postValuationFields(categoryId, collectValues(), PARSER,
                new _$$Lambda$PriceValuationPresenter$1ZOtHLxBVQnBUA_MmXwLmx07Fvo(this));
    }

    public void _lambda$submit$4$PriceValuationPresenter(NetworkResponse response) {
        if (isFinishing()) return;
        view.callbacks().progressHide();
        if (view.handleError(response.getStatus(), response.getErrorBody()) || response.getResult() == null) {
            return;
        }
        JSONObject result = (JSONObject) response.getResult();
        view.showValuation(result.optInt("found", 0), result.optLong("price_min", 0),
                result.optLong("price_max", 0), JSON.optString(result, "formatted_price_avg"));
    }

    /**
     * The entered values, as the API's query params.
     */
    private Map<String, String> collectValues() {
        JSONObject values = new JSONObject();
        new MapSnapshotStream(JSON.wrap(values), false).writeList(fields);
        Map<String, String> map = new LinkedHashMap<>();
        Iterator<String> keys = values.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = values.opt(key);
            if (value != null && value != JSONObject.NULL && !String.valueOf(value).isEmpty()) {
                map.put(key, String.valueOf(value));
            }
        }
        return map;
    }

    @Override
    protected Stream<BaseFormField<?>> getFieldsStream() {
        return Stream.of(fields);
    }
}
