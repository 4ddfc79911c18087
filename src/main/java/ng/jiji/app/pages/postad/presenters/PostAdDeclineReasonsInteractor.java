package ng.jiji.app.pages.postad.presenters;

import android.content.Context;

import java.util.List;

import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.fields.fields.CategoryField;
import ng.jiji.utils.json.IMap;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.texts.Strings;

import org.json.JSONObject;

/**
 * The reasons why moderation declined an edited advert ("decline_reasons" of its params). They are
 * shown on the category field, at the top of the form, and the advert can be sent again only
 * once one of its fields holds another value than the declined one.
 */
class PostAdDeclineReasonsInteractor {

    private static final String DECLINE_REASONS = "decline_reasons";

    private final Context context;
    private final JSONObject params;
    private final List<String> reasons;
    private CategoryField categoryField;

    /**
     * @param checkRequired whether the advert exists already (an edited advert)
     * @param params the advert's values as it was opened, with its decline reasons
     */
    PostAdDeclineReasonsInteractor(Context context, boolean checkRequired, JSONObject params) {
        this.context = context;
        this.params = params;
        List<String> list = checkRequired && params != null
                ? JSON.parseStringList(params.optJSONArray(DECLINE_REASONS))
                : null;
        this.reasons = list == null || list.isEmpty() ? null : list;
    }

    void setCategoryField(CategoryField categoryField) {
        this.categoryField = categoryField;
    }

    boolean isCheckRequired() {
        return reasons != null;
    }

    void showInitialDeclineReasons(List<? extends BaseFormField<?>> fields) {
        if (reasons != null && categoryField != null) {
            categoryField.showFieldError(getReasonsText());
        }
    }

    /**
     * True when some field's value differs from the declined advert's; otherwise the reasons are
     * shown again.
     */
    boolean validateDeclineReasonsSatisfied(IMap postData, List<? extends BaseFormField<?>> fields) {
        if (reasons == null) {
            return true;
        }
        for (BaseFormField<?> field : fields) {
            String name = field.getName();
            if (name == null) continue;
            Object now = postData.get(name);
            Object before = params.opt(name);
            if (!String.valueOf(now).equals(String.valueOf(before))) {
                return true;
            }
        }
        showInitialDeclineReasons(fields);
        return false;
    }

    private String getReasonsText() {
        return context.getString(ng.jiji.app.R.string.post_ad_declined_reasons_tmpl, Strings.join(", ", reasons));
    }
}
