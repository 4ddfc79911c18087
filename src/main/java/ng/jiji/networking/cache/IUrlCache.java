/*
 * Stores strings or JSON objects keyed by URL; loads take a maximum age, and reads and writes may
 * throw IOException.
 */
package ng.jiji.networking.cache;

import java.io.IOException;

import org.json.JSONObject;

public interface IUrlCache {
    String loadStringFromCache(String url, long maxAge) throws IOException;

    void saveStringToCache(String jsonString, String url) throws IOException;

    JSONObject loadDataFromCache(String url, long maxAge) throws IOException;

    void saveDataToCache(JSONObject data, String url) throws IOException;

    void clearCache(String url);
}
