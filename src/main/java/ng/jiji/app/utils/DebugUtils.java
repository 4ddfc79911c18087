package ng.jiji.app.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import ng.jiji.app.net.ApiPrefs;
import ng.jiji.networking.base.OnFinish;
import ng.jiji.utils.interfaces.Status;

import org.json.JSONObject;

public class DebugUtils {
    public static void parseConfigForTesting(Context context) {
        SharedPreferences prefs = prefs(context);
        ApiPrefs.DEBUG_HOST = prefs.getString("host", null);
        ApiPrefs.IS_HTTP = prefs.getBoolean("http", false);
    }
    public static void parseIntentForTesting(Context context, Intent intent) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor prefsEd = prefs.edit();
        try {
            String hostString = intent.getStringExtra("host");
            if (hostString != null) {
                ApiPrefs.DEBUG_HOST = hostString;
                prefsEd.putString("host", ApiPrefs.DEBUG_HOST);
                Utils.log("host: " + hostString);
                if (intent.hasExtra("http")) {
                    prefsEd.putBoolean("http", true);
                    ApiPrefs.IS_HTTP = true;
                }
            } else {
                Utils.log("host: null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            boolean flagsDisabled = intent.hasExtra("disable_flags");
            Utils.log("flags_disabled: " + flagsDisabled);
            prefsEd.putBoolean("disable_flags", flagsDisabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // parse all parameters
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    if (key.equals("host") || key.equals("flags_enabled") || key.equals("http"))
                        continue;
                    try {
                        Utils.log(key  + "=" + extras.get(key).toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        prefsEd.apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("qa_prefs", Context.MODE_PRIVATE);
    }

    public static void logMethodCall(String tag) {
    }

    public static void logMethodCall() {
    }

    private static final Map<String, Long> timeMeasures = new HashMap<String, Long>();

    public static void startMeasureTime() {
    }

    public static void endMeasureTime(String tag) {
    }

    public static void printStackTrace() {
    }

    public static void printKeyHashes(Context context) {
    }

    /**
     * Allow accept all untrusted  certificates for requests (if https)
     */
    public static void allowUntrustedHttpsCertificatesForRequests() {
        try {

            // Create a trust manager that does not validate certificate chains
            TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {

                @Override
                public void checkClientTrusted(java.security.cert.X509Certificate[] chain,
                                               String authType) {
                }

                @Override
                public void checkServerTrusted(java.security.cert.X509Certificate[] chain,
                                               String authType) {
                }

                @Override
                public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
            }};

            // Install the all-trusting trust manager
            try {
                SSLContext sc = SSLContext.getInstance("SSL");
                sc.init(null, trustAllCerts, new java.security.SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            } catch (Exception e) {
                e.printStackTrace();
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, trustAllCerts, new java.security.SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            }

            // Create all-trusting host name verifier
            HostnameVerifier allHostsValid = (hostname, session) -> true;

            // Install the all-trusting host verifier
            HttpsURLConnection.setDefaultHostnameVerifier(allHostsValid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parse <b>assets</b> file with name <b>asset_name.json</b> into {@link JSONObject} instance
     */
    private static class LoadAssetTask implements Runnable {
        private final WeakReference<Context> appContext;
        private final WeakReference<OnFinish> callback;
        private String assetName;
        private Handler handler;
        private Status responseStatus = null;

        LoadAssetTask(Context appContext, OnFinish sudoSuCallback, String assetName) {
            this.appContext = new WeakReference<>(appContext);
            this.callback = new WeakReference<>(sudoSuCallback);
            this.assetName = assetName;
            this.handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    OnFinish cb = callback.get();
                    if (cb != null) {
                        cb.onFinish((JSONObject) msg.obj, responseStatus != null ?
                                responseStatus : msg.obj == null ? Status.S_ERROR : Status.S_OK);
                    }
                }
            };
        }

        LoadAssetTask withResponseStatus(Status status) {
            this.responseStatus = status;
            return this;
        }

        void executeOnNewThread() {
            new Thread(this).start();
        }

        @Override
        public void run() {
            if (appContext.get() == null) {
                // context is gone, do nothing
                return;
            }

            Message msg = new Message();
            msg.obj = AssetsUtils.loadJSONFromAssets(appContext.get(), assetName);
            handler.sendMessage(msg);
        }
    }

    public static class ASSET {
        public static final String AGENTS_TEAM_LEAD_REPORT = "test_agents_teamlead_report.json";
        public static final String ADVERT_DELIVERY_INFO = "test_advert_delivery_info.json";
        public static final String DELIVERY_PURCHASES = "test_delivery_purchases.json";
        public static final String DELIVERY_ORDERS = "test_delivery_orders.json";
        public static final String GET_DELIVERY_SETTINGS = "test_get_delivery_settings.json";
        public static final String POST_DELIVERY_SETTINGS_OK = "test_post_delivery_settings_ok.json";
        public static final String POST_DELIVERY_SETTINGS_ERROR = "test_post_delivery_settings_error.json";
        public static final String CANCEL_DELIVERY_ORDER = "test_cancel_delivery_order.json";
        public static final String ORDER_ADVERT_DELIVERY = "test_order_advert_delivery.json";
        public static final String ORDER_ADVERT_DELIVERY_ERROR = "test_order_advert_delivery_error.json";
    }
}
