package ng.jiji.app.storage.svg;

import android.content.Context;
import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ng.jiji.svg.SVGRenderer;

/**
 * Shows icons that come as symbols of an SVG sprite bundle (one file holding many
 * &lt;symbol id="..."&gt;). Bundles are downloaded once per process; each icon is rendered at the
 * loader's size off the main thread.
 */
public class SVGLoader {

    private static final Map<String, String> BUNDLES = new ConcurrentHashMap<>();
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final int width;
    private final int height;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SVGLoader(Context context, int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Shows the symbol in the view; the view stays as it is when the bundle or the symbol can't be
     * had. A view reused for another icon before this one is ready gets only the later one.
     */
    public void load(ImageView view, String bundleUrl, String symbolId) {
        if (bundleUrl == null || symbolId == null) {
            return;
        }
        final String key = bundleUrl + "#" + symbolId;
        view.setTag(key);
        EXECUTOR.execute(() -> {
            try {
                String bundle = BUNDLES.get(bundleUrl);
                if (bundle == null) {
                    bundle = download(bundleUrl);
                    BUNDLES.put(bundleUrl, bundle);
                }
                String document = symbolDocument(bundle, symbolId);
                if (document == null) {
                    return;
                }
                Picture picture = new SVGRenderer().render(SVG.getFromString(document), width, height);
                handler.post(() -> {
                    if (key.equals(view.getTag())) {
                        view.setImageDrawable(new PictureDrawable(picture));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private static String download(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * A stand-alone SVG document holding just the symbol's content, with the symbol's viewBox;
     * null when the bundle has no such symbol.
     */
    static String symbolDocument(String bundle, String symbolId) {
        Matcher m = Pattern.compile("<symbol\\b([^>]*)\\bid=\"" + Pattern.quote(symbolId) + "\"([^>]*)>(.*?)</symbol>",
                Pattern.DOTALL).matcher(bundle);
        if (!m.find()) {
            return null;
        }
        Matcher viewBox = Pattern.compile("viewBox=\"([^\"]*)\"").matcher(m.group(1) + m.group(2));
        return "<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\""
                + (viewBox.find() ? " viewBox=\"" + viewBox.group(1) + "\"" : "")
                + ">" + m.group(3) + "</svg>";
    }
}
