/*
 * Wraps the app's backend endpoints in one injectable singleton. Each method picks a URL from URL
 * or CrmURL, an HTTP verb and optional body, headers, cache lifetime or file parts, then hands the
 * built request to the injected IApiHttpService. Results arrive in one of three ways: start with
 * an OnFinish or INetworkRequestCallback, execute returning a JSONResponse or NetworkResponse to
 * the caller, or a BaseNetworkRequestTask or request object the caller runs later. Typed results
 * pass through an IObjectParser, which the caller usually supplies. The same object also uploads
 * analytics batches and receives network status reports. logError, logSuccess and logThrowable
 * share error, success and timing counters that are attached to Crashlytics reports, and
 * logThrowable limits its reports to at most one an hour after the first.
 */
package ng.jiji.app.api;

import android.os.Handler;
import android.util.Pair;

import com.annimon.stream.function.Function;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import ng.jiji.analytics.events.uploaders.IAnalyticsApi;
import ng.jiji.analytics.utms.UTM;
import ng.jiji.app.JijiApp;
import ng.jiji.bl_entities.response.BaseActionApiResponse;
import ng.jiji.bl_entities.response.BaseApiResponse;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.INetworkStatusLogger;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.networking.base.OnFinish;
import ng.jiji.networking.base.OnResponse;
import ng.jiji.networking.builder.HttpObjectRequest;
import ng.jiji.networking.builder.HttpRequest;
import ng.jiji.networking.builder.IApiHttpService;
import ng.jiji.networking.http.HttpMethod;
import ng.jiji.networking.http.ImageLoadingErrors;
import ng.jiji.networking.parsers.IObjectParser;
import ng.jiji.networking.requests.BaseNetworkJSONRequest;
import ng.jiji.networking.requests.BaseNetworkRequest;
import ng.jiji.networking.requests.JSONResponse;
import ng.jiji.networking.tasks.BaseNetworkRequestTask;
import ng.jiji.networking.tasks.UploadHandler;
import ng.jiji.utils.files.FileLimitedImageSource;
import ng.jiji.utils.files.FilePathSource;
import ng.jiji.utils.files.IFileDestination;
import ng.jiji.utils.files.IFileSource;
import ng.jiji.utils.images.FileCache;
import ng.jiji.utils.interfaces.ICancellable;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.IJSONLoadable;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.texts.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A single instance is shared through injection. Apart from httpService, the request methods keep
 * no state. Only the network-logging callbacks near the end hold mutable fields.
 */
@Singleton
public class Api implements IAnalyticsApi, INetworkStatusLogger {

    /**
     * Every request goes out through this service. It is also used to resolve a relative link in
     * getCustomAds and to drop a cached entry in clearPremiumServicesCache.
     */
    final IApiHttpService httpService;

    /**
     * The constructor is package-private, so code outside ng.jiji.app.api can only get the
     * instance through injection.
     */
    @Inject
    Api(IApiHttpService httpService) {
        this.httpService = httpService;
    }

    /**
     * Passes a prebuilt request straight to the service. It pairs with methods such as
     * uploadChatAudioRequest and uploadChatImageRequest, which return a request instead of running
     * it.
     */
    public <Response> BaseNetworkRequestTask<Response> createTask(
            BaseNetworkRequest<Response> request,
            Handler handler
    ) {
        return httpService.createTask(request, handler);
    }

    /** uploading audio file */
    public BaseNetworkJSONRequest uploadChatAudioRequest(IFileSource file) {
        // Only builds the multipart request, with the audio under the form key "audio". Nothing is
        // sent until the caller turns it into a task, for example with createTask.
        return HttpRequest.post(URL.CHAT_UPLOAD_AUDIO())
                .file("audio", file)
                .createRequest();
    }

    /** uploading photo for chats */
    public BaseNetworkJSONRequest uploadChatImageRequest(String absolutePath) {
        // Wraps the path in FileLimitedImageSource with a limit of 1500. This is three times the
        // 500 that uploadAvatar uses, so chat images and avatars go up under different limits.
        IFileSource fileSource = new FileLimitedImageSource(
                new FilePathSource(absolutePath),
                1500
        );

        return HttpRequest.post(URL.CHAT_UPLOAD_IMAGE())
                .file("image", fileSource)
                .createRequest();
    }

    /**
     * Unlike the chat upload helpers, this builds the request and also returns the task in one
     * call. The avatar is sent under the key "image" with a FileLimitedImageSource limit of 500.
     */
    public BaseNetworkRequestTask<?> uploadAvatar(
            String absolutePath,
            UploadHandler<?> handler
    ) {
        IFileSource fileSource = new FileLimitedImageSource(
                new FilePathSource(absolutePath),
                500
        );

        BaseNetworkJSONRequest request = HttpRequest.post(URL.AVATAR())
                .file("image", fileSource)
                .createRequest();

        return httpService.createTask(request, handler);
    }

    /**
     * A generic multipart upload: the caller picks the full URL, the form key and any IFileSource.
     * No FileLimitedImageSource wrapping is added here, unlike the chat and avatar uploads.
     */
    public BaseNetworkRequestTask<JSONObject> uploadImage(
            String url,
            String key,
            IFileSource fileSource,
            Handler imageUploadHandler
    ) {
        BaseNetworkJSONRequest request = HttpRequest.post(url)
                .file(key, fileSource)
                .createRequest();

        return httpService.createTask(request, imageUploadHandler);
    }

    public void findRegion(double latitude, double longitude, OnFinish handler) {
        // Region lookups are cached for TimeUnit.DAYS.toMillis(365) = 31,536,000,000 ms. The URL
        // is built only from the two coordinates, so the same point maps to the same URL.
        HttpRequest.get(URL.FIND_REGION(latitude, longitude))
                .useCache(TimeUnit.DAYS.toMillis(365L))
                .start(httpService, handler);
    }

    public void suggestFirstChatMessage(int advertId, OnFinish handler) {
        // Suggested first messages are cached per advert id for three days, which is 259,200,000
        // ms.
        HttpRequest.get(URL.CHAT_SUGGEST(advertId))
                .useCache(TimeUnit.DAYS.toMillis(3L))
                .start(httpService, handler);
    }

    public void sendTokenToBackend(String token, String deviceId, OnFinish handler) {
        // A POST with a null body. The token and the device id travel only in the URL that
        // URL.SAVE_TOKEN builds.
        HttpRequest.post(URL.SAVE_TOKEN(token, deviceId), null)
                .start(httpService, handler);
    }

    /**
     * The same endpoint is offered twice. This overload goes through start and reports to the
     * handler, while the overload below returns the JSONResponse from execute.
     */
    public void getPremiumBadges(OnFinish handler) {
        HttpRequest.get(URL.PREMIUM_BADGES())
                .start(httpService, handler);
    }

    public JSONResponse getPremiumBadges() {
        return HttpRequest.get(URL.PREMIUM_BADGES())
                .execute(httpService);
    }

    public void getAbuseTypes(OnFinish handler) {
        // Abuse types are cached for one day, which is 86,400,000 ms.
        HttpRequest.get(URL.ABUSE_TYPES())
                .useCache(TimeUnit.DAYS.toMillis(1L))
                .start(httpService, handler);
    }

    public void flagsNew(OnFinish handler) {
        HttpRequest.get(URL.FEATURE_FLAGS_V2())
                .start(httpService, handler);
    }

    public void requestHelp(JSONObject json, OnFinish finish) {
        // Uses postAsForm for the JSON, unlike the plain post used by most methods in this class.
        HttpRequest.postAsForm(URL.REQUEST_HELP(), json)
                .start(httpService, finish);
    }

    /**
     * This callback form and the execute form below build the same GET on URL.ADS, with the advert
     * id turned into a decimal string. Only the way the parsed result is delivered differs.
     */
    public <T> void getAdItem(
            long advertId,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> callback
    ) {
        HttpObjectRequest.withCustomParser(parser)
                .url(URL.ADS(String.valueOf(advertId)))
                .get()
                .start(httpService, callback);
    }

    public <T> NetworkResponse<T> getAdItem(
            long advertId,
            IObjectParser<T> parser
    ) {
        return HttpObjectRequest.withCustomParser(parser)
                .url(URL.ADS(String.valueOf(advertId)))
                .get()
                .execute(httpService);
    }

    /**
     * Runs a request that the data object describes. The "link" value is made absolute by the
     * service, and the "method" value picks the verb, defaulting to GET.
     */
    public JSONResponse getCustomAds(JSONObject data) {
        // A missing "link" yields null, which is passed unchanged to getAbsoluteApiUrl.
        String url = JSON.optString(data, "link", null);
        url = httpService.getAbsoluteApiUrl(url);
        String methodStr = JSON.optString(data, "method", HttpMethod.GET.method());

        HttpRequest request;
        // The comparison ignores case, so "get" and "GET" both take the GET branch. Any other
        // value, such as "PUT" or "DELETE", is sent as a POST whose body is the optional "data"
        // object, which is null when that key is absent.
        if (methodStr.equalsIgnoreCase(HttpMethod.GET.method())) {
            request = HttpRequest.get(url);
        } else {
            JSONObject body = data.optJSONObject("data");
            request = HttpRequest.post(url, body);
        }
        return request.execute(httpService);
    }

