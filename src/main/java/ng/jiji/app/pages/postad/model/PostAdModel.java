/*
 * Backs the Post Ad screen by sending its requests to the app API and passing every result back
 * through an INetworkRequestCallback wrapped in a NetworkResponse. Form fields are read from the
 * AdPrefsNew cache first and fetched from the server only on a miss; attribute-value lookups go to
 * the injected attributes model. The category and region providers are created on first use and
 * reused afterwards, and IDs are turned into Category and Region objects through them. Most non-OK
 * API statuses reach the caller together with the raw JSON, so the caller can show the server's
 * error.
 */
package ng.jiji.app.pages.postad.model;

import android.content.Context;

import com.annimon.stream.Stream;

import java.util.List;

import ng.jiji.app.JijiApp;
import ng.jiji.app.api.BaseApiResponseParser;
import ng.jiji.app.config.AdPrefsNew;
import ng.jiji.app.pages.premium.recommendations.PickerOrigin;
import ng.jiji.app.storage.CategoriesProvider;
import ng.jiji.app.storage.RegionsProvider;
import ng.jiji.app.storage.attributes.IAttributesModel;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.IFieldValue;
import ng.jiji.bl_entities.premium_services.PremiumParser;
import ng.jiji.bl_entities.premium_services.PremiumServiceItem;
import ng.jiji.bl_entities.profile.Profile;
import ng.jiji.bl_entities.response.BaseApiResponse;
import ng.jiji.categories.entities.Category;
import ng.jiji.categories.providers.ICategoriesProvider;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.regions.entities.Region;
import ng.jiji.regions.providers.IRegionsProvider;
import ng.jiji.utils.interfaces.Status;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The model of the Post Ad page.
 *
 * This model also aggregates the {@link ICategoriesProvider}
 * and {@link IRegionsProvider}, allowing to convert IDs to the objects
 * of the {@link Category} and {@link Region} class.
 */
public class PostAdModel implements IPostAdModel
{
    /**
     * Used both as the key store for the form-field cache and to build the category and region
     * providers.
     */
    private final Context appContext;
    /**
     * Null until getCategoriesProvider() first runs; read it only through that getter.
     */
    private ICategoriesProvider categoriesProvider;
    private IRegionsProvider regionsProvider;
    private final IAttributesModel attributesModel;

    public PostAdModel(final Context appContext, IAttributesModel attributesModel) {
        this.appContext = appContext;
        this.attributesModel = attributesModel;
    }

    /**
     * Entries are keyed by category only, so a later save for the same category replaces the
     * earlier one.
     */
    private void saveFormFieldsToCache(int categoryID, PostAdFieldsResponse response) {
        AdPrefsNew.setFormFields(appContext, categoryID, response);
    }

    /**
     * Returns null on a miss, and loadFormFieldsForCategory then falls back to the server.
     */
    private PostAdFieldsResponse loadFormFieldsFromCache(
            final int categoryID, final long advertID
    ) {
        return AdPrefsNew.getFormFields(appContext, categoryID, advertID);
    }

    private void loadFormFieldsFromServer(
            final int categoryID, final int advertType, final boolean cacheOnFetch,
            final INetworkRequestCallback<PostAdFieldsResponse> callback
    ) {
        PostAdFieldsResponse.Parser parser
                = new PostAdFieldsResponse.Parser(categoryID, advertType);

        // The lambda always calls the callback, on failure too. It writes to the cache only for a
        // successful response whose result and field attributes are both non-null, so an empty or
        // broken response never replaces a good cache entry.
        JijiApp.app().getApi().advertFormFields(
                categoryID, advertType, parser,
                response -> {
                    // cache the fields only when requested by the caller
                    if (response.isSuccess() && cacheOnFetch) {
                        PostAdFieldsResponse data = response.getResult();
                        if (data != null && data.getFieldAttributes() != null) {
                            // cache the results for further use
                            saveFormFieldsToCache(categoryID, data);
                        }
                    }

                    // pass the response on to the caller
                    callback.onResult(response);
                }
        );
    }

    /** IPostAdModel methods **/

