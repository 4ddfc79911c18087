/*
 * Data access for the post-ad screens, and also the category and region provider, so one instance
 * can be passed wherever ICategoryProvider or IRegionProvider is expected. Apart from
 * getMyProfile, results come back asynchronously through INetworkRequestCallback.
 * removeImagesFromServer and closeAdvert take no callback, so callers learn nothing of their
 * outcome.
 */
package ng.jiji.app.pages.postad.model;

import java.util.List;

import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.IFieldValue;
import ng.jiji.bl_entities.premium_services.PremiumServiceItem;
import ng.jiji.bl_entities.profile.Profile;
import ng.jiji.bl_entities.response.BaseApiResponse;
import ng.jiji.categories.providers.ICategoryProvider;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.regions.providers.IRegionProvider;

import org.json.JSONObject;

public interface IPostAdModel extends ICategoryProvider, IRegionProvider {

    Profile getMyProfile();

    void postNewAdvert(JSONObject advertDataJson, INetworkRequestCallback<PostAdResponse> callback);

    /**
     * Unlike postNewAdvert, this needs the id of the existing advert.
     */
    void editAdvert( int advertId, JSONObject advertJson, INetworkRequestCallback<PostAdResponse> callback);

    void changeUserPhone(JSONObject phoneJson, INetworkRequestCallback<JSONObject> callback);

    void changeImagesOrder(int advertId, List<Long> urlIds, INetworkRequestCallback<BaseApiResponse> callback);

    void removeImagesFromServer(int advertId, List<Long> urlIds);

    /** получение формы атрибутов */
    void loadFormFieldsForCategory(int categoryId, int advertId, long advertModTime,
                                   INetworkRequestCallback<PostAdFieldsResponse> callback);

    /**
     * The request carries both the attribute's params and the value currently chosen for it, so
     * the returned fields can depend on that choice.
     */
    void loadFormFieldsForExtendedAttribute(int attrId, IFieldParams attrParams, IFieldValue fieldValue,
                                            INetworkRequestCallback<PostAdExtendedFieldsResponse> callback);

    void loadAttributeValues(int attributeId, INetworkRequestCallback<List<? extends IFieldValue>> callback);

    /**
     * Takes the parent attribute's id as well as its own, so the returned values can depend on the
     * parent.
     */
    void loadDependentAttributeValues(int attributeId, int parentAttrId,
                                      INetworkRequestCallback<List<? extends IFieldValue>> callback);


    void applyForJob(int advertId, int userExpId, String phoneNumber,
                     INetworkRequestCallback<JSONObject> callback);

    void closeAdvert(int advertId);

    void topAd(int advertId, INetworkRequestCallback<JSONObject> callback);

    void loadPackageInfo(int advertId, String packageId, INetworkRequestCallback<PremiumServiceItem> callback);
}
