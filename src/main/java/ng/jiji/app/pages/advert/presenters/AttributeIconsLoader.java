package ng.jiji.app.pages.advert.presenters;

import android.graphics.Picture;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import ng.jiji.app.JijiApp;
import ng.jiji.app.pages.advert.interfaces.IAttributeIconLoader;
import ng.jiji.app.utils.Utils;
import ng.jiji.networking.base.NetworkResponse;
import com.caverock.androidsvg.SVG;
import ng.jiji.svg.SVGRenderer;
import ng.jiji.utils.interfaces.BaseResponse;
import ng.jiji.utils.interfaces.IBaseRequestCallback;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads attribute icons as SVG text, renders them to drawables off the main thread, and delivers
 * them on the main thread. Delivery stops while the lifecycle owner is stopped.
 */
public class AttributeIconsLoader implements IAttributeIconLoader {

    /**
     * Cache of attribute name to SVG text, shared by all categories. It is filled and read only
     * inside executor tasks.
     */
    private final Map<String, String> attrIcons = new HashMap<>();
    private ExecutorService executor;
    private Handler handler;

    /**
     * Set on ON_STOP, so results finished while stopped are dropped rather than queued.
     */
    private boolean isFinishing = false;

    @SuppressWarnings("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void connectViewCallbacks() {
        isFinishing = false;
    }

    @SuppressWarnings("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void disconnectViewCallbacks() {
        isFinishing = true;
    }

    @Override
    public void loadAttributeIcon(
            int categoryId,
            String attrName,
            IBaseRequestCallback<Drawable> drawableResponseCallback,
            int w, int h) {
        getExecutor().execute(new SVGIconLoadTask(
                categoryId,
                attrName,
                drawableResponseCallback,
                w, h));
    }

    /**
     * Recreates the executor after clear() or shutdown. The handler uses the main looper, so
     * callbacks always run on the main thread.
     */
    private ExecutorService getExecutor() {
        if(executor == null || executor.isShutdown() || executor.isTerminated()) {
            executor = Executors.newSingleThreadExecutor();
            handler = new Handler(Looper.getMainLooper());
        }
        return executor;
    }

    @Override
    public void clear() {
        // shutdown() still lets queued tasks run; they publish only if not finishing.
        if(executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
        executor = null;
    }

    private class SVGIconLoadTask implements Runnable {

        private final int categoryId;
        private final String attrName;
        private final IBaseRequestCallback<Drawable> drawableResponseCallback;
        private final int width;
        private final int height;

        SVGIconLoadTask(
                int categoryId,
                String attrName,
                IBaseRequestCallback<Drawable> drawableResponseCallback,
                int width,
                int height) {
            this.categoryId = categoryId;
            this.attrName = attrName;
            this.drawableResponseCallback = drawableResponseCallback;
            this.width = width;
            this.height = height;
        }

        @Override
        public void run() {
            String svg = attrIcons.get(attrName);

            // Lookup order is the in-memory map, then a fetch with a 7-day window (604,800,000
            // ms), then a fetch with a 1 ms window. The last fetch happens only if the first
            // succeeded but lacked this attribute.
            if(svg == null) {
                // try to load cached
                NetworkResponse<JSONArray> iconsRes = JijiApp.app().getApi().getAttributeIcons(
                        categoryId,
                        TimeUnit.DAYS.toMillis(7));

                if(iconsRes.isSuccess() && iconsRes.getResult() != null) {
                    // parse
                    parseIcons(iconsRes.getResult(), attrIcons);

                    // refresh local copy
                    svg = attrIcons.get(attrName);

                    if(svg == null) {
                        // try to load not cached
                        iconsRes = JijiApp.app().getApi().getAttributeIcons(
                                categoryId,
                                1);

                        if(iconsRes.isSuccess() && iconsRes.getResult() != null) {
                            // parse
                            parseIcons(iconsRes.getResult(), attrIcons);

                            // refresh local copy
                            svg = attrIcons.get(attrName);
                        }
                    }
                }
            }

            // A failed first fetch ends here with no retry.
            if(svg == null) {
                publishResponse(new BaseResponse<>(null, Status.S_ERROR));
                return;
            }

            // A null SVG, a null picture or any exception all end in S_ERROR below.
            try {
                // parse svg icon data
                SVG loadedSVG = SVG.getFromString(svg);

                if (loadedSVG != null) {
                    // to picture
                    SVGRenderer renderer = new SVGRenderer();
                    Picture picture = renderer.render(loadedSVG, width, height);

                    if (picture != null) {
                        // drawable
                        PictureDrawable drawable = new PictureDrawable(picture);
                        // post result
                        publishResponse(new BaseResponse<>(drawable, Status.S_OK));
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            publishResponse(new BaseResponse<>(null, Status.S_ERROR));
        }

        void publishResponse(BaseResponse<Drawable> response) {
            // handler stays null until the first load has created the executor.
            if(handler == null || isFinishing) {
                Utils.log("didn't post result due to isFinishing: " + isFinishing);
                return;
            }

            handler.post(() -> {
                // Checked again because ON_STOP may arrive between post() and this run.
                if(!isFinishing) {
                    drawableResponseCallback.onResult(response);
                } else {
                    Utils.log("didn't call onResult due to isFinishing: "
                            + isFinishing);
                }
            });
        }

        private void parseIcons(JSONArray iconsArray, Map<String, String> outMap) {
            // Entries are read from last to first, and later puts overwrite earlier ones. For a
            // duplicate attr_name, the entry with the lowest index is kept. The map is merged
            // into, never cleared.
            for (int i = iconsArray.length() - 1; i >= 0; i--) {
                JSONObject obj = iconsArray.optJSONObject(i);

                if (obj != null) {
                    String attrName = JSON.optString(obj, "attr_name");
                    String icon = JSON.optString(obj, "icon");

                    // Entries missing either field are skipped.
                    if(attrName != null && icon != null) {
                        outMap.put(attrName, icon);
                    }
                }
            }
        }

    }

}
