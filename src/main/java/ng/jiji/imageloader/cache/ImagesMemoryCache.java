package ng.jiji.imageloader.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.imageloader.ImageLoader;
import ng.jiji.networking.base.INetworkStatusLogger;

/**
 * Decoded bitmaps by key, least recently used dropped first, holding up to an eighth of the
 * process's memory.
 */
public class ImagesMemoryCache implements ImageLoader.IBitmapMemory {

    private final LruCache<String, Bitmap> cache;
    private INetworkStatusLogger errorLogger;

    public ImagesMemoryCache() {
        this((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8));
    }

    public ImagesMemoryCache(int maxBytes) {
        cache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    @Override
    public boolean contains(String uri) {
        return uri != null && cache.get(uri) != null;
    }

    @Override
    public Bitmap get(String uri) {
        return uri == null ? null : cache.get(uri);
    }

    @Override
    public void put(String uri, Bitmap bmp) {
        if (uri == null || bmp == null) {
            return;
        }
        try {
            cache.put(uri, bmp);
        } catch (Throwable th) {
            if (errorLogger != null) {
                errorLogger.logThrowable(uri, th);
            }
        }
    }

    @Override
    public void setErrorLogger(INetworkStatusLogger logger) {
        this.errorLogger = logger;
    }

    /**
     * Entries are stored under the URL followed by the size limit, so every key that starts with
     * the URL goes.
     */
    @Override
    public void removeAll(String url) {
        if (url == null) {
            return;
        }
        List<String> keys = new ArrayList<>(cache.snapshot().keySet());
        for (String key : keys) {
            if (key.startsWith(url)) {
                cache.remove(key);
            }
        }
    }

    @Override
    public void clear() {
        cache.evictAll();
    }
}
