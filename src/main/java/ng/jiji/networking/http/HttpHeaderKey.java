/*
 * Names of the HTTP headers this networking layer reads and writes, kept as string constants in a
 * class that cannot be instantiated. WEB_PUSH_ID holds the same header name as ANDROID_PUSH_ID, so
 * both constants refer to a single header.
 */
package ng.jiji.networking.http;

public final class HttpHeaderKey {

    public static final String COOKIE = "Cookie";
    public static final String SET_COOKIE = "Set-Cookie";
    public static final String CONNECTION = "Connection";
    public static final String CONTENT_LENGTH = "Content-Length";
    public static final String ACCEPT_LANGUAGE = "Accept-Language";
    public static final String USER_AGENT = "User-Agent";
    public static final String FORM_VERSION = "Form-V2";
    public static final String ATTR_VERSION = "Attr-V3";
    public static final String X_PUSH = "X-Push";                       // push
    public static final String X_CONFIG = "X-Config";
    public static final String X_FLAGS_V2 = "X-Flags-V2";
    public static final String X_LISTING_ID = "X-Listing-ID";
    public static final String X_OS_VERSION = "X-OS-Version";

    public static final String AUTHORIZATION = "Authorization";
    public static final String ANDROID_PUSH_ID = "Android-Push-ID";

    public static final String WEB_DEVICE_ID = "Device-ID";
    public static final String WEB_PUSH_ID = "Android-Push-ID";

    /**
     * Lowercase spellings of four response header names (Set-Cookie, X-Push, X-Config,
     * X-Flags-V2), for code that compares header names in lowercase.
     */
    public static final class LC {
        public static final String SET_COOKIE = "set-cookie";
        public static final String X_PUSH = "x-push";
        public static final String X_CONFIG = "x-config";
        public static final String X_FLAGS_V2 = "x-flags-v2";
    }

    /**
     * A private constructor means the class is only ever used through its static constants.
     */
    private HttpHeaderKey(){
    }

}
