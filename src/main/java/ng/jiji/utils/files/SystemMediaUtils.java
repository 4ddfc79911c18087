package ng.jiji.utils.files;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import ng.jiji.utils.images.FileCache;
import ng.jiji.utils.streams.Streams;

/**
 * Access to images from the system gallery.
 */
public class SystemMediaUtils {

    /**
     * A local path for the picked image: a file URI gives its own path; other URIs are copied into
     * the image cache folder under name (or "IMG_<time>.jpg" when name is null). Null when the
     * content cannot be read.
     */
    public static String imageFromLibraryWithUri(Context context, Uri uri, String name) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        File dir = FileCache.imageDir(context);
        File file = new File(dir, name != null ? name : "IMG_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) return null;
            try (OutputStream out = new FileOutputStream(file)) {
                Streams.copyStream(in, out);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
    }
}
