/*
 * Abstract form page for posting a new advert or editing an existing one. It binds the form
 * containers and top-bar controls, forwards clicks and lifecycle events to a presenter that
 * subclasses supply, and draws whatever that presenter asks for through the IBasePostAdView
 * callbacks. The presenter gets its initial data in onCreate and is asked to present only after
 * views are bound in onViewCreated. Field values are copied back into the page request's params on
 * state save, or on stop if no save happened since the last start. The post-or-edit mode comes
 * from presenter().isBegunAdvert() and drives titles, button texts and the clear button's
 * visibility.
 */
package ng.jiji.app.pages.postad.views;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.annimon.stream.Stream;

import java.util.List;
import java.util.Set;

import ng.jiji.app.R;
import ng.jiji.app.UserAction;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.form.view.BaseFormPage;
import ng.jiji.app.common.page.form.view.BaseFormView;
import ng.jiji.app.managers.adcontacts.AdItemListInfo;
import ng.jiji.app.managers.adcontacts.AdItemReferral;
import ng.jiji.app.navigation.NavigationParams;
import ng.jiji.app.pages.postad.model.PostAdResponse;
import ng.jiji.app.pages.postad.presenters.BasePostAdPresenter;
import ng.jiji.app.pages.premium.recommendations.PickerOrigin;
import ng.jiji.app.views.bars.AppTab;
import ng.jiji.app.views.bars.BarAppearance;
import ng.jiji.app.views.bars.TopBar;
import ng.jiji.app.windows.SmallDialogs;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.fields.fields.IFormField;
import ng.jiji.utils.collections.Lists;
import ng.jiji.utils.collections.Sets;
import ng.jiji.utils.json.JSON;
import ng.jiji.views.fields.IFieldView;
import ng.jiji.views.fields.inputs.PhoneInputView;
import ng.jiji.views.layouts.FormLayout;
import ng.jiji.views.utils.ViewScroll;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BasePostAdPage extends BaseFormPage implements IBasePostAdView {

    /**
     * Set once onSaveInstanceState has copied field values into the request, so onStop does not
     * copy them a second time; onCreate and onStart clear it so each started session begins
     * unsaved.
     */
    private boolean isAdvertSavedToState = false;

    /**
     * Holds the category-specific fields and is the only container that showFields can replace and
     * removeFields searches.
     */
    private LinearLayout formFieldsContainer;
    protected LinearLayout headersContainer, userFieldsContainer;
    protected TextView postAdButton, clearButton;
    protected FormLayout formTitle;

    /**
     * Progress view taken from the top bar; it stays null when the top-bar layout has no
     * R.id.loading, which is why every use checks for null.
     */
    private View loading;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        isAdvertSavedToState = false;
        // Runs after super.onCreate so the page request is available; savedState is null on a
        // first creation and carries the presenter's saved fields after a restore.
        presenter().setInitialData(request, savedState);
    }

    @Override
    protected BaseFormView createFormView() {
        // PostAdFormView is used so the category picker it opens can receive the advert id.
        return new PostAdFormView(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        bindSubviews(view);
        callbacks().setupHideKeyboardOnTouchOutside(view);
        // present() runs only after bindSubviews, because the presenter's callbacks write into the
        // containers bound there; the advert id is read afterwards and passed to the form view.
        presenter().present();
        ((PostAdFormView) formView).setAdvertId(presenter().getAdvertId());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cleared again on every start so that a later onStop saves the draft unless a state save
        // happens in between.
        isAdvertSavedToState = false;
    }

    /**
     * Subclasses override this to find extra views and must call super first; the three containers
     * are dereferenced later without null checks, so the layout has to provide them.
     */
    protected void bindSubviews(View page) {
        formFieldsContainer = (LinearLayout) page.findViewById(R.id.form_fields);
        headersContainer = (LinearLayout) page.findViewById(R.id.header_form_fields);
        userFieldsContainer = (LinearLayout) page.findViewById(R.id.user_fields);
        postAdButton = (TextView) page.findViewById(R.id.postAd);
        postAdButton.setOnClickListener(this);
        formTitle = (FormLayout) page.findViewById(R.id.form_header);
    }

    @Override
    public void setFieldsEnabled(boolean enabled, boolean includeHeaders) {
        // Only direct children that implement IFieldView are toggled, so other children of the
        // container keep their state; the buttons are null-checked because clearButton comes from
        // the top bar.
        for (int i = formFieldsContainer.getChildCount() - 1; i >= 0; i--) {
            View v = formFieldsContainer.getChildAt(i);
            if (v instanceof IFieldView) {
                ((IFieldView) v).setViewEnabled(enabled);
            }
        }
        // Headers hold the category field, so callers can lock the form fields while leaving the
        // category choice editable.
        if (includeHeaders) {
            for (int i = headersContainer.getChildCount() - 1; i >= 0; i--) {
                View v = headersContainer.getChildAt(i);
                if (v instanceof IFieldView) {
                    ((IFieldView) v).setViewEnabled(enabled);
                }
            }
        }
        if (postAdButton != null) {
            postAdButton.setEnabled(enabled);
        }
        if (clearButton != null) {
            clearButton.setEnabled(enabled);
        }
    }

    @Override
    public void showCategoryField(BaseFormField<?> categoryField) {
        // The single category field is wrapped in a list so it goes through the same rendering
        // path, appended to the header container without replacing it.
        List<BaseFormField<?>> categoryFields = Lists.newArrayList(categoryField);
        showFieldsInLayout(categoryFields, headersContainer, false);
    }

    @Override
    public void showUserFields(List<BaseFormField<?>> userFields) {
        showFieldsInLayout(userFields, userFieldsContainer, false);
    }

    @Override
    public void showFields(List<BaseFormField<?>> fields, boolean replace) {
        showFieldsInLayout(fields, formFieldsContainer, replace);
    }

    @Override
    public void removeFields(final List<BaseFormField<?>> fieldsToRemove) {
        // Each field detaches its own view; fields with no attached view or no root view are
        // skipped, and only formFieldsContainer is searched.
        for (BaseFormField<?> f : fieldsToRemove) {
            IFieldView v = f.detachView();
            if (v != null) {
                View view = v.getRootView();
                if (view != null) {
                    formFieldsContainer.removeView(view);
                }
            }
        }
    }

    @Override
    public void showInvalidFieldsToUser(final List<BaseFormField<?>> invalidFields) {
        // scrollIntoView is called field by field and stops at the first one that reports it
        // scrolled; if none does, including for an empty list, a 2000 ms message asks the user to
        // check the fields.
        if (!Stream.of(invalidFields)
                .map(IFormField::scrollIntoView)
                .filter(b -> b).findFirst()
                .isPresent()) {

            showInstantMessage(2000, R.string.check_validated_fields);
        }
    }

    @Override
    public void showLoadingState(boolean isLoading) {
        // loading state
        if (loading != null) {
            // The loading view is shown while loading and fully removed from layout otherwise.
            loading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
        // advert corrections are unavailable while loading
        if (clearButton != null) {
            clearButton.setEnabled(!isLoading);
        }
    }

    @Override
    public void showCategoryLoadError(final int categoryID) {
        // Nothing is shown once the page is finishing; the retry action reloads the fields for the
        // same category id with the flag false.
        if (!isFinishing()) {
            showInstantMessageWithAction(
                    getString(R.string.category_fields_loading_error),
                    R.string.retry,
                    view -> presenter().loadFormFieldsForCategory(categoryID, false));
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.postAd) {
            // Hiding the keyboard is best effort: any failure is only logged so that post() still
            // runs.
            try {
                callbacks.hideSoftKeyboard();
            } catch (Exception e) {
                e.printStackTrace();
            }
            presenter().post();

        } else if (vId == R.id.menu_clear) {
            try {
                callbacks.hideSoftKeyboard();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The presenter's values are cleared first, then the request params are dropped so the
            // saved draft is not reused, and only then is the form presented again from the empty
            // request.
            presenter().clearAllValues(false);
            request.setParams(null);
            presenter().present();

        } else {
            super.onClick(v);
        }
    }

    @Override
    public void showUserPhoneRequired() {
        // Skipped while finishing; otherwise the progress overlay is hidden first so the error can
        // be seen.
        if (isFinishing()) return;
        callbacks.progressHide();

        // Only direct children of the user-fields container are checked, and the first
        // PhoneInputView gets enabled, scrolled to and marked with the error; if none exists a
        // 2000 ms message is shown instead.
        for (int i = 0; i < userFieldsContainer.getChildCount(); i++) {
            View v = userFieldsContainer.getChildAt(i);
            if (v instanceof PhoneInputView) {
                v.setEnabled(true);
                ViewScroll.scrollIntoView(v);
                ((PhoneInputView) v).showError(getString(R.string.error_phone_number_invalid));
                return;
            }
        }

        showInstantMessage(2000, R.string.error_phone_number_invalid);
    }

    ////////////////////////////////////
    // IBasePostAdView implementation //
    ////////////////////////////////////

    @Override
    public void openPremiumPicker(int origAdvertId, JSONArray orderedKeyList, JSONObject packages, JSONObject messages) {
        // A non-positive id falls back to the presenter's advert id, so a call with 0 opens the
        // picker for the advert being edited.
        if (origAdvertId <= 0) {
            origAdvertId = presenter().getAdvertId();
        }
        // The picker request is tagged with the POSTAD origin and carries a direct-referral advert
        // request for the same id as its follow-up page.
        PageRequest request = RequestBuilder.makePremiumPicker(
                PickerOrigin.POSTAD,
                origAdvertId,
                RequestBuilder.makeAdvert(origAdvertId, new AdItemListInfo(AdItemReferral.DIRECT, 0)));

        try {
            // The picker receives the packages, key order and messages as given, with
            // payment_required always true, and is marked data-ready so it can use them as is.
            request.setParams(new JSONObject()
                    .put("packages", packages)
                    .put("ordered_key_list", orderedKeyList)
                    .put("messages", messages)
                    .put("payment_required", true));

            request.setDataReady(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
        open(request);
    }


    @Override
    public void showAdvertPosted(int newAdvertId, PostAdResponse response) {
        // The 1000 ms message says posted for a new advert and edited for an existing one.
        if (presenter().isBegunAdvert()) {
            showInstantMessage(1000, R.string.ad_posted);

        } else {
            showInstantMessage(1000, R.string.ad_edited);
        }
    }

    @Override
    public void openAdvert(PageRequest request) {
        // History is cleared so going back from the advert does not return to the finished form.
        getRouter().openWithAnim(request, NavigationParams.CLEAR_HISTORY());
    }

    @Override
    public void showUserUnauthorized() {
        // The current request is handed over with the POST_AD action so auth resolution knows
        // which page and action it belongs to.
        callbacks().resolveAuthErrorForRequest(UserAction.POST_AD, request);
    }

    ////////////////////////
    // Saving state stuff //
    ////////////////////////

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The flag is set first so the following onStop skips its own save; the draft goes into
        // the request, then the presenter writes its form fields into the bundle, and the base
        // class saves last.
        isAdvertSavedToState = true;
        saveAdvertToRequest();
        presenter().saveFormFieldsForAdvertAndCategory(outState);
        super.onSaveInstanceState(outState);
    }

    private void saveAdvertToRequest() {
        // Params may be null, for example after the clear button dropped them, so an empty object
        // is created before the presenter writes field values into it.
        if (request.getParams() == null) {
            request.setParams(new JSONObject());
        }
        presenter().saveFieldValues(JSON.wrap(request.getParams()), false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Covers stops without a state save, so leaving the page still keeps the draft in the
        // request.
        if (!isAdvertSavedToState) {
            saveAdvertToRequest();
        }
    }

    @Override
    public void onDetach() {
        // The presenter is detached before the base detach; failures are only logged so
        // super.onDetach always runs.
        try {
            presenter().detachView();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetach();
    }

    @Override
    public void showPostAdInvitation() {
        SmallDialogs.showAlertWithLayout(getContext(), R.layout.post_ad_invite);
    }

    @Override
    public void showUnknownFieldValidationError() {
        showInstantMessage(1000, R.string.unknown_validation_field_err);
    }

    @Override
    public int getTopBarLayout() {
        return R.layout.menu_postad;
    }

    @Override
    protected Set<Integer> getTopBarButtons() {
        // The clear button is the only extra top-bar button this page registers.
        return Sets.newHashSet(R.id.menu_clear);
    }

    @Override
    public void setupTopBar(TopBar topBar) {
        super.setupTopBar(topBar);
        // The loading view starts hidden, and the clear button is shown only in post mode and
        // routes its clicks to onClick.
        loading = topBar.findViewById(R.id.loading);
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
        clearButton = topBar.findViewById(R.id.menu_clear);
        if (clearButton != null) {
            clearButton.setVisibility(presenter().isBegunAdvert()
                    ? View.VISIBLE
                    : View.GONE);
            clearButton.setOnClickListener(this);
        }
        topBar.setTitle(getTitle());
    }

    @Override
    protected AppTab getBottomBarTab() {
        return AppTab.POSTAD;
    }

    @Override
    protected BarAppearance getBottomBarAppearance() {
        return BarAppearance.HIDDEN;
    }

    @Override
    protected CharSequence getTitle() {
        // Post mode shows the post title and edit mode the edit title; the same choice is applied
        // again in setupButtonsAndBars.
        return getString(presenter().isBegunAdvert() ? R.string.post_ad : R.string.edit_ad);
    }

    ///////////////////////////////////
    // IBasePostAdView implementation//
    ///////////////////////////////////

    @Override
    public String getPageName() {
        // The page reports "EditAd" for an existing advert and "PostAd" otherwise.
        return !presenter().isBegunAdvert() ? "EditAd" : "PostAd";
    }

    @Override
    public void setupButtonsAndBars() {
        if (clearButton != null) {
            clearButton.setVisibility(presenter().isBegunAdvert() ? View.VISIBLE : View.GONE);
        }
        if (postAdButton != null) {
            postAdButton.setText(presenter().isBegunAdvert() ? "Post Ad" : "Edit Ad");
        }
        if (formTitle != null) {
            formTitle.setLabel(presenter().isBegunAdvert() ? "New Advert" : "Edit Advert");
        }
        callbacks().topbar().setTitle(getTitle());
    }

    @Override
    public void showNoAttrValuesError(
            IFieldParams fieldParams,
            List<IFieldParams> hierarchy
    ) {
        // With no hierarchy the message names only the field; otherwise the parent titles are
        // joined in bold into the second template.
        if (hierarchy == null || hierarchy.isEmpty()) {
            showInstantMessage(2000, R.string.no_attribute_values_tmpl, fieldParams.getTitle());

        } else {
            // concatenate hierarchy values
            StringBuilder builder = new StringBuilder();
            // The list is walked from its end so the first element comes last: for titles A, B, C
            // the result is "<b>C</b>, <b>B</b> and <b>A</b>", and for a single title A it is just
            // "<b>A</b>".
            for (int i = hierarchy.size() - 1; i >= 0; i--) {
                if (builder.length() > 0) {
                    builder.append(i == 0 ? " and " : ", ");
                }
                builder.append("<b>").append(hierarchy.get(i).getTitle()).append("</b>");
            }

            showInstantMessage(
                    2000, R.string.no_child_attribute_values_for_parent_tmpl,
                    fieldParams.getTitle(),
                    builder.toString());
        }
    }

    @Override
    protected abstract BasePostAdPresenter<? extends IBasePostAdView> presenter();

    @Override
    public void openPage(PageRequest request) {
        getRouter().openWithAnim(request, NavigationParams.CLEAR_HISTORY());
    }
}