    /**
     * Load all the form fields to display in the Post Ad form for the given category and advert type.
     */
    @Override
    public void loadFormFieldsForCategory(
            final int categoryID, final int advertType, final long advertID,
            final INetworkRequestCallback<PostAdFieldsResponse> callback
    ) {
        // first check the result cache
        PostAdFieldsResponse responseData = loadFormFieldsFromCache(categoryID, advertID);
        // A cache hit is reported at once as a successful response and no request is sent. On a
        // miss, caching is turned on only for an existing advert: advertID 42 gives cacheOnFetch
        // true, while a new ad with advertID 0 gives false, so its fetched fields are not stored.
        if (responseData != null) callback.onResult(new NetworkResponse<>(responseData));
        else loadFormFieldsFromServer(categoryID, advertType, advertID > 0, callback);
    }


    /**
     * Fetches the values for the specified attribute from the API
     * and passes them back via callback.
     * If attribute depends on its parent, gets only valid values, considering the parent value.
     */
    @Override
    public void loadDependentAttributeValues(int attributeID, int parentValueID,
                                             INetworkRequestCallback<List<? extends IFieldValue>> callback) {
        // parentValueID limits the returned values to those valid under the chosen parent value.
        attributesModel.getAttributeValues(attributeID, parentValueID, callback);
    }

    /**
     * Fetches the values for the specified attribute from the API
     * and passes them back via callback.
     */
    @Override
    public void loadAttributeValues(int attributeID, INetworkRequestCallback<List<? extends IFieldValue>> callback) {
        attributesModel.getAttributeValues(attributeID, callback);
    }

    @Override
    public void removeImagesFromServer(final int advertId, final List<Long> fileIDs) {
        // Sends one separate request per file ID, in list order; an empty list sends nothing. The
        // caller gets no result for any of them.
        Stream.of(fileIDs)
                .forEach(id -> removeImageFromServer(advertId, id));
    }

    private void removeImageFromServer(final int advertId, final long fileId) {
        // The image is identified by its file ID, and the API's dontHandleResult callback ignores
        // the outcome.
        JijiApp.app().getApi().userAdvertImageDelete(fileId, JijiApp.app().getApi().dontHandleResult());
    }

    @Override
    public void editAdvert(
            final int advertId, final JSONObject data,
            final INetworkRequestCallback<PostAdResponse> callback
    )
    {
        // Shares its request path with postNewAdvert; only the edit flag and advert ID differ.
        postAdvert(true, advertId, data, callback);
    }

    @Override
    public void postNewAdvert(
            final JSONObject data,
            final INetworkRequestCallback<PostAdResponse> callback
    )
    {
        // The 0 is never read, because postAdvert ignores advertId when edit is false.
        postAdvert(false, 0, data, callback);
    }

    private void postAdvert(
            final boolean edit, final int advertId, final JSONObject data,
            final INetworkRequestCallback<PostAdResponse> callback
    )
    {
        // Both branches parse the body with PostAdResponse.Parser, so callers of edit and post
        // handle the same response type.
        if (edit) JijiApp.app().getApi().userAdvertEdit(
                advertId, data, new PostAdResponse.Parser(), callback);
        else JijiApp.app().getApi().userAdvertPost(
                data, new PostAdResponse.Parser(), callback);
    }

    /** Loads Premium Package information from the result **/
    @Override
    public void loadPackageInfo(
            int categoryId, final String packageId, final INetworkRequestCallback<PremiumServiceItem> callback
    ) {
        // The origin string is the lower-cased toString of PickerOrigin.POSTAD.
        JijiApp.app().getApi().recommendedPaidServices(
                categoryId, PickerOrigin.POSTAD.toString().toLowerCase(),
                (json, status) -> {
                    if (status == Status.S_OK) {
                        try {
                            // If "packages" is missing, optJSONObject returns null and the chained
                            // call throws. That case and any parser exception are caught below and
                            // turned into an error status.
                            PremiumServiceItem premiumServiceItem = PremiumParser.parsePremiumServiceItem(
                                    json.optJSONObject("packages").optJSONObject(packageId)
                            );
                            callback.onResult(new NetworkResponse<>(premiumServiceItem));
                            // Returns so that the error response below is not sent as well.
                            return;
                        } catch (Exception ex) {
                            status = Status.S_ERROR;
                        }
                    }
                    // Reached for a non-OK status or a failed parse; the caller gets the status
                    // together with the raw JSON.
                    callback.onResult(new NetworkResponse<>(status, json));
                }
        );
    }

    /** Category **/

