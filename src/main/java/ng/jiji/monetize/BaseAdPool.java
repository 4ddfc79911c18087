package ng.jiji.monetize;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * A pool of ads of one source, made from one entry of the ad config: the entry's "source" names
 * it, "required_flag" (optional) is the flag it needs, "position" is the number of list items
 * before its first banner and "step" the number between its banners (0: one banner only).
 * Subclasses load ads ahead and hand out one view per list cell.
 */
public abstract class BaseAdPool {

    private static final int DEFAULT_POSITION = 4;

    protected final WeakReference<Context> context;
    private final String source, requiredFlag;
    private final int position, step;

    protected volatile boolean isFinishing = false;
    /** No download starts before this time (ms); 0 when nothing holds it back. */
    protected long nextDownloadTime = 0;
    /** The content URL that requests send for targeting, if any. */
    protected String contentUrl;

    protected BaseAdPool(Context context, JSONObject config) {
        this.context = new WeakReference<>(context);
        if (config == null) {
            config = new JSONObject();
        }
        source = config.optString("source", "");
        String flag = config.optString("required_flag", "");
        requiredFlag = flag.isEmpty() ? null : flag;
        position = Math.max(0, config.optInt("position", DEFAULT_POSITION));
        step = Math.max(0, config.optInt("step", 0));
    }

    public String getSource() {
        return source;
    }

    public boolean hasRequiredFlag() {
        return requiredFlag != null;
    }

    public String getRequiredflag() {
        return requiredFlag;
    }

    public int getPosition() {
        return position;
    }

    public int getStep() {
        return step;
    }

    public void setIsFinishing(boolean finishing) {
        isFinishing = finishing;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    /** Starts a download when the pool is in use and holds no ad (or when forced). */
    public void prepareNextAd(boolean force) {
        if (isFinishing) {
            return;
        }
        if (force || !isAdReady()) {
            download();
        }
    }

    protected abstract void download();

    protected abstract boolean isAdReady();

    /** The view of the next ad for a list cell; convertView may be reused. */
    public abstract View cellWithAd(View convertView, ViewGroup parent, LayoutInflater inflater);
}
