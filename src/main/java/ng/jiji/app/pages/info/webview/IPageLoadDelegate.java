package ng.jiji.app.pages.info.webview;

/**
 * What a web page's clients report to the page that shows it.
 */
public interface IPageLoadDelegate {

    /** The first page has finished loading. */
    void onPageLoaded();

    /** Loading progress, 0..100. */
    void onPageLoadingProgress(int percent);

    /** Returns true to keep the web view from loading the url. */
    boolean interceptUrlLoading(String url);
}
