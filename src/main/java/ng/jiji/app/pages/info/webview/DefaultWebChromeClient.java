package ng.jiji.app.pages.info.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Passes the web view's loading progress on to the delegate.
 */
public class DefaultWebChromeClient extends WebChromeClient {

    private final IPageLoadDelegate delegate;

    public DefaultWebChromeClient(IPageLoadDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (delegate != null) {
            delegate.onPageLoadingProgress(newProgress);
        }
    }
}
