package ng.jiji.app.net;

import android.os.Build;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;

/**
 * Host and URL constants. ROOT_DOMAIN is read from app resources during class initialisation, so
 * JijiApp.app() must already be available when this class is first touched.
 */
public class ApiPrefs {

    public static final String USER_AGENT = "Android/JiJi/4.5.6.0";
    public static final String DEEPLINK_HOST = "jiji://content";

    /**
     * Must stay above the constants derived from it, which are built in declaration order.
     */
    public static final String ROOT_DOMAIN = getRootDomain();


    public static final String API_DOMAIN = "api." + ROOT_DOMAIN;
    public static final String MAIL_FIRE_DOMAIN = "n." + ROOT_DOMAIN;
    public static final String API_HOST = "https://" + API_DOMAIN;
    public static final String API = API_HOST + "/api/v1";
    public static final String API_V2 = API_HOST + "/api/v2";
    public static final String WEB_API = "https://" + ROOT_DOMAIN;

    public static final String OS_VERSION = String.valueOf(Build.VERSION.SDK_INT);

    public static String DEBUG_HOST = null;
    public static boolean IS_HTTP = false;

    private static String getRootDomain() {
        return JijiApp.app().getString(R.string.api_root_domain);
    }

    /**
     * Anything not starting with "http" (which also covers https) is treated as a route, and
     * API_HOST is prepended with no separator. "/ads" becomes API_HOST + "/ads", so routes need a
     * leading slash. A null route throws.
     */
    public static String absoluteApiUrl(String api_route) {
        return !api_route.startsWith("http") ? API_HOST + api_route : api_route;
    }

    public static String fixAvatar(String link) {
        if (link == null) {
            return null;
        } else if (link.startsWith("/")) {
            if (link.startsWith("/static/")) {
                return null;
            } else {
                if (link.startsWith("//")) {
                    return "https:" + link;
                } else {
                    return WEB_API + link;
                }
            }
        } else {
            if (link.contains(ROOT_DOMAIN + "/static/img/")) {
                return null;
            } else {
                return link;
            }
        }
    }

    public static String fixSellersLink(String link) {
        if (link.startsWith("///")) { return "https:" + link.substring(1); }
        else if (link.startsWith("//")) { return "http:" + link; }
        else if (!link.startsWith("http")) { return "http://" + link; }
        else { return link; }
    }
}
