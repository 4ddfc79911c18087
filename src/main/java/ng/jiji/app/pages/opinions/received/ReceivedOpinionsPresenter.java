/*
 * Loads the paged list of opinions received by the logged-in user and tells the view what to show.
 * Seller stats and user info from each response are merged into one JSON object, info. present
 * either starts a fresh load or shows the cached opinions at once and then refreshes them.
 * loadMoreOpinions is guarded by isLoading and hasMore. It fetches the first page by parameters
 * and later pages through the server-supplied nextUrl. userId and info are written into the page
 * request so a recreated page can restore them.
 */
package ng.jiji.app.pages.opinions.received;

import java.util.List;

import ng.jiji.app.JijiApp;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.pages.opinions.OpinionRating;
import ng.jiji.app.pages.opinions.base.BaseOpinionsListPresenter;
import ng.jiji.app.pages.opinions.base.IBaseOpinionListView;
import ng.jiji.bl_entities.opinion.OpinionItem;
import ng.jiji.bl_entities.opinion.SellerOpinionsListResponse;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

class ReceivedOpinionsPresenter extends BaseOpinionsListPresenter<ReceivedOpinionsPresenter.IView> {

	private int userId;
	
	private JSONObject info;

	ReceivedOpinionsPresenter(IView view) {
		super(view);
		opinions.setRepliesOrder(false);
	}
	
	@Override
	public void setInitialData(PageRequest request) {
		super.setInitialData(request);
		// Params hold any info saved by saveState and are merged back in.
		userId = request.getId();
		
		JSONObject params = request.getParams();
		parseSellerInfo(params);
	}
	
	@Override
	public void saveState(PageRequest request) {
		super.saveState(request);
		
		request.setId(userId);

		// Saved as params so that setInitialData passes them to parseSellerInfo again.
		request.setParams(info);
	}

	public void present() {
		// With nothing cached it just reloads; otherwise the cached opinions are shown first and
		// then reloaded.
		if(opinions.isEmpty()) {
			reloadOpinions(true);

		} else {
			showOpinions();
			reloadOpinions(false);
		}
	}

	@Override
	public void loadMoreOpinions() {
		// Skips the call while a request is in flight or after the last page.
		if(isLoading || !hasMore) {
			return;
		}
		isLoading = true;
		view.showLoadingState(true);

		INetworkRequestCallback callback = (response) -> {
			// isLoading is cleared before the isFinishing check, so it does not stay set when the
			// page is closing.
			isLoading = false;

			if(isFinishing()) {
				return;
			}
			view.showLoadingState(false);
			
			switch (response.getStatus()) {
				case S_ERROR:
					view.showLoadingError();
					return;
				// Not found is treated as the end of the list and stops paging.
				case S_NOT_FOUND:
					hasMore = false;
					nextUrl = null;
					return;
				case S_OK:
					// An OK response with no result only hides the progress indicator; the paging
					// state is left as it was.
					if(response.getResult() == null) {
						return;
					}
					break;
				default:
					view.handleError(response.getStatus(), response.getErrorBody());
					return;
			}
			SellerOpinionsListResponse data = (SellerOpinionsListResponse) response.getResult();

			// Stats and then user info are merged into info, in that order.
			parseSellerInfo(data.getStats());

			parseSellerInfo(data.getUserInfo());

			List<OpinionItem> freshData = data.getOpinionsList();
			// An empty page ends paging. The empty block is shown only for page 1, so an empty
			// later page simply stops loading.
			if(freshData == null
					|| freshData.isEmpty()) {
				hasMore = false;
				nextUrl = null;
				if(page == 1) {
					view.showEmptyBlock();
				}
				return;
			}

			view.fillRatingInfo(info);
			view.showSellerInfo(info);
			
			hasMore = data.isHasMore();
			nextUrl = data.getNextUrl();

			// Page 1, or an empty list, replaces the items; later pages are appended. Example:
			// page 1 calls setRootItems and page becomes 2; the next call, with nextUrl set, goes
			// to loadDataFromUrl and then addRootItems.
			if(opinions.isEmpty()
					|| page == 1) {
				opinions.setRootItems(freshData);

			} else {
				opinions.addRootItems(freshData);
			}
			showOpinions();

			// page advances only after a non-empty page has been shown.
			page++;
		};

		// The first page, or any page without a nextUrl, is requested by parameters.
		if(nextUrl == null || page <= 1) {
			loadData(callback);
		} else {
			loadDataFromUrl(callback);
		}
	}

	private void loadData(INetworkRequestCallback callback) {
		// The id comes from the profile manager's logged-in user.
		model.getSellerOpinions(JijiApp.app().getProfileManager().getJijiUserId(),
				page,
				24,
				2,
				callback);
	}
	
	private void loadDataFromUrl(INetworkRequestCallback callback) {
		model.getSellerOpinions(nextUrl, callback);
	}

	private void parseSellerInfo(JSONObject data) {
		// A null object is ignored. The first non-null object becomes info itself, and later ones
		// are appended into it.
		if(data == null) {
			return;
		}
		if(info != null) {
			JSON.append(info, data, true);
		} else {
			info = data;
		}
	}

	@Override
	protected void showOpinions() {
		view.showItems(opinions.getFilteredOpinions(filter));
	}

	@Override
	public void selectOpinionRating(OpinionRating rating) {
		super.selectOpinionRating(rating);
		// The active flag is computed after the base call, so it reflects whatever filter that
		// call leaves set.
		view.showRatingActive(rating, filter == rating);
	}

	@Override
	public void openSellerOpinions(OpinionItem opinionItem) {
		// no-op
	}

	/**
	 * Calls the presenter makes on top of the base list view: rating toggle state, rating summary,
	 * seller info and the empty block.
	 */
	interface IView extends IBaseOpinionListView {
		
		void showRatingActive(OpinionRating newActiveRating, boolean newActiveState);

		void fillRatingInfo(JSONObject info);
		
		void showSellerInfo(JSONObject info);
		
		void showEmptyBlock();
	}
}
