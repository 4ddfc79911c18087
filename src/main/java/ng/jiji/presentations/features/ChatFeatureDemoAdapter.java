/*
 * Supplies the four chat demo page layouts, in this order, to the layout-based pager adapter.
 */
package ng.jiji.presentations.features;

import ng.jiji.presentations.R;
import ng.jiji.views.pager.LayoutsPagerAdapter;

public class ChatFeatureDemoAdapter extends LayoutsPagerAdapter {

	public ChatFeatureDemoAdapter() {
		super(R.layout.page_chat_demo1, R.layout.page_chat_demo2, R.layout.page_chat_demo3, R.layout.page_chat_demo4);
	}
}