    public <T> void post(
            String url,
            JSONObject body,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> callback
    ) {
        HttpObjectRequest.withCustomParser(parser)
                .url(url)
                .post(body)
                .start(httpService, callback);
    }

    /**
     * The caller receives a new request already bound to the parser. The configuration function
     * sets the URL, verb, headers and so on, and must return the configured request, which is then
     * started. A null return makes the chained start call throw NullPointerException.
     */
    public <T> ICancellable startCustom(
            IObjectParser<T> parser,
            Function<HttpObjectRequest<T>, HttpObjectRequest<T>> configuration,
            INetworkRequestCallback<T> callback
    ) {
        HttpObjectRequest<T> request = HttpObjectRequest.withCustomParser(parser);
        return configuration.apply(request)
                .start(httpService, callback);
    }

    public <T> void get(
            String url,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> callback
    ) {
        HttpObjectRequest.withCustomParser(parser)
                .url(url)
                .get()
                .start(httpService, callback);
    }

    /**
     * The listing id goes into the X-Listing-ID header, the same header used by the advert, list,
     * chat and seller calls.
     */
    public <T> void recommendedAds(
            JSONObject body,
            String listingId,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> callback
    ) {
        HttpObjectRequest.withCustomParser(parser)
                .url(URL.RECOMMENDED())
                .post(body)
                .header("X-Listing-ID", listingId)
                .start(httpService, callback);
    }

    /**
     * Uses withResponseObject instead of a parser, so the NetworkResponse is typed to the caller's
     * IJSONLoadable. It runs through execute and returns the result directly.
     */
    public <T extends IJSONLoadable> NetworkResponse<T> toggleFavorite(JSONObject data, T obj) {
        return HttpObjectRequest
                .withResponseObject(obj)
                .url(URL.TOGGLE_FAVORITES())
                .post(data)
                .execute(httpService);
    }

    public <T> void getAdvertFavoriteUsers(
            long advertId,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> callback
    ) {
        HttpObjectRequest
                .withCustomParser(parser)
                .url(URL.ADVERT_FAVORITE_USERS(advertId))
                .get()
                .start(httpService, callback);
    }

    /**
     * Saved searches share one base URL: a POST adds one, a GET lists them, and a DELETE with an
     * id removes one.
     */
    public void addSearchRequestToFavorites(JSONObject body, OnFinish handler) {
        HttpRequest.post(URL.SEARCH_FAVORITES(), body)
                .start(httpService, handler);
    }

    public void favoriteSearches(OnFinish handler) {
        HttpRequest.get(URL.SEARCH_FAVORITES())
                .start(httpService, handler);
    }

    public void removeSearchFromFavorites(long id, OnFinish handler) {
        HttpRequest.delete(URL.SEARCH_FAVORITES(id), null)
                .start(httpService, handler);
    }

    /**
     * Builds the advert URL, then appends each UTM pair. This overload and the two below differ
     * only in how the advert is identified and how the response is delivered.
     */
    public void advert(
            long advertId,
            String listingId,
            String regionId,
            String listingType,
            Map<UTM, String> utms,
            int appSource,
            OnFinish handler
    ) {
        // appSource is passed to URL.AD as its decimal string, so 3 becomes "3".
        StringBuilder urlWithUtms = new StringBuilder(URL.AD(
                advertId,
                listingId,
                regionId,
                String.valueOf(appSource)
        ));
        // A null map skips the loop entirely, and an empty map appends nothing.
        if (utms != null) {
            try {
                // Each pair is appended as "&key=value" right after whatever URL.AD returned, with
                // no '?' added here. The key is the UTM's toString and only the value is encoded,
                // so an entry K→"v" adds "&" + K + "=" + encodeParam("v").
                for (Map.Entry<UTM, String> utmEntry : utms.entrySet()) {
                    urlWithUtms.append("&");
                    urlWithUtms.append(utmEntry.getKey().toString());
                    urlWithUtms.append("=");
                    urlWithUtms.append(TextUtils.encodeParam(utmEntry.getValue()));
                }
            } catch (Exception ex) {
                // Any exception stops the appending, but the request below is still sent with the
                // pairs already appended.
                ex.printStackTrace();
            }
        }

        // The header value comes from the listingType argument.
        HttpRequest.get(urlWithUtms.toString())
                .header("X-Listing-ID", listingType)
                .start(httpService, handler);
    }

