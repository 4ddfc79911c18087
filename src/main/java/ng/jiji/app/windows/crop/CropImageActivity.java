package ng.jiji.app.windows.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen Crop starts. It cuts the largest centred rectangle of the asked aspect out of
 * the (EXIF-rotated) source, scales it down to the maximum size and writes it as JPEG to the
 * output URI; a source whose cut is shorter than the minimum side is refused (RESULT_CANCELED).
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra(Crop.EXTRA_OUTPUT);
        boolean ok = false;
        try {
            ok = output != null && crop(intent, output);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ok) {
            setResult(RESULT_OK, new Intent().putExtra(Crop.EXTRA_OUTPUT, output));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private boolean crop(Intent intent, Uri output) throws Exception {
        Uri source = intent.getData();
        int rotation = CropUtil.getExifRotation(getContentResolver().openInputStream(source));
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = CropUtil.rotate(CropUtil.decode(in), rotation);
        }
        if (bitmap == null)
            return false;
        int[] rect = cropRect(bitmap.getWidth(), bitmap.getHeight(),
                intent.getIntExtra(Crop.EXTRA_ASPECT_X, 0), intent.getIntExtra(Crop.EXTRA_ASPECT_Y, 0));
        if (Math.min(rect[2], rect[3]) < intent.getIntExtra(Crop.EXTRA_MIN_SIZE, 0))
            return false;
        Bitmap cropped = Bitmap.createBitmap(bitmap, rect[0], rect[1], rect[2], rect[3]);
        float scale = scaleFor(rect[2], rect[3],
                intent.getIntExtra(Crop.EXTRA_MAX_X, 0), intent.getIntExtra(Crop.EXTRA_MAX_Y, 0));
        if (scale < 1f) {
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(rect[2] * scale)),
                    Math.max(1, Math.round(rect[3] * scale)), true);
        }
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            return out != null && cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** {left, top, width, height} of the largest centred rectangle with aspect x:y (0 = any). */
    static int[] cropRect(int width, int height, int aspectX, int aspectY) {
        int w = width, h = height;
        if (aspectX > 0 && aspectY > 0) {
            if ((long) width * aspectY > (long) height * aspectX) {
                w = (int) ((long) height * aspectX / aspectY);
            } else {
                h = (int) ((long) width * aspectY / aspectX);
            }
        }
        return new int[]{(width - w) / 2, (height - h) / 2, w, h};
    }

    /** The factor that fits width x height into maxX x maxY (1 when it fits or there is no limit). */
    static float scaleFor(int width, int height, int maxX, int maxY) {
        float scale = 1f;
        if (maxX > 0 && width > maxX)
            scale = Math.min(scale, (float) maxX / width);
        if (maxY > 0 && height > maxY)
            scale = Math.min(scale, (float) maxY / height);
        return scale;
    }
}
