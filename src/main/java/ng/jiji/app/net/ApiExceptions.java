/*
 * Turns a failed HTTP request into a RuntimeException whose message describes the failure, and
 * reports it as a non-fatal event through the application's events manager. Every method except
 * http404 also sends the exception to the DataDog logger at ERROR level, under a tag that names
 * the status. Most methods build a one-line message of the form "HTTP-<status>: <url>". http403
 * builds a much longer, multi-line diagnostic instead. The methods are reached from ApiService's
 * default logger, which picks one according to the response status.
 */
package ng.jiji.app.net;

import android.net.Uri;

import com.google.android.gms.common.util.Base64Utils;

import java.net.InetAddress;
import java.security.PublicKey;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;

import ng.jiji.analytics.datadog.DataDogLogLevel;
import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.networking.http.HttpHeader;
import ng.jiji.networking.requests.BaseNetworkRequest;

class ApiExceptions {

    /**
     * Each block below appends a section on its own line, and each sits in its own try/catch, so a
     * failure in one block only drops that block's text. The exception is still reported with
     * whatever text was gathered.
     */
    static void http403(BaseNetworkRequest<?> request) {
        StringBuilder sb = new StringBuilder();
        // The message always starts with the status, for example "HTTP-403", so the report is
        // useful even if every later block fails.
        sb.append("HTTP-").append(request.getResponseStatus());

        try {
            Uri url = Uri.parse(request.requestUrl);
            // getByName resolves the host name from the request URL, which can mean a DNS lookup
            // on the calling thread. A null host or a failed lookup throws into the catch below,
            // so no "ip:" line is added.
            InetAddress ipAddress = InetAddress.getByName(url.getHost());
            String ip = ipAddress.getHostAddress();
            if (ip != null) {
                sb.append("\nip:").append(ip);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Cipher, certificate and principal details exist only on HTTPS connections, so a
            // plain HTTP connection or a null connection skips this whole block.
            if (request.getConnection() instanceof HttpsURLConnection) {
                HttpsURLConnection conn = (HttpsURLConnection) request.getConnection();
                try {
                    if (conn.getCipherSuite() != null) {
                        String cipher = conn.getCipherSuite();
                        sb.append("\ncipher: ").append(cipher);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (conn.getServerCertificates() != null) {
                        // Appends one "cert:" line per server certificate in the order the
                        // connection returns them. Key algorithm, format and the Base64 of the
                        // encoded key are added only when each is non-null.
                        for (Certificate cert : conn.getServerCertificates()) {
                            sb.append("\ncert: ").append(cert.getType());
                            PublicKey key = cert.getPublicKey();
                            if (key != null) {
                                if (key.getAlgorithm() != null)
                                    sb.append("; alg=").append(key.getAlgorithm());
                                if (key.getFormat() != null)
                                    sb.append("; fmt=").append(key.getFormat());
                                if (key.getEncoded() != null)
                                    sb.append("; data=").append(Base64Utils.encode(key.getEncoded()));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                {
                    // The peer principal has no try of its own. If getPeerPrincipal throws (for
                    // example SSLPeerUnverifiedException), the outer catch ends the block, but the
                    // cipher and certificate lines already appended stay in the message.
                    sb.append("\nprinciple: ")
                            .append(conn.getPeerPrincipal().getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Records the uid held by the application's cookie store so the failure can be matched
            // to a user session.
            sb.append("\nuid:").append(JijiApp.app().getCookieStore().getUid());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Writes each response header as "header: key=value". If the header list is null, the
            // resulting exception is caught and no header lines are written.
            for (HttpHeader h : request.getResponseHeaders()) {
                sb.append("\nheader: ").append(h.getKey()).append("=").append(h.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (request.getErrorBody() != null) {
                String body = request.getErrorBody().toString();
                sb.append("\nbody: ").append(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The exception is never thrown; it only carries the collected text, which becomes both
        // the logged error and the non-fatal event.
        RuntimeException ex = new RuntimeException(sb.toString());

        Event event = new Event.NonFatal(ex);
        JijiApp.app().getDataDogLogger().log(DataDogLogLevel.ERROR, "ApiError", ex);
        JijiApp.app().getEventsManager().log(event);
    }

    /**
     * Reported only as a non-fatal event; unlike the other statuses, a 404 does not go to the
     * DataDog logger.
     */
    static void http404(BaseNetworkRequest<?> request) {
        RuntimeException ex = new RuntimeException("HTTP-" + request.getResponseStatus() + ": " + request.requestUrl);
        Event event = new Event.NonFatal(ex);
        JijiApp.app().getEventsManager().log(event);
    }

    /**
     * The same pattern as the methods below: the message holds status and URL, the DataDog tag
     * names the status, and the event is also sent to the events manager.
     */
    static void http401(BaseNetworkRequest<?> request) {
        RuntimeException ex = new RuntimeException("HTTP-" + request.getResponseStatus() + ": " + request.requestUrl);
        Event event = new Event.NonFatal(ex);
        JijiApp.app().getDataDogLogger().log(DataDogLogLevel.ERROR, "ApiError401", ex);
        JijiApp.app().getEventsManager().log(event);
    }

    static void http400(BaseNetworkRequest<?> request) {
        RuntimeException ex = new RuntimeException("HTTP-" + request.getResponseStatus() + ": " + request.requestUrl);
        Event event = new Event.NonFatal(ex);
        JijiApp.app().getDataDogLogger().log(DataDogLogLevel.ERROR, "ApiError400", ex);
        JijiApp.app().getEventsManager().log(event);
    }

    static void http422(BaseNetworkRequest<?> request) {
        RuntimeException ex = new RuntimeException("HTTP-" + request.getResponseStatus() + ": " + request.requestUrl);
        Event event = new Event.NonFatal(ex);
        JijiApp.app().getDataDogLogger().log(DataDogLogLevel.ERROR, "ApiError422", ex);
        JijiApp.app().getEventsManager().log(event);
    }

    static void http412(BaseNetworkRequest<?> request) {
        RuntimeException ex = new RuntimeException("HTTP-" + request.getResponseStatus() + ": " + request.requestUrl);
        Event event = new Event.NonFatal(ex);
        JijiApp.app().getDataDogLogger().log(DataDogLogLevel.ERROR, "ApiError412", ex);
        JijiApp.app().getEventsManager().log(event);
    }

    /**
     * The caller routes 502, 503 and 504 here, so all three share the "ApiError502" tag, while the
     * message keeps the real status.
     */
    static void http502(BaseNetworkRequest<?> request) {
        RuntimeException ex = new RuntimeException("HTTP-" + request.getResponseStatus() + ": " + request.requestUrl);
        Event event = new Event.NonFatal(ex);
        JijiApp.app().getDataDogLogger().log(DataDogLogLevel.ERROR, "ApiError502", ex);
        JijiApp.app().getEventsManager().log(event);
    }

    static void http500(BaseNetworkRequest<?> request) {
        RuntimeException ex = new RuntimeException("HTTP-" + request.getResponseStatus() + ": " + request.requestUrl);
        Event event = new Event.NonFatal(ex);
        JijiApp.app().getDataDogLogger().log(DataDogLogLevel.ERROR, "ApiError500", ex);
        JijiApp.app().getEventsManager().log(event);
    }

    /**
     * Handles the status value 1400 that the caller maps here. The tag keeps it apart from a
     * server-sent 400.
     */
    static void http400client(BaseNetworkRequest<?> request) {
        RuntimeException ex = new RuntimeException("HTTP-" + request.getResponseStatus() + ": " + request.requestUrl);
        Event event = new Event.NonFatal(ex);
        JijiApp.app().getDataDogLogger().log(DataDogLogLevel.ERROR, "ApiError400client", ex);
        JijiApp.app().getEventsManager().log(event);
    }

    /**
     * Handles the status value 1500 that the caller maps here, under a tag separate from a
     * server-sent 500.
     */
    static void http500client(BaseNetworkRequest<?> request) {
        RuntimeException ex = new RuntimeException("HTTP-" + request.getResponseStatus() + ": " + request.requestUrl);
        Event event = new Event.NonFatal(ex);
        JijiApp.app().getDataDogLogger().log(DataDogLogLevel.ERROR, "ApiError500client", ex);
        JijiApp.app().getEventsManager().log(event);
    }

}
