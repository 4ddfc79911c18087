/*
 * Sends login, social login and registration POST requests for the profile, plus a logout GET.
 * Every login and registration call goes through sendRequestWithDeviceIds. On AsyncTask's app-wide
 * serial executor it adds the push token header and referral query parameters, runs the request
 * synchronously, maps the HTTP status to an app Status and posts the data and status back to the
 * main thread. Because the executor is serial, these requests run one at a time in submission
 * order. Logout uses the object-request builder and its own callback instead.
 */
package ng.jiji.app.pages.auth;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import ng.jiji.app.JijiApp;
import ng.jiji.app.api.URL;
import ng.jiji.app.config.Prefs;
import ng.jiji.app.config.identity.IDeviceIDProvider;
import ng.jiji.bl_entities.response.BaseApiResponse;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.OnFinish;
import ng.jiji.networking.builder.HttpObjectRequest;
import ng.jiji.networking.builder.HttpRequest;
import ng.jiji.networking.builder.IApiHttpService;
import ng.jiji.networking.requests.JSONResponse;
import ng.jiji.utils.collections.MapBuilder;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

public class ProfileAuthGateway {
    private final IApiHttpService httpService;
    private final IDeviceIDProvider deviceIdProvider;
    /**
     * Bound to the main looper, so every OnFinish callback runs on the UI thread.
     */
    private final Handler handler;

    private ProfileAuthGateway(IApiHttpService httpService, IDeviceIDProvider deviceIdProvider) {
        this.httpService = httpService;
        this.deviceIdProvider = deviceIdProvider;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public ProfileAuthGateway() {
        this(JijiApp.app().getApiService(), JijiApp.app().getDeviceIDProvider());
    }

    public void profileLoginWithEmailOrPhone(String login, String password, final OnFinish finish) {
        // The login string is sent under the email key whether it holds an e-mail address or a
        // phone number.
        JSONObject data = JSON.strObj("email", login,
                "password", password);
        profileLoginWithEmailOrPhone(data, finish);
    }

    public void profileLoginWithEmailOrPhone(JSONObject loginData, final OnFinish finish) {
        String url = URL.LOGIN();
        HttpRequest request = HttpRequest.post(url, loginData);
        sendRequestWithDeviceIds(request, finish);
    }

    public void profileLoginWithFacebook(JSONObject loginData, OnFinish finish) {
        String url = URL.FACEBOOK_LOGIN();
        HttpRequest request = HttpRequest.post(url, loginData);
        sendRequestWithDeviceIds(request, finish);
    }

    public void profileLoginWithGPlus(JSONObject loginData, OnFinish finish) {
        String url = URL.GPLUS_LOGIN();
        HttpRequest request = HttpRequest.post(url, loginData);
        sendRequestWithDeviceIds(request, finish);
    }

    public void profileRegisterByEmailOrPhone(JSONObject profileData, OnFinish finish) {
        String url = URL.REGISTER();
        HttpRequest request = HttpRequest.post(url, profileData);
        sendRequestWithDeviceIds(request, finish);
    }

    public void sendRequestWithDeviceIds(HttpRequest request, OnFinish finish) {
        // The header and query parameters are added at send time on the background thread, and
        // they change the passed request object in place.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            request.header("Android-Push-ID", deviceIdProvider.getPushToken());
            request.setUrl(addReferralProgramParams(request.getUrl()));

            JSONResponse response = request.execute(httpService);
            Status status;
            // Only 200 counts as success; 403 maps to a blocked user and 401 to unauthorized,
            // while any other code, such as 500 or 404, becomes a generic error, with the response
            // data passed along in every case.
            switch (response.statusCode) {
                case 200: status = Status.S_OK; break;
                case 403: status = Status.S_USER_BLOCKED; break;
                case 401: status = Status.S_UNAUTHORIZED; break;
                default: status = Status.S_ERROR; break;
            }
            handler.post(() -> finish.onFinish(response.data, status));
        });
    }

    public void profileLogout(INetworkRequestCallback<BaseApiResponse> callback) {
        HttpObjectRequest.withResponseObject(new BaseApiResponse())
                .url(URL.LOGOUT())
                .get()
                .start(httpService, callback);
    }

    private String addReferralProgramParams(String url) {
        JijiApp app = JijiApp.app();
        // Preferences are read on each send, so referral values stored after start-up are still
        // picked up.
        Prefs pref = new Prefs(app);
        Long referrer_user_id = pref.getReferrerUserId();
        String referral_token = pref.getReferralToken();
        String share_token = pref.getShareToken();
        final StringBuilder builder = new StringBuilder(url);
        Map<String, String> data = new MapBuilder<String, String>()
                .optAdd("referral_token", referral_token)
                .optAdd("share_token", share_token)
                .optAdd("referrer_user_id", referrer_user_id == null ? null : referrer_user_id.toString())
                .optAdd("adid", deviceIdProvider.getDeviceAdvertisingId())
                .build();
        // The parameters are appended after the existing URL text in the builder, and the combined
        // string is returned.
        URL.appendQueryParams(builder, data);
        return builder.toString();
    }
}
