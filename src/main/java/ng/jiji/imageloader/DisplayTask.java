/*
 * Reads a downscaled bitmap from the local file named by the photo's URL, using the photo's size
 * limit, and posts the result to the main thread. run does the file read on whatever thread
 * executes it, then sends a message to a handler bound to the main looper. The handler sets the
 * view's URL tag and calls the photo's displayer with LOADED_FROM_FILE, or with a null bitmap when
 * reading failed.
 */
package ng.jiji.imageloader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import java.io.File;

import ng.jiji.utils.images.ImageUtils;

class DisplayTask implements Runnable {
    private final PhotoToLoad photoToLoad;

    private final Handler handler;

    DisplayTask(PhotoToLoad p) {
        photoToLoad = p;
        handler = new DisplayHandler(p);
    }

    public void run() {
        Bitmap bitmap = ImageUtils.readDownscaledBitmap(new File(photoToLoad.getUrl()), photoToLoad.getLimitSizes());
        if (bitmap != null) {
            // The message code is the URL hash; the handler ignores it and reads only the bitmap
            // in obj.
            Message msg = handler.obtainMessage(photoToLoad.getUrl().hashCode(), bitmap);
            handler.sendMessage(msg);
        } else {
            // No bitmap: an empty message tells the displayer, which shows the error state.
            handler.sendEmptyMessage(photoToLoad.getUrl().hashCode());
        }
    }

    private static class DisplayHandler extends Handler {

        private final PhotoToLoad photoToLoad;

        DisplayHandler(PhotoToLoad p) {
            super(Looper.getMainLooper());
            photoToLoad = p;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                Bitmap bitmap = (Bitmap) msg.obj;
                ImageView imageView = photoToLoad.getImageView();
                if (imageView != null) {
                    imageView.setTag(R.id.img_url_tag, bitmap == null ? null : photoToLoad.getUrl());
                    photoToLoad.getImageLoadingStateDisplayer().showImage(photoToLoad, bitmap, ImageLoadingState.LOADED_FROM_FILE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
