/*
 * Shows the feedback the current user has sent, as a list page topped by a header that lists
 * adverts the user can still leave feedback for. The page creates SentOpinionsPresenter, hands it
 * the request, binds views and calls present. The presenter then pushes the adverts through
 * showAdvertsForFeedback and the sent feedback through showItems or showEmptyState. The advert
 * header starts collapsed to one row and has a More/Less toggle. Tapping an advert opens a
 * create-feedback request for that advert's user and advert. In the top bar the sent tab is marked
 * active and the feedback tab inactive.
 */
package ng.jiji.app.pages.opinions.sent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Set;

import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.pages.opinions.base.BaseOpinionListPage;
import ng.jiji.app.views.bars.TopBar;
import ng.jiji.bl_entities.opinion.OpinionItem;
import ng.jiji.bl_entities.opinion.advert_cv.AdvertCVOpinion;
import ng.jiji.imageloader.ImageLoader;
import ng.jiji.utils.collections.Sets;
import ng.jiji.views.cells.StaticViewHolder;

public class SentOpinionsPage extends BaseOpinionListPage implements SentOpinionsPresenter.IView {

    private SentOpinionsPresenter presenter;
    /**
     * Assigned in setupHeaders; showEmptyState, showItems and showAdvertsForFeedback use it
     * without a null check, so the headers must be set up before the presenter calls back.
     */
    private AdvertCVOpinionViewHolder header;

    public SentOpinionsPage() {
        super();
        layout =  R.layout.fragment_sent_opinions;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        presenter = new SentOpinionsPresenter(this);
        presenter.setInitialData(request);
        bindSubviews(rootView);
        presenter().present();
    }

    @Override
    protected void setupHeaders() {
        // The base headers are kept by calling super, and the advert header is then added to them.
        super.setupHeaders();
        adapter.addHeader(header =
            new AdvertCVOpinionViewHolder(
                getLayoutInflater().inflate(AdvertCVOpinionViewHolder.LAYOUT, list, false),
                this,
                adapter().getImageLoader(),
                adapter().getImageBestSize()));
    }

    @Override
    protected SentOpinionsPresenter presenter() {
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
    public void setupTopBar(TopBar topbar) {
        super.setupTopBar(topbar);

        // Runs after super has built the bar, and marks this page's tab as the active one of the
        // two.
        topbar.findViewById(R.id.feedback).setActivated(false);
        topbar.findViewById(R.id.sent_opinions).setActivated(true);
    }

    @Override
    public void showEmptyState() {
        header.showEmptyState(true);
    }

    @Override
    public void showItems(List<OpinionItem> items) {
        // The empty block is hidden whenever items arrive, because an earlier empty first page may
        // have shown it.
        header.showEmptyState(false);
        super.showItems(items);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.advert_cv_opinion) {
            // Advert rows get their AdvertCVOpinion as the view tag in fill, so the cast holds for
            // clicks that come from the header.
            AdvertCVOpinion advert =(AdvertCVOpinion)v.getTag();
            open(RequestBuilder.makeLeaveOpinionCreate(advert.getUserId(), advert.getAdvertId()));
        } else {
            super.onClick(v);
        }

    }

    @Override
    protected int getMaxReplies() {
        // Zero is passed to the base page as the reply limit; the presenter's expandReplies opens
        // the seller's page instead of expanding replies in place.
        return 0;
    }

    @Override
    public void showAdvertsForFeedback(List<AdvertCVOpinion> messages) {
        header.displayItems(messages);
    }

    @Override
    public String getPageName() {
        return "My opinions";
    }

    @Override
    protected CharSequence getTitle() {
        return "Feedback";
    }

    /**
     * Keeps the advert list and the expanded flag, and fill rebuilds every row from them after
     * each new list or toggle.
     */
    static class AdvertCVOpinionViewHolder extends StaticViewHolder {
        private static final int LAYOUT = R.layout.item_advert_cv_opinion_container;
        private View emptyBlock;
        private View parent;
        private LinearLayout container;
        private TextView showMore;

        /**
         * Starts false, so the first fill shows only the first advert.
         */
        boolean isExpanded = false;
        private View.OnClickListener listener;
        private ImageLoader imageLoader;
        /**
         * Passed as the last argument of every loadImageUrl call in fill.
         */
        private int limitSize;

        private List<AdvertCVOpinion> itemsList;

        AdvertCVOpinionViewHolder(View itemView, View.OnClickListener listener, ImageLoader imageLoader, int limitSize) {
            super(itemView, LAYOUT);
            this.emptyBlock = itemView.findViewById(R.id.no_sent_feedback_layout);
            this.parent = itemView.findViewById(R.id.opinion_tabs);
            this.container = itemView.findViewById(R.id.container);
            this.showMore = itemView.findViewById(R.id.show_more_text);
            // Each tap flips the state, swaps the label and the arrow, then rebuilds the rows to
            // match.
            this.showMore.setOnClickListener(view -> {
                isExpanded = !isExpanded;
                showMore.setText(isExpanded ? "Less" : "More");
                showMore.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, isExpanded ? R.drawable.up_green : R.drawable.down, 0);
                fill();
            });
            this.listener = listener;
            this.imageLoader = imageLoader;
            this.limitSize = limitSize;
        }

        void displayItems(List<AdvertCVOpinion> messages) {
            this.itemsList = messages;
            fill();
        }

        void showEmptyState(boolean show) {
            emptyBlock.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        private void fill() {
            // A null or empty list hides the whole advert section and leaves the rows and toggle
            // as they were.
            if (itemsList == null || itemsList.isEmpty()) {
                parent.setVisibility(View.GONE);
                return;
            }
            parent.setVisibility(View.VISIBLE);
            // The toggle appears only with two or more adverts; with 3 adverts the collapsed state
            // shows 1 row and the expanded state shows all 3.
            showMore.setVisibility(itemsList.size() > 1 ? View.VISIBLE : View.GONE);
            // Old rows are removed before inflating, so a toggle or a new list does not append
            // duplicates.
            container.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
            for(AdvertCVOpinion opinion: itemsList) {
                View view = inflater.inflate(R.layout.item_advert_cv_opinion, container, false);
                ImageView adImage = view.findViewById(R.id.adImage);
                imageLoader.loadImageUrl(opinion
                    .getImgUrl(), adImage, ImageView.ScaleType.CENTER_CROP, R.drawable.profile, ImageView.ScaleType.CENTER_CROP, limitSize);
                TextView titleView = view.findViewById(R.id.advert_title);
                titleView.setText(opinion.getTitle());
                // The tag and the page listener let onClick tell which advert was tapped.
                view.setTag(opinion);
                view.setOnClickListener(listener);
                container.addView(view);
                // collapsed state shows only the first advert
                if(!isExpanded) break;
            }
        }
    }
}
