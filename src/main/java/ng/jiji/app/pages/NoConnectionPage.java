/*
 * Page with a fixed error layout and title, whose image, when present, asks the router to refresh
 * the current page on tap.
 */
package ng.jiji.app.pages;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.util.Set;

import ng.jiji.app.R;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.utils.collections.Sets;

public class NoConnectionPage extends BasePage {
	
	public NoConnectionPage() {
		layout = R.layout.noconnection_fragment;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The layout may lack this id, so the click handler is attached only when the lookup finds
		// the view.
		ImageView refreshTrigger = (ImageView) view.findViewById(R.id.image);
		if (refreshTrigger != null)
			refreshTrigger.setOnClickListener((v) -> getRouter().refreshPage());
	}

	@Override
	protected Set<Integer> getTopBarButtons() {
		return Sets.newHashSet(R.id.title);
	}

	@Override
	public String getPageName() {
		return "NoConnection";
	}

	@Override
	protected CharSequence getTitle() {
		return "Connection Error";
	}

}
