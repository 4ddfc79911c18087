package ng.jiji.app.pages.info;

import ng.jiji.app.R;

/**
 * Shows a web site (terms, privacy policy, landings); its links open inside the page.
 */
public class WebSitePage extends BaseWebPage {

	public WebSitePage() {
		super();
		layout = R.layout.fragment_web_site;
	}

	@Override
	public String getPageName() {
		return "WebSite";
	}
}
