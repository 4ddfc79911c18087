package ng.jiji.app.pages.postad.presenters;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.fields.CustomAttributesProvider;
import ng.jiji.app.fields.PackagesField;
import ng.jiji.app.pages.postad.model.IPostAdModel;
import ng.jiji.app.pages.postad.model.PostAdFieldsResponse;
import ng.jiji.app.pages.postad.model.PostAdResponse;
import ng.jiji.app.pages.postad.views.IBasePostAdWithImagesView;
import ng.jiji.app.pages.premium.recommendations.PickerOrigin;
import ng.jiji.bl_entities.premium_services.PremiumServiceItem;
import ng.jiji.bl_entities.profile.Profile;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.json.JSON;

/**
 * Adds the user's fields and the premium packages to the post-ad presenter. After the advert is
 * saved, a chosen package decides what follows: an available TOP is applied, a paid package
 * opens its payment, and without one the premium picker is offered when the server sent packages.
 */
public abstract class BasePostAdPremiumPresenter<View extends IBasePostAdWithImagesView>
        extends BasePostAdImagesPresenter<View> {

    BasePostAdPremiumPresenter(View view, IPostAdModel model) {
        super(view, model);
    }

    @Override
    public void present() {
        super.present();
        view.setupButtonsAndBars();
        // The header's category field, then the form of the initial category (a prefilled post)
        // or of the edited advert, whose category the server knows.
        view.showCategoryField(createFormField(CustomAttributesProvider.createCategory()));
        view.showUserFields(createUserFields());
        int categoryId = initialValues.getInt("category_id", 0);
        if (categoryId > 0) {
            try {
                form.getCategoryField().updateCategory(model.getCategory(categoryId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (categoryId > 0 || advertId > 0) {
            loadFormFieldsForCategory(categoryId, true);
        }
    }

    /**
     * The user's name (read only) and phone, taken from the profile.
     */
    protected List<BaseFormField<?>> createUserFields() {
        Profile profile = model.getMyProfile();
        if (profile == null) {
            return new ArrayList<>();
        }
        boolean hasPhone = profile.getPhone() != null && !profile.getPhone().isEmpty();
        form.createUserNameField(CustomAttributesProvider.createReadOnlyUserName(), profile.getFullUserName());
        form.createUserPhoneField(CustomAttributesProvider.createPhoneNumber(hasPhone), profile.getPhone());
        return form.getUserFields();
    }

    @Override
    protected void showFields(PostAdFieldsResponse result, boolean animate) {
        super.showFields(result, animate);
        if (result.getPackagesAttribute() != null && !isFinishing()) {
            PackagesField packages = form.createPackagesField(result.getPackagesAttribute());
            form.setPackagesFieldEnabled(true);
            view.showPackagesField(packages);
        }
    }

    @Override
    protected void postAdvert(JSONObject advert) {
        if (advertId > 0) {
            model.editAdvert(advertId, advert, new BasePostAdPremiumSendCallback(this, advertId));
        } else {
            model.postNewAdvert(advert, new BasePostAdPremiumPostCallback(this));
        }
    }

    /**
     * An edited advert keeps the id it was sent with when the answer has none.
     */
    void onSendAdvertResult(int advertId, NetworkResponse response) {
        if (response.isSuccess() && response.getResult() instanceof PostAdResponse
                && ((PostAdResponse) response.getResult()).getAdvertId() <= 0) {
            ((PostAdResponse) response.getResult()).setAdvertId(advertId);
        }
        onPostResult(response);
    }

    @Override
    protected void onAdvertSaved() {
        PackagesField packagesField = form.getPackagesField();
        PremiumServiceItem chosen = packagesField == null ? null : packagesField.getChosenPackage();
        if (chosen == null || chosen.isFree()) {
            JSONObject packages = postAdResult == null ? null : postAdResult.getPackages();
            if (packages != null && packages.length() > 0 && !isFinishing()) {
                view.openPremiumPicker(advertId, postAdResult.getPackagesSortedKeys(), packages, postAdResult.getMessages());
            } else {
                leavePage();
            }
        } else if (chosen.isUseTop()) {
            model.topAd(advertId, new BasePostAdPremiumUseTopCallback(this, getRedirectRequest(), 0));
        } else {
            model.loadPackageInfo(advertId, chosen.getPackageId(), new BasePostAdPremiumLeaveCallback(this));
        }
    }

    /**
     * The TOP was applied (or not, as the message says); the page goes on to the request.
     */
    void onUseTopOnPostResult(PageRequest request, int index, NetworkResponse response) {
        if (isFinishing()) {
            return;
        }
        if (response.isSuccess() && response.getResult() instanceof JSONObject) {
            String message = JSON.optString((JSONObject) response.getResult(), "message");
            if (message != null) {
                view.showInstantMessage(1000, message);
            }
        } else {
            handleError(response.getStatus(), response.getErrorBody());
        }
        view.openPage(request);
    }

    /**
     * The chosen package's payment is opened; without a payment the page is left.
     */
    void onLeavePageResult(NetworkResponse response) {
        if (isFinishing()) {
            return;
        }
        Object item = response.isSuccess() ? response.getResult() : null;
        if (item instanceof PremiumServiceItem && ((PremiumServiceItem) item).getPaymentUrl() != null) {
            view.openBuyPackage(RequestBuilder.makeBuyPackageOnAdvert((PremiumServiceItem) item, PickerOrigin.POSTAD, advertId));
        } else {
            leavePage();
        }
    }
}
