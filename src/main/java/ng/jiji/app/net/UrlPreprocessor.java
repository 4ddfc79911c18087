package ng.jiji.app.net;

import android.net.Uri;
import android.util.Pair;

import javax.inject.Inject;
import javax.inject.Singleton;

import ng.jiji.app.config.ConfigProvider;
import ng.jiji.networking.requests.IUrlPreprocessor;

import org.json.JSONArray;

/**
 * Points the app's own URLs (the root domain and its subdomains) at the debug host when one is
 * set (ApiPrefs.DEBUG_HOST, over plain http when ApiPrefs.IS_HTTP), and otherwise at the backup
 * API host found reachable, if any. Backup hosts come from the config, tried in their order.
 */
@Singleton
public class UrlPreprocessor implements IUrlPreprocessor {

    private final ConfigProvider configProvider;
    private volatile String reachableBackupHost;

    @Inject
    public UrlPreprocessor(ConfigProvider configProvider) {
        this.configProvider = configProvider;
    }

    @Override
    public String prepareRequestUrl(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null || !isOwnHost(host)) {
            return url;
        }
        String debugHost = ApiPrefs.DEBUG_HOST;
        if (debugHost != null && !debugHost.isEmpty()) {
            String scheme = ApiPrefs.IS_HTTP ? "http" : uri.getScheme();
            return uri.buildUpon().scheme(scheme).encodedAuthority(debugHost).build().toString();
        }
        String backupHost = reachableBackupHost;
        if (backupHost != null && host.equals(ApiPrefs.API_DOMAIN)) {
            return withHost(uri, backupHost);
        }
        return url;
    }

    @Override
    public Pair<String, String> findBackupHost(String url) {
        String debugHost = ApiPrefs.DEBUG_HOST;
        if (url == null || (debugHost != null && !debugHost.isEmpty())) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        JSONArray backups = configProvider.getPrefs().getBackupAPIs();
        if (host == null || backups == null) {
            return null;
        }
        // the next host after the one that failed; the main API host comes before all backups
        int next = 0;
        if (!host.equals(ApiPrefs.API_DOMAIN)) {
            next = -1;
            for (int i = 0; i < backups.length(); i++) {
                if (host.equals(backups.optString(i))) {
                    next = i + 1;
                    break;
                }
            }
            if (next < 0) {
                return null;
            }
        }
        for (int i = next; i < backups.length(); i++) {
            String backup = backups.optString(i);
            if (!backup.isEmpty()) {
                return new Pair<>(withHost(uri, backup), backup);
            }
        }
        return null;
    }

    @Override
    public void setBackupHostReachable(String host) {
        reachableBackupHost = host;
    }

    private static boolean isOwnHost(String host) {
        return host.equals(ApiPrefs.ROOT_DOMAIN) || host.endsWith("." + ApiPrefs.ROOT_DOMAIN);
    }

    private static String withHost(Uri uri, String host) {
        String authority = uri.getPort() > 0 ? host + ":" + uri.getPort() : host;
        return uri.buildUpon().encodedAuthority(authority).build().toString();
    }
}
