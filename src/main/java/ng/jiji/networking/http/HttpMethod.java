/*
 * Request kinds that decide which HTTP verb goes on the wire and whether the body may carry
 * parameters, files, or URL-encoded form data.
 */
package ng.jiji.networking.http;

public enum HttpMethod {
    GET,
    POST,
    POST_FORM,
    PUT,
    HEAD,
    DELETE,
    UPLOAD;     // sent as POST, carries files only

    /**
     * Matching ignores case, so "post_form" gives POST_FORM. A null or unknown name such as
     * "PATCH" makes valueOf throw, and the fallback def is returned.
     */
    public static HttpMethod fromString(String method, HttpMethod def) {
        if (method == null)
            return def;

        try {
            return HttpMethod.valueOf(method.toUpperCase());
        } catch (Exception ex) {
            return def;
        }
    }

    /**
     * POST_FORM and UPLOAD both go out as POST. Every other constant sends its own name.
     */
    public String method() {
        switch (this) {
            case POST_FORM:
            case UPLOAD:
                return "POST";
            default:
                return toString().toUpperCase();
        }
    }

    /**
     * UPLOAD is excluded along with GET and HEAD, because it carries files only.
     */
    public boolean canPostParams() {
        switch (this) {
            case HEAD:
            case GET:
            case UPLOAD:
                return false;
            default:
                return true;
        }
    }

    public boolean canPostFiles() {
        switch (this) {
            case POST:
            case POST_FORM:
            case UPLOAD:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only POST_FORM URL-encodes its parameters. Plain POST and PUT return false here.
     */
    public boolean shouldURLEncodeParams() {
        switch (this) {
            case POST_FORM:
                return true;
            default:
                return false;
        }
    }

}
