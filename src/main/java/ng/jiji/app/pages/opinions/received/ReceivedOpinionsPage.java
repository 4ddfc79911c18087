/*
 * Shows the feedback the user has received, as a list topped by two headers. The first header is a
 * rating summary; the second holds a "copy my link" button and a no-feedback or more-feedback
 * line. ReceivedOpinionsPresenter is built when the view is created and pushes items, rating info
 * and the empty state through its view interface. This page passes those calls on to the two
 * headers. The top bar offers the feedback and sent-opinions buttons, with feedback marked as the
 * current one.
 */
package ng.jiji.app.pages.opinions.received;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.Set;

import ng.jiji.app.R;
import ng.jiji.app.pages.opinions.OpinionRating;
import ng.jiji.app.pages.opinions.base.BaseOpinionListPage;
import ng.jiji.app.pages.opinions.base.OpinionsHeaderHolder;
import ng.jiji.app.views.bars.TopBar;
import ng.jiji.bl_entities.opinion.OpinionItem;
import ng.jiji.utils.collections.Sets;
import ng.jiji.views.cells.StaticViewHolder;

import org.json.JSONObject;

public class ReceivedOpinionsPage extends BaseOpinionListPage
	implements ReceivedOpinionsPresenter.IView {
	
	private ReceivedOpinionsPresenter presenter;

	private OpinionsHeaderHolder header;
	private ButtonHeaderHolder buttonHeader;

	public ReceivedOpinionsPage() {
		layout = R.layout.fragment_received_opinions;
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		presenter = new ReceivedOpinionsPresenter(this);
		// The presenter must receive the request before present, and present runs after
		// bindSubviews so the views it updates already exist.
		presenter.setInitialData(request);

		bindSubviews(v);

		presenter.present();
	}

	@Override
	protected void setupHeaders() {
		LayoutInflater inflater = LayoutInflater.from(getContext());

		// The headers are added to the adapter in this order, so the rating summary comes before
		// the copy-link block.
		View headerView = inflater.inflate(OpinionsHeaderHolder.LAYOUT, list, false);
		header = new OpinionsHeaderHolder(headerView, this, false);
		adapter.addHeader(header);
		
		View buttonHeaderView = inflater.inflate(ButtonHeaderHolder.LAYOUT, list, false);
		buttonHeader = new ButtonHeaderHolder(buttonHeaderView, this);
		adapter.addHeader(buttonHeader);
	}

	@Override
	protected ReceivedOpinionsPresenter presenter() {
		return presenter;
	}

	@Override
	public int getTopBarLayout() {
		return R.layout.menu_opinions;
	}

	@Override
	protected Set<Integer> getTopBarButtons() {
		return Sets.newHashSet(R.id.feedback, R.id.sent_opinions);
	}

	@Override
	public void setupTopBar(TopBar topBar) {
		super.setupTopBar(topBar);
		
		// Marks this page's button as the active tab and the sent-opinions button as inactive.
		topBar.findViewById(R.id.feedback).setActivated(true);
		topBar.findViewById(R.id.sent_opinions).setActivated(false);
	}

	@Override
	public String getPageName() {
		return "Feedback";
	}

	@Override
	protected CharSequence getTitle() {
		return "Feedback";
	}

	@Override
	public void showItems(List<OpinionItem> opinions) {
		super.showItems(opinions);
		// Only an empty, non-null list gives the "no feedback" text. A null or non-empty list
		// gives "more feedback".
		buttonHeader.setupEmptyState(opinions != null && opinions.isEmpty());
	}

	@Override
	public void showRatingActive(OpinionRating newActiveRating, boolean newActiveState) {
		header.setRatingActive(newActiveRating, newActiveState);
	}

	@Override
	public void fillRatingInfo(JSONObject info) {
		header.fill(info);
	}

	@Override
	public void showSellerInfo(JSONObject info) {
		// The info argument is ignored; the method only resets the top bar title.
		callbacks().topbar().setTitle(getTitle());
	}

	@Override
	public void showEmptyBlock() {
		// Switches both headers to their empty state when the first page comes back with no
		// opinions.
		header.showEmptyBlock(true);
		buttonHeader.setupEmptyState(true);
	}

	@Override
	public void onClick(View view) {
		// The link is copied through the presenter, and then the button is left disabled with
		// "link copied" text; nothing in this class enables it again.
		if(view.getId() == R.id.copy_my_link) {
			presenter().copyMyFeedbackLinkToClipboard();
			buttonHeader.showLinkCopied();
		} else {
			super.onClick(view);
		}
	}

	/**
	 * Header block with the feedback-status text and the copy-link button; the page drives it
	 * through setupEmptyState and showLinkCopied.
	 */
	private static class ButtonHeaderHolder extends StaticViewHolder {
		
		public static final int LAYOUT = R.layout.block_opinions_copy_my_link;

		TextView noFeedbackYet;
		TextView copyMyLink;
		
		ButtonHeaderHolder(View v, View.OnClickListener clickListener) {
			super(v, LAYOUT);
			
			noFeedbackYet = v.findViewById(R.id.no_feedback_yet);
			copyMyLink = v.findViewById(R.id.copy_my_link);
			
			copyMyLink.setOnClickListener(clickListener);
		}
		
		void setupEmptyState(boolean isEmpty) {
			noFeedbackYet.setText(isEmpty ? R.string.no_feedback : R.string.more_feedback);
			// The text starts out hidden or unset and is made visible the first time any state is
			// applied.
			noFeedbackYet.setVisibility(View.VISIBLE);
		}
		
		void showLinkCopied() {
			copyMyLink.setText(R.string.link_copied);
			// Disabled so that further taps do nothing after the copy.
			copyMyLink.setEnabled(false);
			copyMyLink.setBackgroundResource(R.drawable.grey_bg);
		}
	}
}
