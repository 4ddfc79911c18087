/*
 * Turns the JSON body from posting or editing an advert into one object: the new advert ID,
 * per-field validation errors, per-image errors, premium package data, messages and phone or email
 * confirmation state. The nested Parser is the IObjectParser the model hands to the API for both
 * calls. All parsing happens once in the constructor; afterwards only the advert ID can change.
 */
package ng.jiji.app.pages.postad.model;

import com.annimon.stream.Stream;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ng.jiji.networking.http.HttpHeader;
import ng.jiji.networking.parsers.IObjectParser;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.json.ValidationErrorParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostAdResponse {
    private final String status;
    private final boolean userPhoneNumberRequired;
    private final boolean canPostFreeAd;
    /**
     * Never null; it is filled only when the status is not "ok" and there is a result object.
     */
    private final Map<String, String> fieldErrors;
    /**
     * Gives the order of the keys in packages.
     */
    private final JSONArray packagesSortedKeys;
    private final JSONObject packages;
    private final JSONObject messages;
    /**
     * A non-null, non-empty value means this phone still awaits confirmation.
     */
    private final String phoneNeedConfirm;
    private final boolean emailVerified;

    /**
     * Stays 0 unless the status is "ok" and the result has an id, or setAdvertId is called.
     */
    private int advertId;

    private boolean userRequired;

    /**
     * Stays null, not empty, when there are no image errors.
     */
    private Map<Long, List<String>> imagesErrors;

    public PostAdResponse(JSONObject json) {
        status = json.optString("status");
        // If a key is missing, the defaults are: no phone required and a free ad allowed.
        userPhoneNumberRequired = json.optBoolean("request_user_phone", false);
        canPostFreeAd = json.optBoolean("can_post_free_ad", true);

        userRequired = false;
        fieldErrors = new HashMap<>();
        JSONObject result = json.optJSONObject("result");

        if (result != null) {
            if (isStatusOk()) advertId = result.optInt("id", 0);
            else {
                // Removes "user_id" from the parsed result before the key loop, so it is not
                // reported as a field error; its presence sets userRequired.
                userRequired = result.remove("user_id") != null;
                // Each remaining result key is a field name, mapped to its parsed error text.
                Stream.of(result.keys())
                        .forEach((key) -> {
                            fieldErrors.put(
                                    key,
                                    ValidationErrorParser.parse(result.opt(key))
                            );
                        });
            }
        }

        // images errors might be as a property of the root response or of the "result" object
        JSONObject imgErrors = null;
        // A non-null root "image_errors" wins over the one in result. If that root value is not an
        // object, result's copy is not used either.
        if (!json.isNull("image_errors")) imgErrors = json.optJSONObject("image_errors");
        else if (null != result) imgErrors = result.optJSONObject("image_errors");

        // Each key must be a numeric image ID; a non-numeric key makes Long.parseLong throw out of
        // the constructor.
        if (null != imgErrors && imgErrors.length() > 0) {
            imagesErrors = new HashMap<>();
            // Effectively final copy so the lambda can read it.
            JSONObject finalImgErrors = imgErrors;
            Stream.of(imgErrors.keys())
                    .forEach((id) -> {
                        imagesErrors.put(
                            Long.parseLong(id),
                            JSON.parseStringList(finalImgErrors.optJSONArray(id))
                        );
            });
        }

        packagesSortedKeys = json.optJSONArray("can_post_with");
        packages = json.optJSONObject("packages");

        this.messages = json.optJSONObject("messages");
        this.phoneNeedConfirm = JSON.optString(json, "phone_need_confirm");
        // Treated as verified when the key is missing.
        emailVerified = json.optBoolean("email_confirmed", true);
    }

    public boolean isUserRequired() {
        return userRequired;
    }

    public boolean isUserPhoneNumberRequired() {
        return userPhoneNumberRequired;
    }

    public boolean canPostFreeAd() {
        return canPostFreeAd;
    }

    public Map<String, String> getErrors() {
        return fieldErrors;
    }

    public int getAdvertId() {
        return advertId;
    }

    public JSONArray getPackagesSortedKeys() {
        return packagesSortedKeys;
    }

    public JSONObject getPackages() {
        return packages;
    }

    public JSONObject getMessages() {
        return messages;
    }

    public String getStatus() {
        return status;
    }

    public void setAdvertId(int id) {
        advertId = id;
    }

    public boolean isPhoneConfirmed() {
        // A null or empty phoneNeedConfirm counts as confirmed.
        return null == phoneNeedConfirm || phoneNeedConfirm.isEmpty();
    }

    public String getPhoneToConfirm() {
        return phoneNeedConfirm;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    private boolean isStatusOk() {
        return "ok".equals(status);
    }

    public Map<Long, List<String>> getImagesErrors() {
        return imagesErrors;
    }

    public static class Parser implements IObjectParser<PostAdResponse> {
        @Override
        public PostAdResponse parse(String output, List<HttpHeader> httpHeaders) throws Exception {
            // A body that is not a JSON object makes the JSONObject constructor throw.
            return new PostAdResponse(new JSONObject(output));
        }
    }
}
