package ng.jiji.bl_entities.profile;

import org.json.JSONObject;

/**
 * The user's company settings as the API gives them: field name to value, with the URLs of the
 * attached documents under "registration_number" and "pin_number" (missing or empty: not attached).
 */
public class CompanyProfile {

    private final JSONObject json;

    public CompanyProfile(JSONObject json) {
        this.json = json;
    }

    private String optNotEmpty(String key) {
        String value = json.isNull(key) ? null : json.optString(key);
        return value == null || value.isEmpty() ? null : value;
    }

    public String getRegistrationNumberDocUrl() {
        return optNotEmpty("registration_number");
    }

    public String getPinNumberDocUrl() {
        return optNotEmpty("pin_number");
    }

    public JSONObject asJSON() {
        return json;
    }
}
