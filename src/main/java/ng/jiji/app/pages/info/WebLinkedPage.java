package ng.jiji.app.pages.info;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import ng.jiji.app.R;
import ng.jiji.app.api.DeepLinkSource;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.deeplinks.DeepLink;

/**
 * A web page whose links to the app's own pages (jiji://content/...) open those pages in the app
 * instead of the web view.
 */
public class WebLinkedPage extends BaseWebPage {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public WebLinkedPage() {
		super();
		layout = R.layout.fragment_web_listing;
	}

	/**
	 * Called for every request of the page, on the web view's threads. Only app links are
	 * intercepted, and the page they name is opened on the main thread.
	 */
	@Override
	public boolean interceptUrlLoading(String url) {
		if (url == null || !"jiji".equals(Uri.parse(url).getScheme())) {
			return false;
		}
		final PageRequest request = DeepLink.parseDeepLink(getApplicationContext(), url, DeepLinkSource.IN_APP_PAGE);
		if (request == null) {
			return false;
		}
		mainHandler.post(() -> {
			if (!isFinishing()) {
				open(request);
			}
		});
		return true;
	}

	@Override
	public String getPageName() {
		return "WebLinked";
	}
}
