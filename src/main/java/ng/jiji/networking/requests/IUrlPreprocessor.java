package ng.jiji.networking.requests;

import android.util.Pair;

/**
 * Rewrites request URLs before they are sent, and finds backup hosts when the main one is not
 * reachable.
 */
public interface IUrlPreprocessor {

    /**
     * @return the URL to request, or null to keep the given one
     */
    String prepareRequestUrl(String url);

    /**
     * @return the URL moved to a backup host (first) and that host (second), or null if there is
     * no other host left to try
     */
    Pair<String, String> findBackupHost(String url);

    void setBackupHostReachable(String host);
}