    /**
     * Handles UTMs the same way as the id-based overload, but the advert is identified by the
     * linkFrom string passed to URL.AD.
     */
    public void advert(String linkFrom,
                       String listingId,
                       String regionId,
                       String listingType,
                       Map<UTM, String> utms,
                       int appSource,
                       OnFinish handler) {
        StringBuilder urlWithUtms = new StringBuilder(URL.AD(
                linkFrom,
                listingId,
                regionId,
                String.valueOf(appSource)
        ));
        if (utms != null) {
            try {
                for (Map.Entry<UTM, String> utmEntry : utms.entrySet()) {
                    urlWithUtms.append("&");
                    urlWithUtms.append(utmEntry.getKey().toString());
                    urlWithUtms.append("=");
                    urlWithUtms.append(TextUtils.encodeParam(utmEntry.getValue()));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        HttpRequest.get(urlWithUtms.toString())
                .header("X-Listing-ID", listingType)
                .start(httpService, handler);
    }

    /**
     * A parser-based form of the id overload: it builds the same URL with the same header, and the
     * parsed result goes to the callback.
     */
    public <T> void advert(
            long advertId,
            String listingId,
            String regionId,
            String listingType,
            Map<UTM, String> utms,
            int appSource,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> callback
    ) {
        StringBuilder customUrl = new StringBuilder(URL.AD(
                advertId,
                listingId,
                regionId,
                String.valueOf(appSource)
        ));
        if (utms != null) {
            try {
                for (Map.Entry<UTM, String> utmEntry : utms.entrySet()) {
                    customUrl.append("&");
                    customUrl.append(utmEntry.getKey().toString());
                    customUrl.append("=");
                    customUrl.append(TextUtils.encodeParam(utmEntry.getValue()));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        HttpObjectRequest.withCustomParser(parser)
                .url(customUrl.toString())
                .get()
                .header("X-Listing-ID", listingType)
                .start(httpService, callback);
    }

    /**
     * Uses CrmURL instead of URL. The push id travels in the Android-Push-ID header and the code
     * only in the URL.
     */
    public void autoLoginByCode(String code, String pushId, OnFinish handler) {
        HttpRequest.post(CrmURL.AUTOLOGIN_SMS(code), null)
                .header("Android-Push-ID", pushId)
                .start(httpService, handler);
    }

    /**
     * Only builds a string and sends nothing. Its result is the kind of ready URL that
     * getAdvertList and advertList take.
     */
    public String createAdvertListURL(
            String categoryId,
            String region,
            List<Pair<String, String>> params,
            int page
    ) {
        // page goes into URL.ADVERT_LIST. The extra pairs are added afterwards by
        // URL.appendQueryParams on the same builder.
        StringBuilder sb = new StringBuilder(URL.ADVERT_LIST(categoryId, region, page));
        URL.appendQueryParams(sb, params);
        return sb.toString();
    }

    public <T> ICancellable getFiltersData(
            int categoryId,
            List<Pair<String, String>> params,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> callback
    ) {
        // A categoryId of zero or below is passed as null, so 0 becomes null while 12 becomes
        // "12".
        StringBuilder sb = new StringBuilder(URL.FILTERS_DATA(
                categoryId <= 0 ? null : String.valueOf(categoryId)
        ));
        URL.appendQueryParams(sb, params);
        return HttpObjectRequest.withCustomParser(parser)
                .url(sb.toString())
                .get()
                .start(httpService, callback);
    }

    public JSONResponse getAdvertList(String url) {
        return HttpRequest.get(url)
                .execute(httpService);
    }

    /**
     * advertList comes in a callback form that returns ICancellable and an execute form. Both send
     * the listing id header, while getAdvertList above sends no header and returns raw JSON.
     */
    public <T> ICancellable advertList(
            String url,
            String listingId,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> callback
    ) {
        return HttpObjectRequest.withCustomParser(parser)
                .url(url)
                .get()
                .header("X-Listing-ID", listingId)
                .start(httpService, callback);
    }

    public <T> NetworkResponse<T> advertList(
            String url,
            String listingId,
            IObjectParser<T> parser
    ) {
        return HttpObjectRequest.withCustomParser(parser)
                .url(url)
                .get()
                .header("X-Listing-ID", listingId)
                .execute(httpService);
    }

    /**
     * Both the root list attribute name and the map of advert attributes go into
     * URL.FILTER_VALUES, so the filter values depend on all of them.
     */
    public <T> void getFilterValues(
            int categoryId,
            String rootListAttrName,
            Map<String, String> advertAttrs,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> callback
    ) {
        HttpObjectRequest.withCustomParser(parser)
                .url(URL.FILTER_VALUES(categoryId, rootListAttrName, advertAttrs))
                .get()
                .start(httpService, callback);
    }

    public <T> void attributeValues(
            int categoryId,
            int attributeId,
            boolean localized,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> callback
    ) {
        // The localized flag picks the overload. True passes both ids; false passes only
        // categoryId, and attributeId is then not used.
        HttpObjectRequest.withCustomParser(parser)
                .url(localized
                        ? URL.AD_ATTRIBUTE_VALUES(categoryId, attributeId)
                        : URL.AD_ATTRIBUTE_VALUES(categoryId)
                )
                .get()
                .start(httpService, callback);
    }

    /**
     * Both abuse reports post the caller's JSON unchanged. Only the URL differs: one is keyed by a
     * user id, the other by an advert id.
     */
    public void userReportAbuse(int id, JSONObject data, OnFinish handler) {
        HttpRequest.post(URL.USER_REPORT_ABUSE(id), data)
                .start(httpService, handler);
    }

    public void advertReportAbuse(int id, JSONObject data, OnFinish handler) {
        HttpRequest.post(URL.AD_REPORT_ABUSE(id), data)
                .start(httpService, handler);
    }

    /**
     * Company settings share one URL: a GET reads them and the POST in userSaveCompanySettings
     * saves them.
     */
    public void userCompanySettings(OnFinish handler) {
        HttpRequest.get(URL.SETTINGS_COMPANY())
                .start(httpService, handler);
    }

    public void userSaveCompanySettings(JSONObject data, OnFinish handler) {
        HttpRequest.post(URL.SETTINGS_COMPANY(), data)
                .start(httpService, handler);
    }

    /** sending message to chat */
    public void chatSend(int chatId, JSONObject data, String listingId, OnFinish handler) {
        // Starts at once with an OnFinish. createSendChatMessageTask below builds the same POST
        // with the same header as a task instead.
        HttpRequest.post(URL.CHAT_SEND(chatId), data)
                .header("X-Listing-ID", listingId)
                .start(httpService, handler);
    }

    /** sending message to chat */
    public <T extends IJSONLoadable> BaseNetworkRequestTask<T> createSendChatMessageTask(
            int chatRoomId,
            JSONObject message,
            String listingId,
            T responseObject,
            INetworkRequestCallback<T> handler
    ) {
        // Calls createTask rather than start, so the task is handed back to the caller. The
        // response is bound to responseObject through withResponseObject.
        return HttpObjectRequest.withResponseObject(responseObject)
                .url(URL.CHAT_SEND(chatRoomId))
                .post(message)
                .header("X-Listing-ID", listingId)
                .createTask(httpService, handler);
    }

    public <T> void getMyCVs(
            int userId,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> callback
    ) {
        HttpObjectRequest.withCustomParser(parser)
                .url(URL.USER_CVS(userId))
                .get()
                .start(httpService, callback);
    }

    public <T> void checkAvailableTops(
            long advertId,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> callback
    ) {
        HttpObjectRequest.withCustomParser(parser)
                .url(URL.CHECK_AVAILABLE_TOP(advertId))
                .get()
                .start(httpService, callback);
    }

    /**
     * The advert lifecycle actions post to per-advert URLs. Top, renew and reactivate send a null
     * body, and close sends the caller's data.
     */
    public void userAdvertTopAd(long id, OnFinish handler) {
        HttpRequest.post(URL.USER_TOP_AD(id), null)
                .start(httpService, handler);
    }

    public void userAdvertDelete(long id, OnFinish handler) {
        // The edit URL also serves as the delete target. userAdvertEdit posts to it, and
        // userAdvertEditGet and getUserAdvertForEdit read from it.
        HttpRequest.delete(URL.EDIT_AD(id), null)
                .start(httpService, handler);
    }

    public void userAdvertClose(long id, JSONObject data, OnFinish handler) {
        HttpRequest.post(URL.USER_CLOSE_AD(id), data)
                .start(httpService, handler);
    }

    public void userAdvertRenew(long id, OnFinish handler) {
        HttpRequest.post(URL.USER_RENEW_AD(id), null)
                .start(httpService, handler);
    }

    public void userAdvertReactivate(long id, OnFinish handler) {
        HttpRequest.post(URL.USER_REACTIVATE_AD(id), null)
                .start(httpService, handler);
    }

    public <T> void userAdvertEdit(
            int id,
            JSONObject ad,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> handler
    ) {
        HttpObjectRequest.withCustomParser(parser)
                .url(URL.EDIT_AD(id))
                .post(ad)
                .start(httpService, handler);
    }

    public void userAdvertEditGet(int id, OnFinish handler) {
        HttpRequest.get(URL.EDIT_AD(id))
                .start(httpService, handler);
    }

    /**
     * A synchronous fetch: the parsed stickers come back as the NetworkResponse from execute.
     */
    public <T> NetworkResponse<T> getAllStickers(IObjectParser<T> parser) {
        return HttpObjectRequest.withCustomParser(parser)
                .url(URL.STICKERS())
                .get()
                .execute(httpService);
    }

    public void advertRequestCall(long advertId, JSONObject body, OnFinish finish) {
        HttpRequest.post(URL.ADVERT_REQUEST_CALL(advertId), body)
                .start(httpService, finish);
    }

    public <T> void userAdvertPost(
            JSONObject jsonToPost,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> handler
    ) {
        HttpObjectRequest.withCustomParser(parser)
                .url(URL.POST_AD())
                .post(jsonToPost)
                .start(httpService, handler);
    }

    public void premiumPackageInvoicePDF(
            String premiumPackageId,
            String orderId,
            IFileDestination destination,
            OnFinish handler
    ) {
        // The PDF is written to the destination through HttpRequest.getFile. Both the package id
        // and the order id are placed in the URL.
        HttpRequest.getFile(
                URL.PACKAGE_INVOICE_PDF(premiumPackageId, orderId),
                destination
        ).start(httpService, handler);
    }

    public <T> void loadChangePasswordSettings(
            IObjectParser<T> parser,
            INetworkRequestCallback<T> handler
    ) {
        HttpObjectRequest.withCustomParser(parser)
                .url(URL.CHANGE_PASSWORD_SETTINGS())
                .get()
                .start(httpService, handler);
    }

    public void downloadCV(long userId, IFileDestination destination, OnFinish handler) {
        // Like the invoice download, the CV goes to the caller's destination, selected by the user
        // id in the URL.
        HttpRequest.getFile(URL.AD_DOWNLOAD_CV(userId), destination)
                .start(httpService, handler);
    }

    public <T> void advertFormFields(
            int categoryId,
            int regionId,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> handler
    ) {
        // The form fields depend on both the category and the region, and both ids are placed in
        // the URL.
        HttpObjectRequest.withCustomParser(parser)
                .url(URL.AD_FORM_FIELDS(categoryId, regionId))
                .get()
                .start(httpService, handler);
    }

    public void userAdvertPostGet(OnFinish handler) {
        HttpRequest.get(URL.GET_BEGUN_AD())
                .start(httpService, handler);
    }

    public void userQuickCVGet(int userId, OnFinish handler) {
        HttpRequest.get(URL.GET_QUICK_CV(userId))
                .start(httpService, handler);
    }

    public <T> void userAdvertChangeImagesOrder(
            long advertId,
            JSONObject body,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> handler
    ) {
        // The new order is carried entirely in the caller's body, posted to the advert's
        // image-order URL.
        HttpObjectRequest.withCustomParser(parser)
                .url(URL.AD_IMAGES_ORDER(advertId))
                .post(body)
                .start(httpService, handler);
    }

    public void userAdvertImageRotate(long imageId, int angle, OnFinish handler) {
        // The angle is put into a new JSONObject. put declares JSONException, which is ignored
        // here, so the request is still sent even if the body stays empty.
        JSONObject body = new JSONObject();
        try {
            body.put("angle", angle);
        } catch (Exception ignore) {}
        HttpRequest.post(URL.AD_IMAGE_ROTATE(imageId), body)
                .start(httpService, handler);
    }

    public void userAdvertImageDelete(long imageId, OnFinish handler) {
        HttpRequest.delete(URL.AD_DELETE_IMAGE(imageId), null)
                .start(httpService, handler);
    }

    public void userApplyForJob(long advertId, long cvId, String listingId, OnFinish handler) {
        JSONObject body = new JSONObject();
        try {
            // cv_id carries the chosen CV. If put throws, the stack trace is printed and the
            // request still goes out, possibly with an empty body.
            body.put("cv_id", cvId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        HttpRequest.post(URL.USER_APPLY_CV(advertId), body)
                .header("X-Listing-ID", listingId)
                .start(httpService, handler);
    }

    /**
     * Paged lookups return ICancellable, so a caller can cancel a request for an earlier page. The
     * page number is placed in the URL.
     */
    public ICancellable userFollowers(int userId, int page, OnFinish handler) {
        return HttpRequest.get(URL.FOLLOWERS(userId, page))
                .start(httpService, handler);
    }

    public ICancellable findUsers(String query, int page, OnFinish handler) {
        return HttpRequest.get(URL.USER_SEARCH(query, page))
                .start(httpService, handler);
    }

    public void findUserDomain(String domain, OnFinish handler) {
        HttpRequest.get(URL.USER_SEARCH_DOMAIN(domain))
                .start(httpService, handler);
    }

    public ICancellable userFollowing(int userId, int page, OnFinish handler) {
        return HttpRequest.get(URL.FOLLOWING(userId, page))
                .start(httpService, handler);
    }

    /**
     * Follow and unfollow are both body-less POSTs and differ only in their URL.
     */
    public void followUser(int userId, OnFinish handler) {
        HttpRequest.post(URL.FOLLOW(userId), null)
                .start(httpService, handler);
    }

    public void unfollowUser(int userId, OnFinish handler) {
        HttpRequest.post(URL.UNFOLLOW(userId), null)
                .start(httpService, handler);
    }

    public void profileAttachFacebook(
            JSONObject body,
            String deviceId,
            OnFinish handler
    ) {
        // Linking a social account posts the caller's body with the device id in the
        // Android-Push-ID header, the same header that autoLoginByCode uses.
        HttpRequest.post(URL.FACEBOOK_ATTACH(), body)
                .header("Android-Push-ID", deviceId)
                .start(httpService, handler);
    }

    public void profileDetachFacebook(OnFinish handler) {
        // Sends an empty JSONObject rather than null, unlike the body-less POSTs elsewhere in this
        // class.
        HttpRequest.post(URL.FACEBOOK_DETACH(), new JSONObject())
                .start(httpService, handler);
    }

    public void profileAttachGPlus(JSONObject body, String deviceId, OnFinish handler) {
        HttpRequest.post(URL.GPLUS_ATTACH(), body)
                .header("Android-Push-ID", deviceId)
                .start(httpService, handler);
    }

    public void profileDetachGPlus(OnFinish handler) {
        HttpRequest.post(URL.GPLUS_DETACH(), new JSONObject())
                .start(httpService, handler);
    }

    /**
     * Returns the parsed config synchronously through execute.
     */
    public <T> NetworkResponse<T> getConfig(IObjectParser<T> parser) {
        return HttpObjectRequest.withCustomParser(parser)
                .url(URL.CONFIG())
                .get()
                .execute(httpService);
    }

    public void profileGet(OnFinish handler) {
        HttpRequest.get(URL.SETTINGS())
                .start(httpService, handler);
    }

    /**
     * The restore flow uses two endpoints: one requests the SMS and the other verifies the code.
     * Nothing here enforces that the SMS is requested before the code is checked, so the caller
     * keeps that order.
     */
    public void restorePasswordVerifySMSCode(JSONObject body, OnFinish handler) {
        HttpRequest.post(URL.RESTORE_PW_VERIFY_SMS_CODE(), body)
                .start(httpService, handler);
    }

    public void restorePasswordRequestSMS(JSONObject body, OnFinish handler) {
        HttpRequest.post(URL.RESTORE_PW_REQUEST_SMS(), body)
                .start(httpService, handler);
    }

    public void profileChangePasswordBySMSCode(JSONObject body, OnFinish finish) {
        HttpRequest.post(URL.CHANGE_PW_BY_SMS_CODE(), body)
                .start(httpService, finish);
    }

    public void profileForgotPassword(OnFinish finish) {
        // Posts with a null body. profileForgotPasswordUnauth below posts a caller-supplied body
        // to a different URL instead.
        HttpRequest.post(URL.FORGOT_PASSWORD(), null)
                .start(httpService, finish);
    }

    public void profileForgotPasswordUnauth(JSONObject body, OnFinish handler) {
        HttpRequest.post(URL.FORGOT_PASSWORD_UNAUTH(), body)
                .start(httpService, handler);
    }

    public void profileChangeCurrentPassword(JSONObject body, OnFinish finish) {
        HttpRequest.post(URL.CHANGE_CURRENT_PW(), body)
                .start(httpService, finish);
    }

    public void profileEdit(JSONObject body, OnFinish finish) {
        HttpRequest.post(URL.EDIT_SETTINGS(), body)
                .start(httpService, finish);
    }

    public void userSettings(OnFinish finish) {
        HttpRequest.get(URL.USER_SETTINGS())
                .start(httpService, finish);
    }

    public <T> void profileViewsStats(
            long advertId,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> handler
    ) {
        // An advertId of zero or below asks for the stats of all the user's ads. For example, 0
        // maps to USER_ALL_ADS_STATS() and 42 maps to USER_AD_STATS(42).
        HttpObjectRequest.withCustomParser(parser)
                .url(advertId <= 0 ?
                        URL.USER_ALL_ADS_STATS() :
                        URL.USER_AD_STATS(advertId)
                )
                .get()
                .start(httpService, handler);
    }

    public JSONResponse userRecentContactView() {
        return HttpRequest.get(URL.GET_RECENT_CONTACT_VIEW())
                .execute(httpService);
    }

    /**
     * Notifications are paged by the page argument in the URL. groupNotificationsDetail below
     * addresses one group by id and position.
     */
    public void sellerNotifications(int page, OnFinish finish) {
        HttpRequest.get(URL.GET_SELLER_NOTIFICATIONS(page))
                .start(httpService, finish);
    }

    public void groupNotificationsDetail(int id, int pos, OnFinish callback) {
        HttpRequest.get(URL.GET_GROUP_NOTIFICATIONS_DETAILS(id, pos))
                .start(httpService, callback);
    }

    public void userTrackNotifications(JSONObject body, OnFinish finish) {
        HttpRequest.post(URL.TRACK_NOTIFICATIONS(), body)
                .start(httpService, finish);
    }

    public void requestPhoneChangeBySupport(JSONObject body, OnFinish handler) {
        HttpRequest.post(URL.REQUEST_PHONE_CHANGE_BY_SUPPORT(), body)
                .start(httpService, handler);
    }

    public void publishDraftAd(long advertId, OnFinish handler) {
        HttpRequest.post(URL.PUBLISH_DRAFT_AD(advertId), null)
                .start(httpService, handler);
    }

    public void userBlockedContentV2(String formId, OnFinish handler) {
        HttpRequest.get(URL.USER_BLOCKED_V2(formId))
                .start(httpService, handler);
    }

    public void userBlockedContent(OnFinish handler) {
        HttpRequest.get(URL.USER_BLOCKED())
                .start(httpService, handler);
    }

    public <T> void getUserBlockedForm(
            String formId,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> handler
    ) {
        // GET and POST share URL.USER_BLOCKED_FORM(formId): the GET loads the form and
        // postUserBlockedForm submits it.
        HttpObjectRequest.withCustomParser(parser)
                .url(URL.USER_BLOCKED_FORM(formId))
                .get()
                .start(httpService, handler);
    }

    public <T> void postUserBlockedForm(
            String formId,
            JSONObject body,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> handler
    ) {
        HttpObjectRequest.withCustomParser(parser)
                .url(URL.USER_BLOCKED_FORM(formId))
                .post(body)
                .start(httpService, handler);
    }

    public <T> void uploadUserBlockedDoc(
            IFileSource fileSource,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> handler
    ) {
        // postForm with an empty JSONObject carries no fields of its own. The document rides along
        // as a file part under the key "image".
        HttpObjectRequest.withCustomParser(parser)
                .url(URL.USER_BLOCKED_DOC())
                .postForm(new JSONObject())
                .file("image", fileSource)
                .start(httpService, handler);
    }

    public <T> void uploadCompanyDocument(
            String companyNum,
            IFileSource fileSource,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> handler
    ) {
        // Has the same form-post shape as uploadUserBlockedDoc, but the file key is "file" and the
        // company number is in the URL.
        HttpObjectRequest.withCustomParser(parser)
                .url(URL.UPLOAD_COMPANY_DOCUMENT(companyNum))
                .postForm(new JSONObject())
                .file("file", fileSource)
                .start(httpService, handler);
    }

    public void requestPremiumServicesVipPlus(JSONObject pairs, OnFinish handler) {
        HttpRequest.post(URL.REQUEST_MANAGER_VIP_PLUS(), pairs)
                .start(httpService, handler);
    }

    public void clearPremiumServicesCache() {
        // Passes the same URL that catPremiumServices below requests with a one-hour cache
        // (3,600,000 ms), so calling this before a load targets that cached response.
        httpService.clearCache(URL.PREMIUM_SERVICES_CAT());
    }

    public void catPremiumServices(OnFinish handler) {
        HttpRequest.get(URL.PREMIUM_SERVICES_CAT())
                .useCache(TimeUnit.HOURS.toMillis(1L))
                .start(httpService, handler);
    }

    public void catPremiumSubscriptions(OnFinish handler) {
        HttpRequest.get(URL.CAT_PREMIUM_SUBSCRIPTION())
                .start(httpService, handler);
    }

    public void toggleCatSubscriptionAutoRenewable(String hashId, OnFinish handler) {
        HttpRequest.post(URL.TOGGLE_CAT_SUBSCRIPTION_AUTORENEWABLE(hashId), null)
                .start(httpService, handler);
    }

    public <T> ICancellable sellerAds(
            int sellerId,
            int categoryId,
            int page,
            String categoryName,
            String region,
            String listingId,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> callback
    ) {
        // All five listing arguments go into URL.SELLER_ADS, and the listing id goes into the
        // header.
        return HttpObjectRequest.withCustomParser(parser)
                .url(URL.SELLER_ADS(sellerId, categoryId, page, categoryName, region))
                .header("X-Listing-ID", listingId)
                .get()
                .start(httpService, callback);
    }

    /**
     * Returns the shared no-op OnFinish for fire-and-forget calls such as
     * markSubscriptionAsVisited. No result or error reaches any caller through it.
     */
    public OnFinish dontHandleResult() {
        return DontHandleOnFinish.INSTANCE;
    }

    public <T> void categoryFilters(
            int categoryId,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> callback
    ) {
        HttpObjectRequest.withCustomParser(parser)
                .url(URL.FILTERS_FOR_CATEGORY(categoryId))
                .get()
                .start(httpService, callback);
    }

    public void createOpinion(int userId, long advId, JSONObject opinion, OnFinish handler) {
        // Both the user id and the advert id go into the URL, and the opinion JSON is posted as
        // given.
        HttpRequest.post(URL.CREATE_USER_OPINION(userId, advId), opinion)
                .start(httpService, handler);
    }

    public <T> void getOpinionFormFields(
            IObjectParser<T> parser,
            INetworkRequestCallback<T> callback
    ) {
        HttpObjectRequest.withCustomParser(parser)
                .url(URL.GET_CREATE_OPINION_PARAMS())
                .get()
                .start(httpService, callback);
    }

    public <T> void getOpinionsAdvertsCV(
            IObjectParser<T> parser,
            INetworkRequestCallback<T> callback
    ) {
        HttpObjectRequest.withCustomParser(parser)
                .url(URL.OPINIONS_ADVERTS_CV())
                .get()
                .start(httpService, callback);
    }

    public <T> void editReplyOpinion(
            long opinionId,
            JSONObject reply,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> callback
    ) {
        HttpObjectRequest.withCustomParser(parser)
                .url(URL.EDIT_REPLY_OPINION(opinionId))
                .post(reply)
                .start(httpService, callback);
    }

    public void getEditOpinion(long opinionId, OnFinish handler) {
        HttpRequest.get(URL.GET_EDIT_OPINION(opinionId))
                .start(httpService, handler);
    }

    public void editOpinion(long opinionId, long replyId, JSONObject body, OnFinish handler) {
        // Editing needs both the opinion id and the reply id in the URL, and the caller's body is
        // posted there.
        HttpRequest.post(URL.POST_EDIT_OPINION(opinionId, replyId), body)
                .start(httpService, handler);
    }

    public void profilePaymentsHistory(OnFinish handler) {
        HttpRequest.get(URL.PAYMENTS_HISTORY())
                .start(httpService, handler);
    }

    public void resendEmail(OnFinish handler) {
        HttpRequest.post(URL.RESEND_EMAIL(), null)
                .start(httpService, handler);
    }

    public void markSubscriptionAsVisited(int subscriptionId) {
        // Fire-and-forget: the outcome is dropped by the no-op handler from dontHandleResult.
        HttpRequest.post(URL.UPDATE_SEARCH_REQUEST(subscriptionId), null)
                .start(httpService, dontHandleResult());
    }

    public void requestPhoneChange(JSONObject json, OnFinish handler) {
        HttpRequest.post(URL.REQUEST_PHONE_CHANGE(), json)
                .start(httpService, handler);
    }

    public void getPhoneChangeStatus(OnFinish handler) {
        HttpRequest.get(URL.GET_PHONE_CHANGE_STATUS())
                .start(httpService, handler);
    }

    public <T> void advertChat(
            int id,
            int userId,
            int firstChatId,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> callback
    ) {
        HttpObjectRequest.withCustomParser(parser)
                .url(URL.ADVERT_CHAT(id, userId, firstChatId))
                .get()
                .start(httpService, callback);
    }

    public void deleteChatMessage(long messageId, OnFinish handler) {
        HttpRequest.delete(URL.DELETE_CHAT_MESSAGE(messageId), null)
                .start(httpService, handler);
    }

    public void sendAppFeedback(String feedback, OnFinish handler) {
        // put declares JSONException, so the whole send sits inside the try. If it throws, nothing
        // is sent and the handler is never called.
        try {
            HttpRequest.post(URL.FEEDBACK(), new JSONObject().put("text", feedback))
                    .start(httpService, handler);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void advertChatArchive(int id, int companionId, OnFinish handler) {
        HttpRequest.post(URL.ARCHIVE_CONVERSATION(id, companionId), null)
                .start(httpService, handler);
    }

    public void advertChatSpamUser(int userId, OnFinish handler) {
        HttpRequest.post(URL.SPAM_USER(userId), null)
                .start(httpService, handler);
    }

    public void advertChatNotSpamUser(int userId, OnFinish handler) {
        HttpRequest.post(URL.NOT_SPAM_USER(userId), null)
                .start(httpService, handler);
    }

    public void recommendedPaidServices(int categoryId, String regionId, OnFinish handler) {
        HttpRequest.get(URL.RECOMMENDED_PAID_SERVICES(categoryId, regionId))
                .start(httpService, handler);
    }

    /**
     * The three account-deletion calls share URL.DELETE_ACCOUNT. This one is a POST with an
     * optional body, deleteAccountResendEmail is a POST with no body, and getDeleteAccountReasons
     * is a GET.
     */
    public <T> void deleteAccount(
            JSONObject optionalParams,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> handler
    ) {
        HttpObjectRequest.withCustomParser(parser)
                .url(URL.DELETE_ACCOUNT())
                .post(optionalParams)
                .start(httpService, handler);
    }

    public <T> void deleteAccountResendEmail(
            IObjectParser<T> parser,
            INetworkRequestCallback<T> handler
    ) {
        HttpObjectRequest.withCustomParser(parser)
                .url(URL.DELETE_ACCOUNT())
                .post()
                .start(httpService, handler);
    }

    public <T> void getDeleteAccountReasons(
            IObjectParser<T> parser,
            INetworkRequestCallback<T> handler
    ) {
        HttpObjectRequest.withCustomParser(parser)
                .url(URL.DELETE_ACCOUNT())
                .get()
                .start(httpService, handler);
    }

    /**
     * Categories and regions below are fetched synchronously through execute, each with the
     * caller's parser.
     */
    public <T> NetworkResponse<T> getCategories(IObjectParser<T> parser) {
        return HttpObjectRequest.withCustomParser(parser)
                .url(URL.CATEGORIES())
                .get()
                .execute(httpService);
    }

    public <T> NetworkResponse<T> getRegions(IObjectParser<T> parser) {
        return HttpObjectRequest.withCustomParser(parser)
                .url(URL.REGIONS())
                .get()
                .execute(httpService);
    }

    /**
     * Notification settings share one URL: a GET reads them and the POST below writes the caller's
     * body.
     */
    public <T> void getRemoteNotificationsSettings(
            IObjectParser<T> parser,
            INetworkRequestCallback<T> callback
    ) {
        HttpObjectRequest.withCustomParser(parser)
                .url(URL.NOTIFICATION_SETTINGS())
                .get()
                .start(httpService, callback);
    }

    public <T> void postRemoteNotificationsSettings(
            JSONObject body,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> callback
    ) {
        HttpObjectRequest.withCustomParser(parser)
                .url(URL.NOTIFICATION_SETTINGS())
                .post(body)
                .start(httpService, callback);
    }

    /**
     * The six IAnalyticsApi uploads each post the batch body to their own log URL and return
     * execute's JSONResponse to the caller.
     */
    @Override
    public JSONResponse sendFlagInteractionsBatch(JSONObject body) {
        return HttpRequest.post(URL.LOG_FLAG_INTERACTIONS(), body)
                .execute(httpService);
    }

    @Override
    public JSONResponse sendUserEventsBatch(JSONObject body) {
        return HttpRequest.post(URL.LOG_USER_EVENTS(), body)
                .execute(httpService);
    }

    @Override
    public JSONResponse sendViewEventsBatch(JSONObject body) {
        return HttpRequest.post(URL.LOG_VIEW_EVENTS(), body)
                .execute(httpService);
    }

    @Override
    public JSONResponse sendTagEventsBatch(JSONObject body) {
        return HttpRequest.post(URL.LOG_TAG_EVENTS(), body)
                .execute(httpService);
    }

    @Override
    public JSONResponse sendDeviceData(JSONObject body) {
        return HttpRequest.post(URL.LOG_DEVICE_DATA(), body)
                .execute(httpService);
    }

    @Override
    public JSONResponse sendImpressions(JSONObject body) {
        return HttpRequest.post(URL.LOG_IMPRESSIONS(), body)
                .execute(httpService);
    }

    public <T> ICancellable provideListingId(
            JSONObject body,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> callback
    ) {
        // Posts the body to URL.LOG_LISTINGS and returns ICancellable. What the result holds is
        // decided by the caller's parser.
        return HttpObjectRequest.withCustomParser(parser)
                .post(body)
                .url(URL.LOG_LISTINGS())
                .start(httpService, callback);
    }

    public JSONResponse getPushSchedule(String query) {
        // query is concatenated exactly as given, so it must carry its own separator and encoding,
        // for example "?a=1".
        return HttpRequest.get(URL.PUSH_SCHEDULE() + query)
                .execute(httpService);
    }

    public JSONResponse getRecommendedAds(JSONObject body) {
        // Appends "?gallery=1" to the same URL that recommendedAds posts to without it.
        return HttpRequest.post(URL.RECOMMENDED() + "?gallery=1", body)
                .execute(httpService);
    }

    public JSONResponse getSubscriptionNewAds() {
        return HttpRequest.get(URL.SUBSCRIPTION_NEW_ADS())
                .execute(httpService);
    }

    public JSONResponse getPromoCtrAds() {
        return HttpRequest.get(URL.PROMO_CTR_ADS())
                .execute(httpService);
    }

    public JSONResponse getRecentlyClosedAds() {
        return HttpRequest.get(URL.GET_RECENTLY_CLOSED_AD())
                .execute(httpService);
    }

    public <T> NetworkResponse<T> chatRooms(
            String url,
            IObjectParser<T> parser
    ) {
        // chatRooms and getChatRooms fetch the same caller-given URL; the first returns the result
        // through execute and the second delivers it to a callback.
        return HttpObjectRequest.withCustomParser(parser)
                .url(url)
                .get()
                .execute(httpService);
    }

    public <T> ICancellable getChatRooms(
            String url,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> callback
    ) {
        return HttpObjectRequest.withCustomParser(parser)
                .url(url)
                .get()
                .start(httpService, callback);
    }

    public JSONResponse getBestFollowedUserAds(long followedUserId) {
        return HttpRequest.get(URL.BEST_FOLLOWED_USER_ADS(followedUserId))
                .execute(httpService);
    }

    public JSONResponse getNewFollowers(long lastOpenTime) {
        return HttpRequest.get(URL.NEW_FOLLOWERS_SINCE(lastOpenTime))
                .execute(httpService);
    }

    /**
     * Both the query text and the attribute map go into URL.SEARCH_SUGGEST, and the result comes
     * back synchronously.
     */
    public JSONResponse getSearchSuggestions(String query, Map<String, String> attributeValues) {
        return HttpRequest.get(URL.SEARCH_SUGGEST(query, attributeValues))
                .execute(httpService);
    }

    public <T> void getTopSearches(
            IObjectParser<T> parser,
            INetworkRequestCallback<T> callback
    ) {
        HttpObjectRequest
                .withCustomParser(parser)
                .url(URL.TOP_SEARCHES())
                .get()
                .start(httpService, callback);
    }

    public void getLandingPage(
            String url,
            int categoryId,
            OnFinish handler
    ) {
        // url is first rebuilt by URL.LANDING_PAGE. The text gallery=1 is then searched anywhere
        // in it, and if absent "?gallery=1" is appended. So "/cars" becomes "/cars?gallery=1",
        // while a URL already containing gallery=1 is left as is.
        url = URL.LANDING_PAGE(url, categoryId);
        if (!url.contains("gallery=1"))
            url += "?gallery=1";

        HttpRequest.get(url).start(httpService, handler);
    }

    public <T> ICancellable similarAds(
            int advertId,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> callback
    ) {
        return HttpObjectRequest.withCustomParser(parser)
                .url(URL.SIMILAR_ADS(advertId))
                .get()
                .start(httpService, callback);
    }

    public void getUserJobAppliedCVs(int advertId, int page, OnFinish handler) {
        HttpRequest.get(URL.USER_JOB_CV_ADS(advertId, page))
                .start(httpService, handler);
    }

    /**
     * The parser-based overload uses the same URL as the OnFinish version above and returns
     * ICancellable for paging.
     */
    public <T> ICancellable getUserJobAppliedCVs(
            int advertId,
            int page,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> callback
    ) {
        return HttpObjectRequest.withCustomParser(parser)
                .url(URL.USER_JOB_CV_ADS(advertId, page))
                .get()
                .start(httpService, callback);
    }

    public <T> void loadValuationFields(
            int categoryId,
            Map<String, String> fieldValues,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> callback
    ) {
        // Both valuation calls use the same URL with fieldValues built into it by
        // URL.VALUATION_FIELDS.
        HttpObjectRequest.withCustomParser(parser)
                .url(URL.VALUATION_FIELDS(categoryId, fieldValues))
                .get()
                .start(httpService, callback);
    }

    public <T> void postValuationFields(
            int categoryId,
            Map<String, String> fieldValues,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> callback
    ) {
        // The POST sends an empty form body, so the field values travel only in the URL.
        HttpObjectRequest.withCustomParser(parser)
                .url(URL.VALUATION_FIELDS(categoryId, fieldValues))
                .postForm(new JSONObject())
                .start(httpService, callback);
    }

    public <T> ICancellable profileAdverts(
            String url,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> callback
    ) {
        return HttpObjectRequest.withCustomParser(parser)
                .url(url)
                .get()
                .start(httpService, callback);
    }

    public <T> NetworkResponse<T> profileAdverts(
            String url,
            IObjectParser<T> parser
    ) {
        return HttpObjectRequest.withCustomParser(parser)
                .url(url)
                .get()
                .execute(httpService);
    }

    public <T> void profileScopes(
            Collection<String> filters,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> callback
    ) {
        // The filter names go into URL.PROFILE, so one call can ask for several profile sections.
        HttpObjectRequest.withCustomParser(parser)
                .url(URL.PROFILE(filters))
                .get()
                .start(httpService, callback);
    }

    public <T> void profileAlerts(
            IObjectParser<T> parser,
            INetworkRequestCallback<T> callback
    ) {
        HttpObjectRequest.withCustomParser(parser)
                .url(URL.PROFILE_ALERTS())
                .get()
                .start(httpService, callback);
    }

    public JSONResponse getNewFollowedAds(long followedUserId, int lastOpenTime) {
        // lastOpenTime is passed first to URL.NEW_FOLLOWED_ADS_SINCE and the user id second. Here
        // lastOpenTime is an int, while getNewFollowers takes a long.
        return HttpRequest.get(URL.NEW_FOLLOWED_ADS_SINCE(lastOpenTime, followedUserId))
                .execute(httpService);
    }

    public JSONResponse getUserAdvertForEdit(long advertId) {
        return HttpRequest.get(URL.EDIT_AD(advertId))
                .execute(httpService);
    }

    public JSONResponse userAdvertClose(long advertId) {
        // The synchronous close posts a null body, while the callback overload userAdvertClose
        // above posts caller data.
        return HttpRequest.post(URL.USER_CLOSE_AD(advertId), null)
                .execute(httpService);
    }

    public JSONResponse userAdvertRenew(long advertId) {
        return HttpRequest.post(URL.USER_RENEW_AD(advertId), null)
                .execute(httpService);
    }

    public JSONResponse getSimilarRecommendedAds(JSONObject json) {
        return HttpRequest.post(URL.SIMILAR_RECOMMENDED_ADS(), json)
                .execute(httpService);
    }

    public String createAdSearchDeepLink(
            String uriHost,
            String categorySlug,
            String regionSlug,
            List<Pair<String, String>> attributeSlugValues
    ) {
        // The link is built from uriHost, then "/category/region?", "/category?" or "/search?",
        // then the attribute pairs.
        StringBuilder deepLink = new StringBuilder(uriHost);
        // regionSlug is used only when categorySlug is present. With no category the path is
        // "/search" even if a region was given.
        if (categorySlug != null) {
            if (regionSlug != null) {
                deepLink.append("/").append(categorySlug).append("/").append(regionSlug).append("?");
            }
            else {
                deepLink.append("/").append(categorySlug).append("?");
            }
        }
        else {
            deepLink.append("/").append("search").append("?");
        }

        // A null or empty list leaves the link ending in a bare '?'.
        if (attributeSlugValues != null && !attributeSlugValues.isEmpty()) {
            // The flag puts '&' between pairs but not before the first. For example,
            // [(a,"1"),(b,"2")] gives "?a=" + encodeParam("1") + "&b=" + encodeParam("2").
            boolean isFirstAttribute = true;
            for (Pair<String, String> attributeEntry: attributeSlugValues) {
                if (isFirstAttribute) {
                    isFirstAttribute = false;
                }
                else {
                    deepLink.append("&");
                }
                // Only the value is encoded; the attribute slug is appended as given.
                deepLink.append(attributeEntry.first).append("=")
                        .append(TextUtils.encodeParam(attributeEntry.second));
            }
        }

        return deepLink.toString();
    }

    public void advertOrderDeliveryInfo(int advertId, OnFinish handler) {
        // Delivery info uses one URL: this GET reads it and orderAdvertDelivery posts an order to
        // it.
        HttpRequest.get(URL.ADVERT_ORDER_DELIVERY_INFO(advertId))
                .start(httpService, handler);
    }

    /**
     * Seller orders and buyer purchases are both plain GETs keyed by a user id and return
     * ICancellable.
     */
    public ICancellable sellerOrders(int sellerId, OnFinish handler) {
        return HttpRequest.get(URL.SELLER_ORDERS(sellerId))
                .start(httpService, handler);
    }

    public ICancellable buyerPurchases(int buyerId, OnFinish handler) {
        return HttpRequest.get(URL.BUYER_PURCHASES(buyerId))
                .start(httpService, handler);
    }

    public void orderAdvertDelivery(long advertId, JSONObject data, OnFinish handler) {
        HttpRequest.post(URL.ADVERT_ORDER_DELIVERY_INFO(advertId), data)
                .start(httpService, handler);
    }

    /** Закрыть уведомление */
    public void profileCloseAlert(long alertId, INetworkRequestCallback<BaseApiResponse> handler) {
        // The result is parsed by a new BaseApiResponseParser, so the callback's type is fixed to
        // BaseApiResponse.
        HttpObjectRequest.withCustomParser(new BaseApiResponseParser())
                .url(URL.PROFILE_CLOSE_ALERT(alertId))
                .post()
                .start(httpService, handler);
    }

    /** Отмена заказа */
    public void cancelDeliveryOrder(int orderId, OnFinish handler) {
        HttpRequest.delete(URL.CANCEL_DELIVERY_ORDER(orderId), null).start(httpService, handler);
    }

    /** Общие настройки услуг 'Логистики' */
    public void getDeliverySettings(OnFinish handler) {
        HttpRequest.get(URL.DELIVERY_SETTINGS()).start(httpService, handler);
    }

    /** Сохранить общие настройки услуг 'Логистики' */
    public void saveDeliverySettings(JSONObject json, OnFinish handler) {
        HttpRequest.post(URL.DELIVERY_SETTINGS(), json).start(httpService, handler);
    }

    /** Запрос СМС на подтверждении телефона */
    public void requestSMStoConfirmPhone(
            String str,
            OnFinish handler
    ) {
        // The SMS request and the call request are body-less POSTs with str placed in the URL.
        // Verifying the code sends the pair JSON through postAsForm.
        HttpRequest.post(URL.CONFIRM_PHONE_REQUEST_SMS(str)).start(httpService, handler);
    }

    /** Проверка СМС кода для подтверждении телефона */
    public void verifySMSCodeToConfirmPhone(
            String str,
            JSONObject pair,
            OnFinish handler
    ) {
        HttpRequest.postAsForm(URL.CONFIRM_PHONE_VERIFY_SMS_CODE(str), pair).start(httpService, handler);
    }

    /** Запрос звонка на подтверждении телефона */
    public void requestCallToConfirmPhone(
            String str,
            OnFinish handler
    ) {
        HttpRequest.post(URL.CONFIRM_PHONE_REQUEST_CALL(str)).start(httpService, handler);
    }

    public <T> void getPriceHistory(
            int advertId,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> callback
    ) {
        // The price history is fetched for the advert id in the URL and handed to the caller's
        // parser.
        HttpObjectRequest.withCustomParser(parser)
                .url(URL.PRICE_HISTORY(advertId))
                .get()
                .start(httpService, callback);
    }

    /** Проверка статуса звонка на подтверждении телефона */
    public void checkCallStatusToConfirmPhone(
            String str,
            OnFinish handler
    ) {
        // Checking the call status is a GET on its own URL with the same str argument as the call
        // request above.
        HttpRequest.get(URL.CONFIRM_PHONE_CHECK_CALL_STATUS(str)).start(httpService, handler);
    }

    public JSONResponse getWebPage(String urlString) {
        // Both getWebPage variants call followRedirects, unlike the API calls above. One returns
        // through execute and one reports to OnResponse.
        return HttpRequest.get(urlString)
                .followRedirects()
                .execute(httpService);
    }

    public void getWebPage(String urlString, OnResponse onResponse) {
        HttpRequest.get(urlString)
                .followRedirects()
                .start(httpService, onResponse);
    }

    public NetworkResponse<String> postSiteUrl(String url, JSONObject params) {
        // The identity parser returns the raw body text, so the NetworkResponse holds the string
        // unchanged.
        return HttpObjectRequest.withCustomParser((data, headers) -> data)
                .url(url)
                .post(params)
                .execute(httpService);
    }

    public void getSiteUrl(
            String url,
            INetworkRequestCallback<String> callback
    ) {
        // The result is again the raw body string, and this GET also follows redirects.
        HttpObjectRequest.withCustomParser((data, headers) -> data)
                .get()
                .url(url)
                .followRedirects()
                .start(httpService, callback);
    }

    public <T> void getJijiHiringForm(
            final String jobId,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> callback
    ) {
        HttpObjectRequest.withCustomParser(parser)
                .url(URL.JIJI_HIRING(jobId))
                .get()
                .start(httpService, callback);
    }

    /**
     * The form fields and the attachments map are sent together in one form post to the same URL
     * that getJijiHiringForm reads.
     */
    public <T> void applyJijiHiring(
            final String jobId,
            JSONObject form,
            Map<String, IFileSource> attachments,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> callback
    ) {
        HttpObjectRequest.withCustomParser(parser)
                .url(URL.JIJI_HIRING(jobId))
                .postForm(form)
                .files(attachments)
                .start(httpService, callback);
    }

    public void moveBooster(
            long advertId,
            long orderId,
            INetworkRequestCallback<BaseActionApiResponse> callback
    ) {
        // The parser is fixed to BaseActionApiResponseParser. Both the advert id and the order id
        // go into the body-less POST's URL.
        HttpObjectRequest
                .withCustomParser(new BaseActionApiResponseParser())
                .url(URL.MOVE_BOOSTER(advertId, orderId))
                .post()
                .start(httpService, callback);
    }

    /**
     * Set by the first reported throwable and never cleared. It switches off the early
     * socket-error checks in logThrowable and switches on its hourly limit.
     */
    private boolean exceptionLoggedOnce = false;
    /**
     * The wall-clock time in ms of the last throwable sent to Crashlytics. A new one is sent only
     * after this value plus 3,600,000 ms.
     */
    private long exceptionLogTime = 0;

    /**
     * Errors and successes counted since the last throwable report. logError and logThrowable
     * raise errorsCount and logSuccess raises successCount. Only a report sent by logThrowable
     * resets them.
     */
    private int errorsCount = 0;
    private int successCount = 0;

    /**
     * The fastest and slowest success times since the last report, with -1 meaning no sample. Both
     * print as -1 in the breadcrumb when no success arrived.
     */
    private long minRequestTime = -1;
    private long maxRequestTime = -1;

    @Override
    public void logError(String request, int code) {
        // Every call raises the count, including code 599, which is never reported.
        errorsCount++;

        // Code 599 is only counted. Every other code is recorded at once, without the hourly limit
        // that logThrowable applies.
        if (code != 599) {
            Throwable e;
            // Each listed code maps to its own ImageLoadingErrors factory. Case order does not
            // matter in a switch, so 1400 and 1500 sitting between 500 and 502 changes nothing.
            switch (code) {
                case 400:
                    e = ImageLoadingErrors.http400(request, code);
                    break;
                case 401:
                    e = ImageLoadingErrors.http401(request, code);
                    break;
                case 403:
                    e = ImageLoadingErrors.http403(request, code);
                    break;
                case 404:
                    e = ImageLoadingErrors.http404(request, code);
                    break;
                case 412:
                    e = ImageLoadingErrors.http412(request, code);
                    break;
                case 422:
                    e = ImageLoadingErrors.http422(request, code);
                    break;
                case 500:
                    e = ImageLoadingErrors.http500(request, code);
                    break;
                case 1400:
                    e = ImageLoadingErrors.http1400(request, code);
                    break;
                case 1500:
                    e = ImageLoadingErrors.http1500(request, code);
                    break;
                case 502:
                    e = ImageLoadingErrors.http502(request, code);
                    break;
                case 503:
                    e = ImageLoadingErrors.http503(request, code);
                    break;
                case 504:
                    e = ImageLoadingErrors.http504(request, code);
                    break;
                default:
                    // Any other code becomes a RuntimeException; for example, 418 with request "r"
                    // gives the message "http-418: r". Locale.US keeps the formatting fixed across
                    // device locales.
                    e = new RuntimeException(
                            String.format(Locale.US, "http-%d: %s", code, request)
                    );
                    break;
            }
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void logSuccess(String tag, long requestTime) {
        successCount++;

        // The first success sets both bounds, and each later one can move only one bound. For
        // example, 120 gives 120-120, then 80 gives 80-120, then 200 gives 80-200.
        if (minRequestTime == -1) {
            minRequestTime = maxRequestTime = requestTime;
        } else if (requestTime < minRequestTime) {
            minRequestTime = requestTime;
        } else if (requestTime > maxRequestTime) {
            maxRequestTime = requestTime;
        }
    }

    @Override
    public void logThrowable(String tag, Throwable reason) {
        // Counted before the early returns, so ignored errors still appear in the next report's
        // totals.
        errorsCount++;

        // Before the first report, a SocketException is ignored while fewer than 5 results have
        // been counted. A SocketException as the very first result gives 1 + 0 < 5 and returns
        // here.
        if (!exceptionLoggedOnce &&
                errorsCount + successCount < 5 &&
                reason instanceof SocketException) {
            return;
        }
        // SocketTimeoutException is not a SocketException, so it has its own allowance of fewer
        // than 3 counted results. After the first report neither check applies.
        if (!exceptionLoggedOnce &&
                errorsCount + successCount < 3 &&
                reason instanceof SocketTimeoutException) {
            return;
        }

        // after the first report, further ones are sent at most once an hour
        if (exceptionLoggedOnce) {
            // A later report needs more than an hour since the last one. If the last report was at
            // t, a throwable at t + 3,600,001 ms is sent and restarts the window, while anything
            // earlier returns here.
            if (System.currentTimeMillis() > exceptionLogTime + 3_600_000L) {
                exceptionLoggedOnce = true;
                exceptionLogTime = System.currentTimeMillis();
            } else {
                return;
            }
        } else {
            // The first report goes out at once and starts the hourly window.
            exceptionLoggedOnce = true;
            exceptionLogTime = System.currentTimeMillis();
        }

        Exception e;
        // Order matters here. SocketTimeoutException is an InterruptedIOException, and
        // UnknownHostException and FileNotFoundException are IOExceptions, so these specific
        // checks must come before the interruption branch and the generic IOException branch.
        if (reason instanceof UnknownHostException)
            e = ImageLoadingErrors.unknownHost(tag, reason.getMessage());
        else if (reason instanceof SocketTimeoutException)
            e = ImageLoadingErrors.socketTimeout(tag, reason.getMessage());
        else if (reason instanceof SocketException)
            e = ImageLoadingErrors.socketException(tag, reason.getMessage());
        else if (reason instanceof SecurityException) {
            String dir;
            try {
                // The image cache directory is added to security and file-not-found reports. If
                // looking it up throws, "unknown" is used instead so the report is still built.
                dir = FileCache.imageDir(JijiApp.app()).getAbsolutePath();
            } catch (Exception ignore) {
                dir = "unknown";
            }
            e = ImageLoadingErrors.securityException(tag, reason.getMessage() + " dir: " + dir);
        }
        else if (reason instanceof FileNotFoundException) {
            String dir;
            try {
                dir = FileCache.imageDir(JijiApp.app()).getAbsolutePath();
            } catch (Exception ignore) {
                dir = "unknown";
            }
            e = ImageLoadingErrors.fileNotFoundException(tag, reason.getMessage() + " dir: " + dir);
        }
        else if (reason instanceof InterruptedException || reason instanceof InterruptedIOException ||
                reason instanceof RejectedExecutionException) {
            // Interruptions and rejected executions return without sending anything and without
            // resetting the counters.
            return;
        } else if (reason instanceof IOException) {
            e = ImageLoadingErrors.ioException(tag, reason.getMessage());
        }
        else
            e = ImageLoadingErrors.otherException(tag, reason);

        // The breadcrumb logs the counters, the min-max success time and the uid from the cookie
        // store just before the exception, for example "errors: 4 success: 10 time: 80-200ms uid:
        // u". Crashlytics attaches such log lines to the recorded exception.
        FirebaseCrashlytics.getInstance().log(
                String.format(
                        Locale.US,
                        "errors: %d success: %d time: %d-%dms uid: %s",
                        errorsCount, successCount, minRequestTime, maxRequestTime, JijiApp.app().getCookieStore().getUid()
                )
        );
        FirebaseCrashlytics.getInstance().recordException(e);

        // The counters restart after each sent report, so the next breadcrumb covers only the
        // interval since this one.
        errorsCount = 0;
        successCount = 0;
        minRequestTime = -1;
        maxRequestTime = -1;
    }

    public NetworkResponse<JSONObject> getDeviceInfo(String mac, String deviceType) {
        // The body must be a JSON object. An array or any other text makes the JSONObject
        // constructor throw JSONException inside the parser.
        IObjectParser<JSONObject> parser = (data, headers) -> new JSONObject(data);
        return HttpObjectRequest.withCustomParser(parser)
                .url(URL.DEVICE_INFO(mac, deviceType))
                .get()
                .execute(httpService);
    }

    public NetworkResponse<JSONArray> getAttributeIcons(int categoryId,
                                                        long cacheExpirationPeriod) {
        IObjectParser<JSONArray> parser = (data, headers) -> {
            // The first character decides the shape: '[' parses a top-level array. Anything else
            // is read as an object and its "data" array is returned, or null if that key is
            // missing or not an array. An empty body makes charAt(0) throw
            // StringIndexOutOfBoundsException.
            boolean isArray = data.charAt(0) == '[';
            if (isArray) {
                return new JSONArray(data);
            }
            else {
                return new JSONObject(data).optJSONArray("data");
            }
        };
        // The caller picks the cache lifetime in ms, unlike the fixed lifetimes used by the other
        // cached calls.
        return HttpObjectRequest.withCustomParser(parser)
                .url(URL.AD_ATTRIBUTE_ICONS(categoryId))
                .get()
                .useCache(cacheExpirationPeriod)
                .execute(httpService);
    }

    public <T> void loadRechargeBalanceParams(
            IObjectParser<T> parser,
            INetworkRequestCallback<T> callback
    ) {
        // Recharge parameters and the recharge itself share URL.RECHARGE_BALANCE: this is the GET,
        // and rechargeBalance below posts the caller's JSON.
        HttpObjectRequest.withCustomParser(parser)
                .url(URL.RECHARGE_BALANCE())
                .get()
                .start(httpService, callback);
    }

    public <T> void rechargeBalance(
            JSONObject json,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> callback
    ) {
        HttpObjectRequest.withCustomParser(parser)
                .url(URL.RECHARGE_BALANCE())
                .post(json)
                .start(httpService, callback);
    }

    public <T> void advertSellerOtherAds(
            int advertId,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> callback
    ) {
        HttpObjectRequest.withCustomParser(parser)
                .url(URL.ADVERT_SELLER_OTHER_ADS(advertId))
                .get()
                .start(httpService, callback);
    }

    public <T> void personalRecommendations(
            IObjectParser<T> parser,
            INetworkRequestCallback<T> callback
    ) {
        HttpObjectRequest.withCustomParser(parser)
                .url(URL.RECOMMENDED_PAGES())
                .get()
                .start(httpService, callback);
    }

    public <T> void getInvitedUsersInfo(
            IObjectParser<T> parser,
            INetworkRequestCallback<T> callback
    ) {
        // Invite info is a GET and sending invitations is a POST of the caller's JSON, each on its
        // own URL.
        HttpObjectRequest
                .withCustomParser(parser)
                .get()
                .url(URL.INVITED_FRIENDS_INFO())
                .start(httpService, callback);
    }

    public <T> void sendInvitationToFriends(
            JSONObject json,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> callback
    ) {
        HttpObjectRequest
                .withCustomParser(parser)
                .post(json)
                .url(URL.INVITE_FRIENDS())
                .start(httpService, callback);
    }

    public <T> void loadExtendFields(
            int categoryId,
            String fieldName,
            String value,
            IObjectParser<T> parser,
            INetworkRequestCallback<T> callback
    ) {
        // Extra fields for one attribute value are cached for 12 hours, which is 43,200,000 ms,
        // keyed by the category, field name and value in the URL.
        HttpObjectRequest
                .withCustomParser(parser)
                .url(URL.AD_ATTRIBUTE_EXTRA_FIELDS(categoryId, fieldName, value))
                .useCache(TimeUnit.HOURS.toMillis(12L))
                .get()
                .start(httpService, callback);
    }

    public NetworkResponse<BaseActionApiResponse> trackInstallParams(Map<String, String> params) {
        // The install parameters go entirely into the URL, and the POST carries no body.
        return HttpObjectRequest
                .withCustomParser(new BaseActionApiResponseParser())
                .url(URL.TRACK_INSTALL_PARAMS(params))
                .post()
                .execute(httpService);
    }

    /**
     * A stateless no-op handler whose single INSTANCE is handed out by dontHandleResult. Its
     * onFinish ignores both the json and the status.
     */
    private static class DontHandleOnFinish implements OnFinish {

        private static final OnFinish INSTANCE = new DontHandleOnFinish();

        @Override
        public void onFinish(JSONObject json, Status status) {}
    }

}