    private ICategoriesProvider getCategoriesProvider() {
        // Built on first call and kept, so later lookups reuse the same provider.
        if (categoriesProvider == null)
            categoriesProvider = new CategoriesProvider(appContext);
        return categoriesProvider;
    }

    @Override
    public Category getCategory(int id) throws Exception {
        // Any exception from the provider reaches the caller unchanged.
        return getCategoriesProvider().getCategory(id);
    }

    /** Region **/

    private IRegionsProvider getRegionsProvider() {
        if (regionsProvider == null)
            regionsProvider = new RegionsProvider(appContext);
        return regionsProvider;
    }

    @Override
    public Region getRegion(int id)
    throws Exception
    {
        return getRegionsProvider().getRegion(id);
    }

    @Override
    public Region getUserDefaultRegion()
    throws Exception
    {
        return getRegionsProvider().getUserDefaultRegion();
    }

    @Override
    public Profile getMyProfile() {
        return JijiApp.app().getProfileManager().getProfile();
    }

    @Override
    public void closeAdvert(int advertId) {
        // Fire-and-forget: no callback, and the outcome is dropped by dontHandleResult.
        JijiApp.app().getApi().userAdvertClose(advertId, null, JijiApp.app().getApi().dontHandleResult());
    }

    @Override
    public void applyForJob(int advertID, int resumeID, String description, INetworkRequestCallback<JSONObject> responseListener) {
        // S_OK gives a success response carrying the JSON; any other status is passed on with the
        // same JSON.
        JijiApp.app().getApi().userApplyForJob(advertID, resumeID, description, ((json, status) -> {
            if(status== Status.S_OK)
                responseListener.onResult(new NetworkResponse<>(json));
            else
                responseListener.onResult(new NetworkResponse<>(status, json));
        }));
    }

    /** Premium Service Actions **/

    @Override
    public void topAd(int advertId, INetworkRequestCallback<JSONObject> callback) {
        // Same success/error split as applyForJob.
        JijiApp.app().getApi().userAdvertTopAd(advertId, (json,status) -> {
            if(status== Status.S_OK)
                callback.onResult(new NetworkResponse<>(json));
            else
                callback.onResult(new NetworkResponse<>(status,json));
        });
    }
    @Override
    public void changeUserPhone(JSONObject phoneData, INetworkRequestCallback<JSONObject> callback) {
        // The phone data is sent nested under "settings", e.g. {"settings": phoneData}.
        JSONObject data = null;
        try {
            data = new JSONObject().put("settings", phoneData);
        } catch (Exception e) {
            e.printStackTrace();
            // On this path the callback is never called, so the caller gets no response at all.
            return;
        }
        JijiApp.app().getApi().profileEdit(data, ((json, status) -> {
            if(status== Status.S_OK)
                callback.onResult(new NetworkResponse<>(json));
            else
                callback.onResult(new NetworkResponse<>(status,json));
        }));
    }

    @Override
    public void changeImagesOrder(final int advertId,
                                  final List<Long> sortedImages,
                                  final INetworkRequestCallback<BaseApiResponse> responseListener) {
        JSONArray sorted = new JSONArray();
        // The array keeps the list order, which is the new image order. A null element throws when
        // longValue() is called.
        for (Long sorterImage : sortedImages) {
            sorted.put(sorterImage.longValue());
        }
        JSONObject data = new JSONObject();
        try {
            // The body sent is {"sorted_images": [id, id, ...]}.
            data.put("sorted_images", sorted);
        } catch (Exception e) {
            e.printStackTrace();
            // As in changeUserPhone, a failure here returns without calling the callback.
            return;
        }
        JijiApp.app().getApi().userAdvertChangeImagesOrder(advertId, data, new BaseApiResponseParser(), responseListener);
    }

    @Override
    public void loadFormFieldsForExtendedAttribute(int categoryId, IFieldParams field, IFieldValue value,
                                                   INetworkRequestCallback<PostAdExtendedFieldsResponse> callback) {

        // With no value, null is sent in place of the value ID. The inline parser builds the
        // response from the raw body and stamps it with the field's ID.
        JijiApp.app().getApi().loadExtendFields(
                categoryId, field.getName(), value == null ? null : String.valueOf(value.getId()),
                (s, headers) -> new PostAdExtendedFieldsResponse(new JSONObject(s), field.getId()), callback
        );
    }

}
