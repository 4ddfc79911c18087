package ng.jiji.app.promo;

import android.os.AsyncTask;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import ng.jiji.bl_entities.promo.PromoBanner;
import com.caverock.androidsvg.SVG;

/**
 * Downloads and parses a promo banner's SVG image (the url passed to execute), then hands it to
 * the view, if the view is still there.
 */
public class BannerLoadTask extends AsyncTask<String, Void, SVG> {

    private final WeakReference<IBannerView> viewRef;
    private final PromoBanner banner;

    public BannerLoadTask(IBannerView view, PromoBanner banner) {
        this.viewRef = new WeakReference<>(view);
        this.banner = banner;
    }

    @Override
    protected SVG doInBackground(String... urls) {
        if (urls == null || urls.length == 0 || urls[0] == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return SVG.getFromInputStream(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(SVG svg) {
        IBannerView view = viewRef.get();
        if (view != null) {
            view.showPromoBanner(banner, svg);
        }
    }
}
