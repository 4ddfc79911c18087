/*
 * Contract that a post-advert presenter uses to drive its page. It covers enabling and filling the
 * field containers, reporting load, validation and auth problems, and opening follow-up pages such
 * as the premium picker or the posted advert. BasePostAdPage implements most of it and leaves
 * showConfirmLeavePage and showPackagesField to BasePostAdWithImagesPage.
 */
package ng.jiji.app.pages.postad.views;

import java.util.List;

import ng.jiji.app.api.PageRequest;
import ng.jiji.app.common.page.form.view.IBaseFormView;
import ng.jiji.app.fields.PackagesField;
import ng.jiji.app.pages.postad.model.PostAdResponse;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.fields.fields.BaseFormField;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract interface IBasePostAdView extends IBaseFormView {
    void setupButtonsAndBars();

    void setFieldsEnabled(boolean enabled, boolean includeHeaders);

    void showLoadingState(boolean state);

    /**
     * BasePostAdPage passes this flag on as the replace argument for the form-field container.
     */
    void showFields(List<BaseFormField<?>> fields, boolean keepBlocks);
    void showCategoryField(BaseFormField<?> categoryField);

    void removeFields(List<BaseFormField<?>> fields);

    void showCategoryLoadError(int categoryId);
    /**
     * The page joins the titles in values in reverse order into the message about parentField.
     */
    void showNoAttrValuesError(IFieldParams parentField, List<IFieldParams> values);
    void showInvalidFieldsToUser(List<BaseFormField<?>> invalidFields);
    void showUnknownFieldValidationError();
    void showPostAdInvitation();
    void showConfirmLeavePage();

    void showPackagesField(PackagesField packagesField);
    void showAdvertPosted(int advertId, PostAdResponse postAdResponse);
    void openAdvert(PageRequest request);

    void showUserUnauthorized();
    void showUserPhoneRequired();
    void showUserFields(List<BaseFormField<?>> fields);

    void openPremiumPicker(int advertId, JSONArray orderedKeyList, JSONObject packages, JSONObject messages);

    void openPage(PageRequest request);
}
