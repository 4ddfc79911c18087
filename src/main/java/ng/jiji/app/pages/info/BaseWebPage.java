/*
 * Shows a web address inside a WebView, sending the app's identity headers and cookies.
 * onViewCreated binds the WebView and takes the URL and title from the page request; loadPage then
 * shows the loading state and starts PrepareAndOpenWebPageTask. That task builds the User-Agent,
 * Device-ID and push-token headers off the main thread and, if the page is still alive, calls
 * loadUrlWithCookies. loadUrlWithCookies configures the WebView, copies the stored app cookies
 * plus a hide-app flag into the WebView cookie manager and loads the URL. Progress and completion
 * come back through the IPageLoadDelegate methods, which drive the top bar's indicators, and the
 * reload button repeats the whole sequence.
 */
package ng.jiji.app.pages.info;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.app.config.identity.IDeviceIDProvider;
import ng.jiji.app.net.ApiPrefs;
import ng.jiji.app.pages.info.webview.DefaultWebChromeClient;
import ng.jiji.app.pages.info.webview.DefaultWebViewClient;
import ng.jiji.app.pages.info.webview.IPageLoadDelegate;
import ng.jiji.app.views.bars.BarAppearance;
import ng.jiji.app.views.bars.TopBar;
import ng.jiji.utils.collections.Sets;
import ng.jiji.views.loaders.LoadingCircle;

/**
 * A general ancestor for internal web-page actions.
 */
