package ng.jiji.app.pages.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the thumbnails of the gallery grid off the main thread: the media store's own thumbnail
 * of the image id, else the image file decoded down to about the cell size. Recent thumbnails
 * stay in memory; a cell reused for another image before its thumbnail is ready is not
 * overwritten.
 */
class GalleryImageLoader {

    private final ContentResolver resolver;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    GalleryImageLoader(Context context) {
        this.resolver = context.getApplicationContext().getContentResolver();
    }

    void loadImageFromFileOrGalleryId(ImageView imageView, String imagePath, int imageId, int size) {
        final String key = imageId + ":" + imagePath;
        imageView.setTag(key);
        Bitmap cached = memory.get(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageDrawable(null);
        executor.execute(() -> {
            Bitmap bitmap = load(imagePath, imageId, size);
            if (bitmap == null) {
                return;
            }
            memory.put(key, bitmap);
            mainHandler.post(() -> {
                if (key.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            });
        });
    }

    private Bitmap load(String imagePath, int imageId, int size) {
        try {
            Bitmap thumb = MediaStore.Images.Thumbnails.getThumbnail(resolver, imageId,
                    MediaStore.Images.Thumbnails.MINI_KIND, null);
            if (thumb != null) {
                return thumb;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (imagePath == null) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (size > 0 && bounds.outWidth / (options.inSampleSize * 2) >= size
                    && bounds.outHeight / (options.inSampleSize * 2) >= size) {
                options.inSampleSize *= 2;
            }
            return BitmapFactory.decodeFile(imagePath, options);
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }
}
