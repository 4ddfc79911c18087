package ng.jiji.networking.cache;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ng.jiji.utils.files.FileUtils;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.texts.CharEncoding;

import org.json.JSONObject;

/**
 * Each URL's response is stored as one file under networking-cache in the given root.
 */
public class NetworkCache implements IUrlCache{

    private static final String DEFAULT_ROOT_CACHE_DIR = "networking-cache";

    private final File cacheFolder;

    private ExecutorService executorService;

    private boolean isAsyncSaveEnabled;

    public NetworkCache(Context context) {
        this.cacheFolder = new File(context.getCacheDir(), DEFAULT_ROOT_CACHE_DIR);
        this.isAsyncSaveEnabled = true;
        this.executorService = Executors.newSingleThreadExecutor();
    }

    public NetworkCache(String rootCacheFolder) {
        this.cacheFolder = new File(rootCacheFolder, DEFAULT_ROOT_CACHE_DIR);
        this.isAsyncSaveEnabled = true;
        this.executorService = Executors.newSingleThreadExecutor();
    }

    public void setAsyncSaveEnabled(boolean asyncSaveEnabled) {
        isAsyncSaveEnabled = asyncSaveEnabled;
    }

    @Override
    public void clearCache(String url) {
        File cacheFile = getCacheFile(url);
        if (cacheFile.exists()){
            cacheFile.delete();
        }
    }

    @Override
    public String loadStringFromCache(String url, long maxAge) throws IOException {
        File requestCache = getCacheFile(url);
        if (isCachedAndNotExpired(requestCache, maxAge)) {
            try {
                return FileUtils.readFileToString(requestCache, CharEncoding.UTF_8);
            } catch (FileNotFoundException e) {
                return null;
            } catch (Exception e) {
                throw new IOException(e);
            }
        }

        return null;
    }

    @Override
    public JSONObject loadDataFromCache(String url, long maxAge) throws IOException {
        File requestCache = getCacheFile(url);
        if (isCachedAndNotExpired(requestCache, maxAge)) {
            return readJSONFromFile(requestCache);
        }
        return null;
    }

    private File getCacheFile(String url) {
        // The raw URL becomes the file name after a class-name prefix, so slashes in it act as
        // path separators. Because the prefix comes from getSimpleName, a subclass uses different
        // names and never reads entries saved by this class.
        return new File(getCacheFolder(), getCachePrefix() + url);
    }

    private String getCachePrefix() {
        return getClass().getSimpleName() + "_";
    }

    // a max age of 0 means the cached entry never expires
    private boolean isCachedAndNotExpired(File cacheFile, long maxCacheTimeMillis) {
        if (!cacheFile.exists()) return false;
        // Age is measured in milliseconds since the last write. For example, a file written 5000
        // ms ago is fresh with maxAge 10000 and stale with 3000.
        long cachedPeriod = System.currentTimeMillis() - cacheFile.lastModified();
        return maxCacheTimeMillis == 0 || cachedPeriod <= maxCacheTimeMillis;
    }

    private File getCacheFolder() {
        return cacheFolder;
    }

    private JSONObject readJSONFromFile(File file) throws IOException {
        try {
            JSONObject result = new JSONObject(FileUtils.readFileToString(file, CharEncoding.UTF_8));
            // Content whose "status" is anything but "ok" counts as a miss, while content with no
            // status counts as ok.
            boolean isOkStatus = JSON.optString(result, "status", "ok").equals("ok");
            if (isOkStatus){
                return result;
            }else {
                return null;
            }
        } catch (FileNotFoundException e) {
            return null;
        } catch (Exception e) {
            // Unparseable content is raised as an IOException instead of being treated as a miss.
            throw new IOException(e);
        }
    }

    @Override
    public void saveStringToCache(String jsonString, String url) throws IOException {
        // Null content is ignored, which leaves any earlier entry in place.
        if (jsonString == null) return;
        try {
            if (isAsyncSaveEnabled()){
                // Writes run one at a time in submit order, so the latest save for a URL wins. A
                // load right after a save may still see the old file or no file, and write
                // failures are only printed.
                executorService.execute(() -> {
                    try {
                        FileUtils.writeStringToFile(getCacheFile(url), jsonString, CharEncoding.UTF_8);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                });
            }else{
                FileUtils.writeStringToFile(getCacheFile(url), jsonString, CharEncoding.UTF_8);
            }

        } catch (Exception e) {
            // Only synchronous write failures or a rejected submission reach the caller.
            throw new IOException(e);
        }
    }

    @Override
    public void saveDataToCache(JSONObject data, String requestUrl) throws IOException {
        if (data == null) return;
        saveStringToCache(data.toString(), requestUrl);
    }

    private boolean isAsyncSaveEnabled() {
        return isAsyncSaveEnabled;
    }
}
