package ng.jiji.youtube;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Plays a YouTube video (given by its id or link) full screen in a web view of the embed player.
 */
public class YouTubeActivity extends Activity {

    private static final String EXTRA_VIDEO = "video";

    public static Intent createIntent(Context context, String video) {
        return new Intent(context, YouTubeActivity.class).putExtra(EXTRA_VIDEO, video);
    }

    /**
     * The video id of a watch or short link, or the string itself when it is an id.
     */
    static String videoId(String video) {
        if (video == null) return "";
        String v = video.trim();
        int q = v.indexOf("v=");
        if (q >= 0) {
            v = v.substring(q + 2);
            int amp = v.indexOf('&');
            return amp >= 0 ? v.substring(0, amp) : v;
        }
        int slash = v.lastIndexOf('/');
        if (slash >= 0) {
            v = v.substring(slash + 1);
        }
        int query = v.indexOf('?');
        return query >= 0 ? v.substring(0, query) : v;
    }

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        setContentView(webView);
        webView.loadUrl("https://www.youtube.com/embed/"
                + videoId(getIntent().getStringExtra(EXTRA_VIDEO)) + "?autoplay=1");
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
