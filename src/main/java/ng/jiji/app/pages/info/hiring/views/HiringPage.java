package ng.jiji.app.pages.info.hiring.views;

import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.net.ApiPrefs;
import ng.jiji.app.pages.info.BaseWebPage;

/**
 * The "we are hiring" landing. The request's url is the hiring deep link's query: either the
 * landing's own address, or parameters (such as utm ones) for the site's careers page.
 */
public class HiringPage extends BaseWebPage {

	public HiringPage() {
		super();
		layout = R.layout.fragment_hiring_jiji;
	}

	@Override
	protected void setInitialData(PageRequest request) {
		super.setInitialData(request);
		if (url == null || !url.startsWith("http")) {
			url = ApiPrefs.WEB_API + "/careers" + (url == null || url.isEmpty() ? "" : "?" + url);
		}
	}

	@Override
	protected CharSequence getTitle() {
		return getString(R.string.info_hiring_title);
	}

	@Override
	public String getPageName() {
		return "Hiring";
	}
}
