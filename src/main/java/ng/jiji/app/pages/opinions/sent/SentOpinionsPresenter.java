/*
 * Loads the user's sent feedback page by page, and the adverts still open for feedback, and passes
 * both to the page through IView. present starts the advert load and then either loads opinions
 * from scratch or shows those already held before reloading. loadMoreOpinions shares the base
 * class fields isLoading, hasMore, nextUrl and page with its network callback. These fields gate
 * repeat calls and choose whether the next request uses the server's next URL or a page number.
 * Expanding replies opens the seller's feedback page instead of expanding in place.
 */
package ng.jiji.app.pages.opinions.sent;

import java.util.List;

import ng.jiji.app.api.PageRequest;
import ng.jiji.app.pages.opinions.base.BaseOpinionsListPresenter;
import ng.jiji.app.pages.opinions.base.IBaseOpinionListView;
import ng.jiji.bl_entities.opinion.OpinionItem;
import ng.jiji.bl_entities.opinion.OpinionsListResponse;
import ng.jiji.bl_entities.opinion.advert_cv.AdvertCVOpinion;
import ng.jiji.bl_entities.opinion.advert_cv.AdvertCVOpinionsResponse;
import ng.jiji.networking.base.INetworkRequestCallback;

class SentOpinionsPresenter extends BaseOpinionsListPresenter<SentOpinionsPresenter.IView> {

    private List<AdvertCVOpinion> cvOpinions;

    SentOpinionsPresenter(IView view) {
        super(view);
        opinions.setRepliesOrder(true);
    }

    void present() {
        loadAdvertCVInfo();
        // Opinions already held are shown at once, before the reload, so the list is not blank
        // while the request runs.
        if(opinions.isEmpty()) {
            reloadOpinions(true);
        } else {
            showOpinions();
            reloadOpinions(false);
        }
    }

    @Override
    public void setInitialData(PageRequest request) {
        super.setInitialData(request);
    }

    @Override
    protected void showOpinions() {
        // The base class filter is applied before the items reach the view.
        List<OpinionItem> items = opinions.getFilteredOpinions(filter);
        view.showItems(items);
    }

    @Override
    public void expandReplies(OpinionItem item) {
        openSellerOpinions(item);
    }

    @Override
    public void loadMoreOpinions() {
        // A call made while a request is in flight, or after the server has reported no more
        // pages, does nothing.
        if (isLoading || !hasMore) return;

        isLoading = true;
        view.showLoadingState(true);

        final IView view = this.view;
        final INetworkRequestCallback callback = response -> {
            isLoading = false;
            // isLoading is cleared before the finishing check, so the flag never stays set after a
            // request ends.
            if (isFinishing()) return;

            view.showLoadingState(false);

            switch (response.getStatus()) {
                // A not-found response ends paging, so later calls return at the guard.
                case S_NOT_FOUND:
                    hasMore = false;
                    nextUrl = null;
                    break;
                case S_ERROR:
                    view.showLoadingError();
                    break;
                case S_OK:
                    OpinionsListResponse r = (OpinionsListResponse) response.getResult();
                    // A null result leaves hasMore, nextUrl and page unchanged.
                    if(r == null) break;
                    hasMore = r.isHasMore();
                    nextUrl = r.getNextUrl();
                    List<OpinionItem> items = r.getOpinionsList();
                    if(items != null && !items.isEmpty()) {
                        // The first page, or an empty holder, replaces the items and later pages
                        // are appended; for example, page 1 replaces and page becomes 2, then the
                        // next call appends.
                        if(opinions.isEmpty() || page == 1) {
                            opinions.setRootItems(items);
                        } else {
                            opinions.addRootItems(items);
                        }
                        showOpinions();
                    } else if(page == 1) {
                        view.showEmptyState();
                    }
                    page++;
                    break;
                default:
                    view.handleError(response.getStatus(), response.getErrorBody());
            }
        };

        // The server's next URL takes priority, and the page number is used only when no URL was
        // given.
        if(nextUrl != null) {
            model.getSentOpinions(nextUrl, callback);
        } else {
            model.getSentOpinions(page, callback);
        }
    }

    private void loadAdvertCVInfo() {
        model.getOpinionsAdvertsCV(response -> {
            // Only a non-null response with a non-null result reaches the view; otherwise the
            // advert header keeps its current content.
            if(response != null) {
                AdvertCVOpinionsResponse result = (AdvertCVOpinionsResponse) response.getResult();
                if(result != null) {
                    cvOpinions = result.getAdvertCVOpinions();
                    view.showAdvertsForFeedback(cvOpinions);
                }
            }
        });
    }

    public interface IView extends IBaseOpinionListView {
        void showAdvertsForFeedback(List<AdvertCVOpinion> cvOpinions);
        void showEmptyState();
    }
}
