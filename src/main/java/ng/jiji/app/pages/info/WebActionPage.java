package ng.jiji.app.pages.info;

import ng.jiji.app.R;

/**
 * Opens a site link that performs an action on the user's account (such as a mail "click" link),
 * with the app's cookies.
 */
public class WebActionPage extends BaseWebPage {

	public WebActionPage() {
		super();
		layout = R.layout.fragment_web_action;
	}

	@Override
	public String getPageName() {
		return "WebAction";
	}
}
