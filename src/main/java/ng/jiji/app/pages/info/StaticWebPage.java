package ng.jiji.app.pages.info;

import ng.jiji.app.R;

/**
 * Shows a page bundled with the app (file:///android_asset/...), such as the safety tips. The
 * request's user extra holds the visible title.
 */
public class StaticWebPage extends BaseWebPage {

	public StaticWebPage() {
		super();
		layout = R.layout.fragment_asset_web;
	}

	@Override
	protected CharSequence getTitle() {
		String title = request == null ? null : request.getUserExtra();
		return title != null ? title : super.getTitle();
	}

	@Override
	public String getPageName() {
		return "StaticWebPage";
	}
}
