package ng.jiji.utils.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Bitmap helpers.
 */
public class ImageUtils {

    /** {width, height} of the image file, or null when it does not decode. */
    public static int[] readImageSize(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Decodes the image so that its longer side is at most limitSize pixels (an image already
     * within the limit keeps its size). Null when the file is missing or is not an image.
     */
    public static Bitmap readDownscaledBitmap(File file, int limitSize) {
        if (file == null || !file.canRead()) return null;
        try {
            int[] size = readImageSize(file);
            if (size == null) return null;
            int longer = Math.max(size[0], size[1]);
            // Decoding at a power-of-two sample size first keeps memory low for large photos.
            int sample = 1;
            while (limitSize > 0 && longer / (sample * 2) >= limitSize) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            if (bitmap == null) return null;
            int decodedLonger = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (limitSize > 0 && decodedLonger > limitSize) {
                float scale = (float) limitSize / decodedLonger;
                int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
                int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
                if (scaled != bitmap) bitmap.recycle();
                bitmap = scaled;
            }
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
