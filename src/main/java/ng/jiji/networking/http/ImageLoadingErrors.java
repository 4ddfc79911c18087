package ng.jiji.networking.http;

/**
 * Exceptions for failed loads, one class per kind of failure, so that crash reports group them.
 * They are only recorded, never thrown.
 */
public final class ImageLoadingErrors {

    private ImageLoadingErrors() {
    }

    public static class HttpError extends RuntimeException {
        HttpError(String request, int code) {
            super("http-" + code + ": " + request);
        }
    }

    public static class Http400 extends HttpError { Http400(String r, int c) { super(r, c); } }
    public static class Http401 extends HttpError { Http401(String r, int c) { super(r, c); } }
    public static class Http403 extends HttpError { Http403(String r, int c) { super(r, c); } }
    public static class Http404 extends HttpError { Http404(String r, int c) { super(r, c); } }
    public static class Http412 extends HttpError { Http412(String r, int c) { super(r, c); } }
    public static class Http422 extends HttpError { Http422(String r, int c) { super(r, c); } }
    public static class Http500 extends HttpError { Http500(String r, int c) { super(r, c); } }
    public static class Http502 extends HttpError { Http502(String r, int c) { super(r, c); } }
    public static class Http503 extends HttpError { Http503(String r, int c) { super(r, c); } }
    public static class Http504 extends HttpError { Http504(String r, int c) { super(r, c); } }
    public static class Http1400 extends HttpError { Http1400(String r, int c) { super(r, c); } }
    public static class Http1500 extends HttpError { Http1500(String r, int c) { super(r, c); } }

    public static class LoadingError extends Exception {
        LoadingError(String tag, String message) {
            super(tag + ": " + message);
        }

        LoadingError(String tag, Throwable cause) {
            super(tag + ": " + cause, cause);
        }
    }

    public static class UnknownHost extends LoadingError { UnknownHost(String t, String m) { super(t, m); } }
    public static class SocketTimeout extends LoadingError { SocketTimeout(String t, String m) { super(t, m); } }
    public static class SocketError extends LoadingError { SocketError(String t, String m) { super(t, m); } }
    public static class Security extends LoadingError { Security(String t, String m) { super(t, m); } }
    public static class FileNotFound extends LoadingError { FileNotFound(String t, String m) { super(t, m); } }
    public static class IOError extends LoadingError { IOError(String t, String m) { super(t, m); } }
    public static class Other extends LoadingError { Other(String t, Throwable c) { super(t, c); } }

    public static Throwable http400(String request, int code) { return new Http400(request, code); }
    public static Throwable http401(String request, int code) { return new Http401(request, code); }
    public static Throwable http403(String request, int code) { return new Http403(request, code); }
    public static Throwable http404(String request, int code) { return new Http404(request, code); }
    public static Throwable http412(String request, int code) { return new Http412(request, code); }
    public static Throwable http422(String request, int code) { return new Http422(request, code); }
    public static Throwable http500(String request, int code) { return new Http500(request, code); }
    public static Throwable http502(String request, int code) { return new Http502(request, code); }
    public static Throwable http503(String request, int code) { return new Http503(request, code); }
    public static Throwable http504(String request, int code) { return new Http504(request, code); }
    public static Throwable http1400(String request, int code) { return new Http1400(request, code); }
    public static Throwable http1500(String request, int code) { return new Http1500(request, code); }

    public static Exception unknownHost(String tag, String message) { return new UnknownHost(tag, message); }
    public static Exception socketTimeout(String tag, String message) { return new SocketTimeout(tag, message); }
    public static Exception socketException(String tag, String message) { return new SocketError(tag, message); }
    public static Exception securityException(String tag, String message) { return new Security(tag, message); }
    public static Exception fileNotFoundException(String tag, String message) { return new FileNotFound(tag, message); }
    public static Exception ioException(String tag, String message) { return new IOError(tag, message); }
    public static Exception otherException(String tag, Throwable reason) { return new Other(tag, reason); }
}
