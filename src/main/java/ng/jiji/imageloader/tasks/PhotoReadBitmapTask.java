package ng.jiji.imageloader.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;

import ng.jiji.imageloader.ImageLoader;
import ng.jiji.networking.tasks.FileDownloadTask;

/**
 * Reads the full-size bitmap of a URL from its cache file, downloading it there first when the
 * file is missing, and hands it to the listener on the main thread.
 */
public class PhotoReadBitmapTask extends AsyncTask<Void, Void, Bitmap> {

    private static final int RETRIES = 2;

    private final String url;
    private final File cacheFile;
    private final ImageLoader.IBitmapListener listener;

    public PhotoReadBitmapTask(String url, File cacheFile, ImageLoader.IBitmapListener listener) {
        this.url = url;
        this.cacheFile = cacheFile;
        this.listener = listener;
    }

    /**
     * Runs on the thread pool, so several reads go on at once.
     */
    public void execute() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        try {
            if (!cacheFile.canRead() || cacheFile.length() == 0) {
                if (FileDownloadTask.downloadFile(cacheFile, url, RETRIES) != 200) {
                    return null;
                }
            }
            return BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (listener == null) {
            return;
        }
        if (bitmap != null) {
            listener.onBitmap(bitmap);
        } else {
            listener.onFail();
        }
    }
}
