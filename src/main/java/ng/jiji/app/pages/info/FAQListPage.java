/*
 * Builds a FAQ menu from hard-coded entries chosen by the request's id. The default root list
 * holds category items, one of them added only when premium services are enabled, and ids 1, 2, 4,
 * 5, 6 and 7 each select a list of document items. addItemViews inflates one FAQItemHolder per
 * item and tags each row with its holder. Taps go to onClick, which opens a FAQ request for a
 * category or a bundled HTML asset for a document.
 */
package ng.jiji.app.pages.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.base.view.BasePage;

/**
 * FAQ list menu.
 */
public class FAQListPage extends BasePage {

	/** Container to be filled by FAQ items. */
	private ViewGroup parent;



	/** Default ctor. */
	public FAQListPage() {
		super();
		layout = R.layout.fragment_faq_home;
	}


	@Override
	protected CharSequence getTitle() {
		// A positive region id is passed to getString, so it must be a string resource id; its
		// text follows the "FAQ - " prefix.
		if (request != null && request.getRegionId() > 0) {
			return "FAQ - " + getString(request.getRegionId());
		} else {
			return getString(R.string.faq);
		}
	}


	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);
		parent = (ViewGroup) rootView.findViewById(R.id.faq_root);
		// Any request id without a matching case, such as 0 or 3, gets the root list.
		List<BaseFAQItem> faqList = getFAQItemsForRoot(request.getId());
		addItemViews(faqList);
	}


	private List<BaseFAQItem> getFAQItemsForRoot(int rootListId) {
		List<BaseFAQItem> list = new ArrayList<>();
		switch (rootListId) {
			case 1:
				list.add(new FAQDocItem(8, R.string.faq8));
				list.add(new FAQDocItem(9, R.string.faq9));
				list.add(new FAQDocItem(10, R.string.faq10));
				list.add(new FAQDocItem(11, R.string.faq11));
				break;
			case 2:
				list.add(new FAQDocItem(12, R.string.faq12));
				list.add(new FAQDocItem(13, R.string.faq13));
				list.add(new FAQDocItem(14, R.string.faq14));
				list.add(new FAQDocItem(15, R.string.faq15));
				break;
			case 4:
				list.add(new FAQDocItem(16, R.string.faq16));
				list.add(new FAQDocItem(17, R.string.faq17));
				break;
			case 5:
				list.add(new FAQDocItem(30, R.string.faq30));
				list.add(new FAQDocItem(31, R.string.faq31));
				break;
			case 6:
				list.add(new FAQDocItem(18, R.string.faq18));
				list.add(new FAQDocItem(19, R.string.faq19));
				list.add(new FAQDocItem(20, R.string.faq20));
				list.add(new FAQDocItem(21, R.string.faq21));
				list.add(new FAQDocItem(22, R.string.faq22));
				break;
			case 7:
				list.add(new FAQDocItem(26, R.string.faq26));
				list.add(new FAQDocItem(27, R.string.faq27));
				break;

			default:
				// A tapped category opens a FAQ request carrying its id; the case labels above use
				// these same ids.
				list.add(new FAQListItem(1, R.string.faq1, R.drawable.faq1));
				list.add(new FAQListItem(2, R.string.faq2, R.drawable.faq2));
				list.add(new FAQListItem(4, R.string.faq4, R.drawable.faq4));
				list.add(new FAQListItem(5, R.string.faq5, R.drawable.faq5));
				if (JijiApp.app().getConfigProvider().getPrefs().isPremiumServicesEnabled())
					list.add(new FAQListItem(6, R.string.faq6, R.drawable.faq6));
				list.add(new FAQListItem(7, R.string.faq7, R.drawable.faq7));
				break;

		}
		return list;
	}


	private void addItemViews(List<BaseFAQItem> items) {
		// Clearing first keeps repeated calls from stacking duplicate rows.
		parent.removeAllViews();
		FAQItemHolder holder = null;
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		for (BaseFAQItem item : items) {
			holder = new FAQItemHolder(
					inflater.inflate(FAQItemHolder.LAYOUT, parent, false),
					this);
			holder.fill(item);
			parent.addView(holder.itemView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// Only the last row loses its splitter background; with an empty list holder stays null
		// and nothing changes.
		if (holder != null) {
			holder.removeSplitterLine();
		}
	}


	/**
	 * Handle clicks on view objects.
	 * @param v view object, got the click event.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only views with this id are handled as rows, so the row layout's root must carry it; the
		// holder comes from the tag set in fill.
		if (id == R.id.faq) {
			if (v.getTag() instanceof FAQItemHolder) {
				FAQItemHolder holder = (FAQItemHolder) v.getTag();
				BaseFAQItem item = holder.item;
				if (item instanceof FAQListItem) {
					open(RequestBuilder.makeFaq(item.getId(), item.getTitle()));
				} else if (item instanceof FAQDocItem) {
					// A document opens under the current page's title, not the item's own title.
					open(RequestBuilder.makeWebSite(
							"file:///android_asset/" + item.getId() + ".html",
							getTitle().toString()));
				}
			}
		} else {
			super.onClick(v);
		}
	}


	@Override
	public String getPageName() {
		return "FAQ";
	}


	/**
	 * Common ancestor of FAQ items.
	 */
	abstract static class BaseFAQItem {

		/** Title resource identifier. */
		int title;
		/** Unique identifier. */
		private int id;


		/**
		 * title is a string resource id; id either names a nested list or an asset file, depending
		 * on the subclass.
		 */
		BaseFAQItem(int id, int title) {
			this.id = id;
			this.title = title;
		}


		int getTitle() {
			return title;
		}


		int getId() {
			return id;
		}


		abstract int getIcon();
	}


	/**
	 * To move on to a nested FAQ list.
	 */
	private static class FAQListItem extends BaseFAQItem {

		/** Icon resource identifier. */
		private int icon;


		/**
		 * Ctor.
		 * @param id item identifier.
		 * @param title resource identifier.
		 * @param icon resource identifier.
		 */
		FAQListItem(int id, int title, int icon) {
			super(id, title);
			this.icon = icon;
		}


		@Override
		int getIcon() {
			return icon;
		}
	}


	/**
	 * To move on to offline FAQ item.
	 */
	private static class FAQDocItem extends BaseFAQItem {

		FAQDocItem(int id, int title) {
			super(id, title);
		}

		@Override
		int getIcon() {
			// Every document item shows the same document icon.
			return R.drawable.faq_doc;
		}
	}


	/**
	 * Presentation holder of the FAQ item.
	 */
	private static class FAQItemHolder {
		/** Item layout. */
		private static final int LAYOUT = R.layout.item_faq_category;
		/** Item title holder. */
		TextView title;
		/** Root view. */
		public View itemView;
		/** The data of the filling item. */
		BaseFAQItem item;


		FAQItemHolder(View itemView, View.OnClickListener listener) {
			this.itemView = itemView;

			// bind item views to the holder
			title = (TextView) itemView.findViewById(R.id.title);

			// The page is the listener for each row, so every row tap reaches FAQListPage.onClick.
			itemView.setOnClickListener(listener);
		}


		void fill(BaseFAQItem item) {
			// The holder stores itself as the row's tag so onClick can get back to the item.
			itemView.setTag(this);
			this.item = item;

			title.setText(item.getTitle());
			// The icon goes at the start and the right arrow at the end; 0 leaves top and bottom
			// empty.
			title.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0,
					R.drawable.right, 0
			);
		}


		/**
		 * Removes the splitter line background.
		 */
		void removeSplitterLine() {
			// Resource 0 removes the title's background entirely.
			title.setBackgroundResource(0);
		}
	}

}
