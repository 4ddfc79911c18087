package ng.jiji.app.net.cookies;

import org.json.JSONObject;

/**
 * The session cookies and feature-flag hash that go with every API request.
 */
public interface ICookieStore {

    /**
     * @return "name=value;" pairs for the Cookie header, or null when there are none
     */
    String getCookiesString();

    void updateCookies(JSONObject cookies, boolean saveToPersistence);

    void clearCookies();

    String getUid();

    String getXFlagsHash();

    void updateXFlags(String flagsStr);
}
