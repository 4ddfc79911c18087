package ng.jiji.app.windows.crop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image helpers of the crop screen: EXIF rotation, read and carried over.
 */
public class CropUtil {

    /** Degrees the EXIF orientation of the stream asks for (0, 90, 180 or 270). */
    public static int getExifRotation(InputStream in) {
        if (in == null)
            return 0;
        try {
            return rotationOf(new ExifInterface(in));
        } catch (IOException e) {
            return 0;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    static int rotationOf(ExifInterface exif) {
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /** Writes the EXIF orientation of the source stream into the copied JPEG file. */
    public static boolean copyExifRotation(InputStream source, File dest) {
        if (source == null || dest == null)
            return false;
        try {
            ExifInterface src = new ExifInterface(source);
            ExifInterface dst = new ExifInterface(dest.getAbsolutePath());
            String orientation = src.getAttribute(ExifInterface.TAG_ORIENTATION);
            if (orientation == null)
                return false;
            dst.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
            dst.saveAttributes();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                source.close();
            } catch (IOException ignored) {
            }
        }
    }

    static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees == 0 || bitmap == null)
            return bitmap;
        Matrix m = new Matrix();
        m.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    static Bitmap decode(InputStream in) {
        return BitmapFactory.decodeStream(in);
    }
}
