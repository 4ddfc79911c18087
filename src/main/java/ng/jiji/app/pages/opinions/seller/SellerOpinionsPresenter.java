package ng.jiji.app.pages.opinions.seller;

import java.util.List;

import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.pages.opinions.OpinionRating;
import ng.jiji.app.pages.opinions.base.BaseOpinionsListPresenter;
import ng.jiji.app.pages.opinions.base.IBaseOpinionListView;
import ng.jiji.bl_entities.opinion.OpinionItem;
import ng.jiji.bl_entities.opinion.SellerOpinionsListResponse;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

/**
 * Loads a seller's opinions page by page and merges the stats and user info from each response
 * into one info object.
 */
class SellerOpinionsPresenter extends BaseOpinionsListPresenter<SellerOpinionsPresenter.IView> {

    private JSONObject info;
    private boolean canLeaveOpinion;
    private int myOpinionId;
    private long advertId;
    private int userId;
    private int highlightOpinionId;

    SellerOpinionsPresenter(IView view) {
        super(view);
        opinions.setRepliesOrder(false);
    }

    @Override
    public void setInitialData(PageRequest request) {
        super.setInitialData(request);

        // With no params, advertId and highlightOpinionId stay 0, and 0 means no highlight.
        advertId = request.getParams() != null ?
            request.getParams().optLong("advert_id", 0) : 0;

        userId = request.getId();
        highlightOpinionId = request.getParams() != null ?
            request.getParams().optInt("opinion_id_to_show", 0) : 0;
        // The request params become the first info. Later responses merge into it.
        parseSellerInfo(request.getParams());
    }

    @Override
    public void saveState(PageRequest outState) {
        super.saveState(outState);

        // The merged info is written back as params, so a restored page starts with the latest
        // name and stats.
        outState.setId(userId);
        outState.setParams(info);
    }

    void present() {
        // With cached opinions, the list and seller info show at once, then a reload follows.
        if(opinions.isEmpty()) {
            reloadOpinions(true);
        } else {
            showOpinions();
            view.showSellerInfo(info);
            view.fillRatingInfo(info);
            reloadOpinions(false);
        }
    }

    @Override
    public void loadMoreOpinions() {
        // Blocks overlapping requests and paging past the last page.
        if (isLoading || !hasMore) return;

        isLoading = true;
        view.showLoadingState(true);

        final IView view = this.view;
        final INetworkRequestCallback callback = response -> {
            isLoading = false;
            // isLoading is cleared even for a finishing page, so the flag cannot stay stuck.
            if (isFinishing()) return;

            view.showLoadingState(false);

            switch (response.getStatus()) {
                case S_NOT_FOUND:
                    hasMore = false;
                    nextUrl = null;
                    return;
                case S_ERROR:
                    view.showLoadingError();
                    return;
                case S_OK:
                    // OK with no result ends here without touching paging state.
                    if(response.getResult() == null) return;
                    break;
                default:
                    view.handleError(response.getStatus(), response.getErrorBody());
                    return;
            }

            SellerOpinionsListResponse r = (SellerOpinionsListResponse) response.getResult();
            myOpinionId = r.getMyOpinionId();
            // Stats and user info are both merged into info before the view reads it.
            parseSellerInfo(r.getStats());
            parseSellerInfo(r.getUserInfo());
            view.fillRatingInfo(info);
            view.showSellerInfo(info);

            List<OpinionItem> items = r.getOpinionsList();
            if(items != null && !items.isEmpty()) {
                hasMore = r.isHasMore();
                nextUrl = r.getNextUrl();
                // Page 1 replaces the list so a reload does not duplicate items. Later pages
                // append.
                if(opinions.isEmpty() || page == 1) {
                    opinions.setRootItems(items);
                } else {
                    opinions.addRootItems(items);
                }
                showOpinions();
                // page advances only when items arrived.
                page++;
            } else {
                hasMore = false;
                nextUrl = null;
                // Only an empty first page shows the empty block. An empty later page just ends
                // paging.
                if(page == 1) view.showEmptyBlock();
            }
        };

        // nextUrl is used only past page 1, so page 1 is always fetched by user id.
        if(nextUrl != null && page > 1) {
            model.getSellerOpinions(nextUrl, callback);
        } else {
            model.getSellerOpinions(userId, page, 24, 2, callback);
        }
    }

    @Override
    protected void showOpinions() {
        List<OpinionItem> items = opinions.getFilteredOpinions(filter);
        view.showItems(items);
        // The highlighted opinion is looked for among type 1 items. When found the id is cleared,
        // so scrolling happens once. If it is not on the loaded pages, it stays pending for the
        // next page.
        if (highlightOpinionId != 0 && !opinions.isEmpty()) {
            OpinionItem foundItem = null;
            for (OpinionItem item : items) {
                if (item.getType() == 1 && item.getId() == highlightOpinionId) {
                    foundItem = item;
                    break;
                }
            }
            if (foundItem != null) {
                highlightOpinionId = 0;
                if (foundItem.getHasMoreReplies()) {
                    loadMoreReplies(foundItem);
                }
                view.scrollToOpinion(foundItem);
            }
        }
    }

    private void parseSellerInfo(JSONObject json) {
        if(json != null) {
            if(info != null) {
                JSON.append(info, json, true);
            } else {
                info = json;
            }
            // Recomputed from the merged info. It is false when the key is absent.
            canLeaveOpinion = info.optBoolean("can_leave_opinion", false);
        }
    }

    @Override
    public void openSellerOpinions(OpinionItem item) {

    }

    void leaveFeedback() {
        // An existing own opinion always opens the editor, whatever canLeaveOpinion says.
        if(myOpinionId > 0) {
            view.open(RequestBuilder.makeLeaveOpinionEdit(userId, advertId, myOpinionId));
        } else if(!canLeaveOpinion) {
            view.showCantLeaveOpinionDialog();
        } else {
            view.open(RequestBuilder.makeLeaveOpinionCreate(userId, advertId));
        }
    }

    @Override
    public void selectOpinionRating(OpinionRating filter) {
        super.selectOpinionRating(filter);
        // Active is reported only when the base call left this filter selected.
        view.showRatingActive(filter, this.filter == filter);
    }

    public interface IView extends IBaseOpinionListView {
        void showSellerInfo(final JSONObject info);
        void showEmptyBlock();
        void showCantLeaveOpinionDialog();
        void fillRatingInfo(JSONObject json);
        void showRatingActive(OpinionRating opinionRating, boolean active);
    }
}
