/*
 * Routes page and resource requests in a WebView through an optional delegate, and tells the
 * delegate once when the first page finishes loading. Both shouldInterceptRequest overloads ask
 * shouldOverrideUrlLoading. A URL the delegate claims gets a one-space HTML body instead of being
 * fetched. Each overload does this check only on its own API level range.
 */
package ng.jiji.app.pages.info.webview;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;

import ng.jiji.utils.texts.CharEncoding;

public class DefaultWebViewClient extends WebViewClient {

    /**
     * Set by the first onPageFinished, so onPageLoaded reaches the delegate once per client even
     * when later pages finish.
     */
    private boolean initialPageLoaded = false;

    private final IPageLoadDelegate delegate;

    public DefaultWebViewClient(IPageLoadDelegate delegate) {
        this.delegate = delegate;
    }

    private WebResourceResponse getEmptyResponseHtml() {
        return new WebResourceResponse("text/html",
                CharEncoding.UTF_8.name(), new ByteArrayInputStream(new byte[] {' '}));
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // From API 21 on, this overload does the delegate check. The opposite version check in the
        // string overload stops the same URL from being checked there a second time.
        if (Build.VERSION.SDK_INT >= 21
                && shouldOverrideUrlLoading(view, request.getUrl().toString())) {
            return getEmptyResponseHtml();
        } else {
            return super.shouldInterceptRequest(view, request);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (Build.VERSION.SDK_INT < 21
                && shouldOverrideUrlLoading(view, url)) {
            return getEmptyResponseHtml();
        } else {
            return super.shouldInterceptRequest(view, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returns false without a delegate, so the WebView loads the URL itself.
        return delegate != null && delegate.interceptUrlLoading(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if (!initialPageLoaded) {
            initialPageLoaded = true;

            if (delegate != null) {
                delegate.onPageLoaded();
            }
        }
    }
}