public class BaseWebPage extends BasePage
	implements IPageLoadDelegate {

	/** Web-view to display web-content. */
	protected WebView webView;
	/** Web-page title. */
	private CharSequence pageTitle;
	/** Web-page address. */
	protected String url;
	/** Reload button. */
	private View reload;
	/** Loading progress indicator. */
	private View progress;
	/** Loading indicator. */
	private LoadingCircle loading;


	/** Default ctor. */
	public BaseWebPage() {
		super();
		layout = R.layout.fragment_web_action;
	}


	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		// Order matters: the WebView must be bound and url set before loadPage, because
		// loadUrlWithCookies uses both.
		bindSubviews(rootView);
		setInitialData(request);
		loadPage();
	}


	private void bindSubviews(View rootView) {
		webView = (WebView) rootView.findViewById(R.id.webview);
	}


	/**
	 * Reads initial data from the page request.
	 * @param request page request.
	 */
	protected void setInitialData(final PageRequest request) {
		// Subclasses may override this method; url and pageTitle can come back null, and getTitle
		// then falls back to the promo string.
		url = request.getExtraUrl();
		pageTitle = request.getExtra();
		// The bars were set up before the title was read.
		callbacks.topbar().setTitle(getTitle());
	}


	@Override
	public int getTopBarLayout() {
		return R.layout.menu_def_back_loading;
	}


	@Override
	public void setupTopBar(final TopBar topBar) {
		super.setupTopBar(topBar);
		// bind reload button
		reload = topBar.findViewById(R.id.reload);
		// Either view may be absent from the top bar layout, so setLoading and
		// onPageLoadingProgress null-check each one.
		progress = topBar.findViewById(R.id.progressBar);
		if (reload != null) {
			reload.setOnClickListener(this);
		}
		loading = (LoadingCircle) topBar.findViewById(R.id.loading);
	}


	/** Sets-up the loading indicator.
	 * @param displayed loading/reload button.
	 */
	public void setLoading(boolean displayed) {
		// Passing true shows the loading circle and progress bar and hides reload; false does the
		// reverse, so reload is offered only while no load is shown as running.
		if (loading != null)
			loading.setVisibility(displayed ? View.VISIBLE : View.GONE);
		if (reload != null)
			reload.setVisibility(displayed ? View.GONE : View.VISIBLE);
		if (progress != null)
			progress.setVisibility(displayed ? View.VISIBLE : View.GONE);
	}


	@Override
	protected Set<Integer> getTopBarButtons() {
		return Sets.newHashSet(
				R.id.title,
				R.id.reload
		);
	}


	@Override
	protected BarAppearance getBottomBarAppearance() {
		return BarAppearance.HIDDEN;
	}


	@Override
	protected CharSequence getTitle() {
		return (pageTitle == null) ? getString(R.string.app_promo) : pageTitle;
	}


	/**
	 * Handle clicks on view objects.
	 * @param v view object, got the click event.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.reload) {
			loadPage();
		} else {
			super.onClick(v);
		}
	}


	/**
	 * Loads the page data.
	 */
	protected void loadPage() {
		setLoading(true);
		(new PrepareAndOpenWebPageTask(this,
				JijiApp.app().getDeviceIDProvider())).execute();
	}


	/**
	 * Loads web address in the web-view.
	 */
	protected void loadUrlWithCookies(Map<String, String> headers) {
		// Settings and both clients are applied again on every load, reloads included, and the
		// clients get this page as their delegate.
		setWebSettings(webView.getSettings());
		webView.setWebChromeClient(new DefaultWebChromeClient(this));
		webView.setWebViewClient(new DefaultWebViewClient(this));
		String cookies = requestWebCookies();
		// The merged cookie string is sent as the Cookie header of the first request as well as
		// being stored in the cookie manager.
		if (cookies != null && !cookies.isEmpty())
			headers.put("Cookie", cookies);
		webView.loadUrl(url, headers);
	}


	private void setWebSettings(final WebSettings settings) {

		settings.setDomStorageEnabled(true);
		settings.setJavaScriptEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setBuiltInZoomControls(true);

		// The app cache has no size cap and lives in the app's cache directory.
		settings.setAppCacheMaxSize(Long.MAX_VALUE);
		settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
		settings.setPluginState(WebSettings.PluginState.ON);
	}


	protected String requestWebCookies() {

		// CookieSyncManager is created first because the sync() call at the end goes through its
		// getInstance.
		CookieSyncManager.createInstance(getApplicationContext());
		CookieManager cookieManager = CookieManager.getInstance();
		// clear the old web-view cookies
		cookieManager.removeSessionCookie();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			cookieManager.removeAllCookies(success -> {});

		cookieManager.setAcceptCookie(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.setAcceptThirdPartyCookies(webView, true);
		}

		// append the hide-app flag to the stored cookies
		String cookies = JijiApp.app().getCookieStore().getCookiesString();
		// Example: a stored "a=1; b=2" becomes "a=1; b=2;hide-app=1;", and a null or empty store
		// yields just "hide-app=1;".
		if (cookies == null || cookies.isEmpty())
			cookies = "hide-app=1;";
		else {
			if (!cookies.endsWith(";"))
				cookies += ";";
			cookies += "hide-app=1;";
		}

		// split drops trailing empty parts and the isEmpty check skips any left between adjacent
		// separators; in the example the parts are "a=1", " b=2" and "hide-app=1", each set for
		// the bare, dot-prefixed and star-prefixed root domain.
		String[] cookiesData = cookies.split(";");
		for (String cookie : cookiesData) {
			if (!cookie.isEmpty()) {
				cookieManager.setCookie(ApiPrefs.ROOT_DOMAIN, cookie + ";");
				cookieManager.setCookie("." + ApiPrefs.ROOT_DOMAIN, cookie + ";");
				cookieManager.setCookie("*." + ApiPrefs.ROOT_DOMAIN, cookie + ";");
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// flush() is called only from Lollipop on, while the CookieSyncManager sync below runs
			// on every version.
			cookieManager.flush();
		}

		CookieSyncManager.getInstance().sync();
		return cookies;
	}


	@Override
	public void onPageLoaded() {
		// A finishing page skips the indicator update, since this callback can arrive after the
		// page is closed.
		if (!isFinishing())
			setLoading(false);
	}


	@Override
	public void onPageLoadingProgress(final int percent) {
		if (progress != null) {
			try {
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) progress.getLayoutParams();
				// The bar's share of its LinearLayout row follows the percent through its weight,
				// e.g. 40 gives weight 40 relative to its siblings; other layout param types make
				// the cast throw, which is logged.
				p.weight = percent;
				progress.setLayoutParams(p);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	public boolean interceptUrlLoading(String url) {
		// Returns false for every URL; a subclass can override this to handle some URLs itself.
		return false;
	}


	@Override
	protected int getAdjustWindowMode() {
		// The window is neither resized nor panned when the soft keyboard appears.
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
	}


	@Override
	public String getPageName() {
		return "Webview";
	}


	private static class PrepareAndOpenWebPageTask
			extends AsyncTask<Void, Void, Map<String, String> > {

		/**
		 * Both references are weak so the task does not keep a closed page or the provider alive.
		 */
		private final WeakReference<BaseWebPage> pageRef;
		private final WeakReference<IDeviceIDProvider> deviceIDProviderRef;


		PrepareAndOpenWebPageTask(BaseWebPage page, IDeviceIDProvider deviceIDProvider) {
			pageRef = new WeakReference<>(page);
			deviceIDProviderRef = new WeakReference<>(deviceIDProvider);
		}


		@Override
		protected Map<String, String> doInBackground(Void... unused) {
			Map<String, String> headers = new HashMap<>();
			// Device-ID and Android-Push-ID are added only when non-null; any exception from the
			// provider leaves just the User-Agent header.
			headers.put("User-Agent", "Android/JiJi/4.5.6.0");
			try {
				IDeviceIDProvider deviceIDProvider = deviceIDProviderRef.get();
				if (deviceIDProvider != null) {
					String devID = deviceIDProvider.getDeviceID();
					if (devID != null)
						headers.put("Device-ID", devID);
					String pushToken = deviceIDProvider.getPushToken();
					if (pushToken != null)
						headers.put("Android-Push-ID", pushToken);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return headers;
		}


		@Override
		protected void onPostExecute(Map<String, String> headers) {
			BaseWebPage page = pageRef.get();
			// The page may be collected or finishing by the time the headers are ready; then
			// nothing loads and the loading indicator stays as it was.
			if (page != null && !page.isFinishing())
				page.loadUrlWithCookies(headers);
		}
	}

}
