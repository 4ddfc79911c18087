package ng.jiji.utils.images;

import android.content.Context;

import java.io.File;

/**
 * The folder of cached images (downloaded pictures, camera and gallery copies), one file per URL.
 */
public class FileCache {

    private static final String IMAGE_DIR = "images";

    private final File cacheDir;

    public FileCache(Context context) {
        cacheDir = imageDir(context);
    }

    /**
     * The cache file for the URL (it may not exist yet). The name is made from the URL's hash, so
     * equal URLs share one file.
     */
    public File getFile(String url) {
        String name = Integer.toHexString(url == null ? 0 : url.hashCode()) + "_" + (url == null ? 0 : url.length());
        return new File(cacheDir, name);
    }

    /** The image folder in the app's cache folder, created when missing. */
    public static File imageDir(Context context) {
        File dir = new File(context.getCacheDir(), IMAGE_DIR);
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /** Deletes the cached images last changed before threshold (ms); returns the bytes freed. */
    public static long deleteOld(Context context, long threshold) {
        return delete(imageDir(context), threshold, false);
    }

    /** Empties the app's cache folder, images included, as on a reset of the app. */
    public static void restoreApp(Context context) {
        delete(context.getCacheDir(), Long.MAX_VALUE, false);
    }

    private static long delete(File dir, long threshold, boolean deleteDir) {
        long freed = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    freed += delete(file, threshold, true);
                } else if (file.lastModified() < threshold) {
                    long length = file.length();
                    if (file.delete()) freed += length;
                }
            }
        }
        // A folder goes only once it is empty.
        if (deleteDir) {
            String[] left = dir.list();
            if (left != null && left.length == 0) dir.delete();
        }
        return freed;
    }
}
