package ng.jiji.utils.files;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import ng.jiji.utils.images.ImageUtils;
import ng.jiji.utils.streams.Streams;

/**
 * Uploads an image no larger than maxSize pixels on its longer side: a larger image is scaled down
 * and sent as JPEG. Content that does not decode as an image is sent unchanged.
 */
public class FileLimitedImageSource implements IFileSource {

    private static final int JPEG_QUALITY = 90;

    private final IFileSource source;
    private final int maxSize;
    private byte[] content;
    private boolean converted;

    public FileLimitedImageSource(IFileSource source, int maxSize) {
        this.source = source;
        this.maxSize = maxSize;
    }

    @Override
    public String getFileName() {
        String name = source.getFileName();
        if (!isConverted() || name == null) return name;
        int dot = name.lastIndexOf('.');
        return (dot > 0 ? name.substring(0, dot) : name) + ".jpg";
    }

    @Override
    public String getMimeType() {
        return isConverted() ? "image/jpeg" : source.getMimeType();
    }

    @Override
    public InputStream openInputStream() throws IOException {
        return isConverted() ? new ByteArrayInputStream(content) : source.openInputStream();
    }

    private synchronized boolean isConverted() {
        if (content == null && !converted) {
            converted = true;
            content = convert();
        }
        return content != null;
    }

    /** The scaled JPEG, or null when the image is small enough or does not decode. */
    private byte[] convert() {
        File temp = null;
        try {
            temp = File.createTempFile("upload", ".img");
            try (InputStream in = source.openInputStream(); FileOutputStream out = new FileOutputStream(temp)) {
                if (in == null) return null;
                Streams.copyStream(in, out);
            }
            int[] size = ImageUtils.readImageSize(temp);
            if (size == null || Math.max(size[0], size[1]) <= maxSize) return null;
            Bitmap bitmap = ImageUtils.readDownscaledBitmap(temp, maxSize);
            if (bitmap == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            bitmap.recycle();
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (temp != null) temp.delete();
        }
    }
}
