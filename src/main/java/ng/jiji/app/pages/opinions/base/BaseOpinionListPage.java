/*
 * Shared page logic for opinion list screens, with the presenter supplied by each subclass through
 * presenter(). The page routes clicks on opinion cells to that presenter and draws what the
 * presenter pushes back through IBaseOpinionListView, such as showItems, showItemUpdated and
 * scrollToOpinion. Each click branch expects its view tag to hold the OpinionItem or OpinionRating
 * it casts to. Scrolling to the end, retry and pull-to-refresh all end in the presenter's
 * loadMoreOpinions or reloadOpinions. saveViewState lets the presenter write its paging state into
 * the page request.
 */
package ng.jiji.app.pages.opinions.base;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.List;

import ng.jiji.animations.recycleview.animators.BaseItemAnimator;
import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.list.BaseLazyItemListPage;
import ng.jiji.app.navigation.NavigationParams;
import ng.jiji.app.pages.opinions.OpinionRating;
import ng.jiji.app.views.bars.BarAppearance;
import ng.jiji.app.windows.SmallDialogs;
import ng.jiji.base.view.IBaseView;
import ng.jiji.bl_entities.opinion.OpinionItem;
import ng.jiji.views.cells.RetryFooterHolder;

public abstract class BaseOpinionListPage
        extends BaseLazyItemListPage
        implements IBaseOpinionListView {

    /**
     * Final so that subclasses keep this order: the list is set up first, then its animator is
     * read, then scroll is restored.
     */
    @Override
    public final void bindSubviews(View rootView) {
        super.bindSubviews(rootView);

        initList();
        // Without change animations, notifyItemChanged from showItemUpdated redraws a cell in
        // place instead of cross-fading it.
        if (list.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) list.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        // Pairs with saveScrollPosition in openSellerOpinions, returning the list to the item that
        // was opened.
        restoreScrollPosition();
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();

        if (viewId == R.id.feedback_block) {
            presenter().openSellerOpinions((OpinionItem) v.getTag());

        } else if (viewId == R.id.expand_replies) {
            presenter().expandReplies((OpinionItem) v.getTag());

        } else if (viewId == R.id.rating_positive
                || viewId == R.id.rating_negative
                || viewId == R.id.rating_neutral) {
            // The tag holds the rating; tapping the rating that is already selected clears the
            // filter in the presenter.
            presenter().selectOpinionRating((OpinionRating) v.getTag());

        } else if (viewId == R.id.reply) {
            presenter().replyOpinion((OpinionItem) v.getTag());

        } else if (viewId == R.id.like) {
            presenter().toggleLikeOpinion((OpinionItem) v.getTag());

        } else if (viewId == R.id.edit_feedback) {
            presenter().editFeedback((OpinionItem) v.getTag());

        } else if (viewId == R.id.feedback) {
            // The received and sent tabs navigate through the router directly rather than the
            // presenter; each uses its own NavigationParams mode.
            callbacks.getRouter().openWithAnim(
                    RequestBuilder.makeReceivedOpinions(),
                    NavigationParams.POP_REPLACE()
            );

        } else if (viewId == R.id.sent_opinions) {
            callbacks.getRouter().openWithAnim(
                    RequestBuilder.makeSentOpinions(),
                    NavigationParams.PUSH_REPLACE()
            );

        } else {
            // Ids not matched above fall through to the base page's handling.
            super.onClick(v);
        }
    }

    @Override
    public void openSellerOpinions(OpinionItem item, int selectedOpinionId) {
        // Saves the item's index in the presenter's tree before leaving this page.
        saveScrollPosition(presenter().opinions.indexOf(item));
        open(RequestBuilder.makeSellerOpinions(
                item.getUserId(),
                item.getAdvertId(),
                selectedOpinionId,
                item.getUserName(),
                null
        ));
    }

    @Override
    protected OpinionsAdapter createAdapter() {
        return new OpinionsAdapter(
                getContext(),
                getMaxReplies(),
                this,
                this
        );
    }

    @NonNull
    @Override
    protected abstract BaseOpinionsListPresenter<? extends IBaseView> presenter();

    /**
     * Typed access to the base adapter field; the cast holds because createAdapter always builds
     * an OpinionsAdapter.
     */
    protected final OpinionsAdapter adapter() {
        return (OpinionsAdapter) adapter;
    }

    @Override
    protected final void saveViewState() {
        super.saveViewState();
        // Loaded opinions and paging state go into the same request that setInitialData later
        // reads back.
        presenter().saveState(request);
    }

    @Override
    public final void onScrolledToEnd() {
        super.onScrolledToEnd();
        // Reaching the end continues paging; a retry below does the same, while refresh passes
        // true so the list is emptied first.
        presenter().loadMoreOpinions();
    }

    @Override
    public final void onRefresh() {
        super.onRefresh();
        presenter().reloadOpinions(true);
    }

    @Override
    protected final void onRetryLoadingData() {
        super.onRetryLoadingData();
        presenter().loadMoreOpinions();
    }

    @Override
    public void showItems(List<OpinionItem> opinions) {
        adapter().setItems(opinions);
    }

    @Override
    public void showItemUpdated(OpinionItem opinion) {
        // The item's index among the adapter items is converted to a RecyclerView position by
        // getAdapterPosition. When the item is not found, the whole list is refreshed instead.
        final int i = adapter().indexOf(opinion);
        if (i >= 0) {
            adapter.notifyItemChanged(adapter.getAdapterPosition(i));
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected final BarAppearance getBottomBarAppearance() {
        return BarAppearance.HIDDEN;
    }

    @Override
    protected final RetryFooterHolder createRetryFooter() {
        return new RetryFooterHolder(getLayoutInflater().inflate(RetryFooterHolder.LAYOUT_WHITE, list, false), this);
    }

    @Nullable
    @Override
    protected BaseItemAnimator createItemAnimator() {
        return null;
    }

    @Override
    protected final int getItemViewHeight() {
        return 0;
    }

    @Override
    public void showCreateReply(OpinionItem parent) {
        // The dialog callback hands the parent opinion and the typed text back to the presenter,
        // which sends the reply.
        OpinionDialogs.showCreateReply(
                getActivityContext(),
                parent,
                (opinionItem, message) -> presenter().createReply(opinionItem, message)
        );
    }

    @Override
    public void showEditReply(OpinionItem opinion) {
        OpinionDialogs.showEditReply(
                getActivityContext(),
                opinion,
                (opinionItem, message) -> presenter().editReply(opinionItem, message)
        );
    }

    /**
     * Caps how many replies each cell shows; Integer.MAX_VALUE means no cap unless a subclass
     * returns less.
     */
    protected int getMaxReplies() {
        return Integer.MAX_VALUE;
    }

    @Override
    public void scrollToOpinion(OpinionItem opinionItem) {
        final int i = adapter().indexOf(opinionItem);
        if (i >= 0) {
            // The offset is 16dp in pixels, so at density 2.0 the item's top lands 32px below the
            // list's top; unknown items are not scrolled to.
            layoutManager.scrollToPositionWithOffset(
                    adapter.getAdapterPosition(i),
                    (int) (getResources().getDisplayMetrics().density * 16)
            );
        }
    }

    @Override
    public void showFeedbackDisabledDialog() {
        new SmallDialogs.Builder(getActivityContext(), R.layout.dialog_feedback_disabled)
                .withButtons(new int[]{R.id.cancel, R.id.enable}, view -> {
                    // Only the enable button reaches the presenter.
                    if (view.getId() == R.id.enable) {
                        presenter().enableProfileFeedback();
                    }
                })
                .show();
    }
}
