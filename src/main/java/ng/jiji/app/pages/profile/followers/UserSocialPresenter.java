/*
 * Pages through a user list and appends each page to the PageRequest's data, then tells the view
 * to redraw. The list is search results when the request holds a query in userExtra, and otherwise
 * the followers or following of the request's user id. The fetching flag allows one request at a
 * time; refresh and search reset paging and restart from page 1. The request carries all paging
 * state, so setInitialData must be called before present or fetchMore.
 */
package ng.jiji.app.pages.profile.followers;

import java.util.ArrayList;

import ng.jiji.app.JijiApp;
import ng.jiji.app.NavigateCallbacks;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.common.entities.adlist.ListInfo;
import ng.jiji.base.presenter.BasePresenter;
import ng.jiji.base.view.IBaseView;
import ng.jiji.networking.base.OnFinish;
import ng.jiji.utils.interfaces.ICancellable;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

class UserSocialPresenter extends BasePresenter<UserSocialPresenter.IView> implements OnFinish {

    interface IView extends IBaseView {

        void setFetchState(ListInfo.State state);
        void setListTitle(String query);

        NavigateCallbacks callbacks();

        void updateList(boolean appendFlag);
    }

    private PageRequest request;

    private ICancellable currentNetworkRequest;
    private boolean fetching = false;

    UserSocialPresenter(IView view) {
        super(view);
    }

    void setInitialData(PageRequest request) {
        this.request = request;
    }

    /**
     * Resets to page 0 and an empty list and redraws with the footer hidden, then re-enables
     * paging and fetches; fetchMore raises page 0 to 1.
     */
    void refresh() {

        request.setPage(0);
        request.setData(new ArrayList<>());
        request.setDataCount(-1);

        view.setFetchState(ListInfo.State.NO_MORE_DATA);
        view.updateList(false);

        request.setCanFetchMore(true);

        fetchMore();
    }

    void present() {

        fetchMore();
    }

    public boolean canFetchMore() { return request.canFetchMore(); }

    void fetchMore() {

        if( fetching ) return;

        if( !canFetchMore() ) {

            view.setFetchState(ListInfo.State.NO_MORE_DATA);
            return;
        }

        fetching = true;
        view.setFetchState(ListInfo.State.LOADING_DATA);
        // Pages are 1-based. The page number advances only after a successful response, so a
        // failed fetch retries the same page.
        if( request.getPage() < 1 ) request.setPage(1);

        if( request.getUserExtra() != null && !request.getUserExtra().isEmpty() ) {
            currentNetworkRequest = JijiApp.app().getApi()
                    .findUsers(request.getUserExtra(), request.getPage(), this);
        }
        else if( request.getFetchRegion() == UserSocialPage.FOLLOWERS ) {
            currentNetworkRequest = JijiApp.app().getApi()
                    .userFollowers(request.getId(), request.getPage(), this);
        }
        else {
            currentNetworkRequest = JijiApp.app().getApi()
                    .userFollowing(request.getId(), request.getPage(), this);
        }
    }

    @Override
    public void onFinish(JSONObject response, Status status) {

        // Cleared before the early returns, so fetching can start again even when the view has
        // closed or the error was handled.
        fetching = false;
        currentNetworkRequest = null;

        try {
            if( view == null || view.isFinishing() ) return;

            if( request == null ) return;

            if( view.callbacks().handleError(status, response) ) return;
        }
        catch(Exception ex) { return; }

        if (status == Status.S_OK) {

            if( request.getData() == null ) request.setData(new ArrayList<>());

            JSONArray ads = response.optJSONArray("results");

            try {
                // More pages are expected only when this page returned more than 10 results: 11 or
                // more keep paging on, and 10 or fewer stop it.
                request.setCanFetchMore(ads != null && ads.length() > 10);

                if( ads != null && ads.length() > 0 ) {
                    request.getData().addAll(JSON.extractArray(ads));
                }
                else if(request.getPage() <= 1) {
                    view.setListTitle("No users found");
                }
                request.setDataReady(true);
            }
            catch(Exception ex) { ex.printStackTrace(); }

            try {
                view.setFetchState(request.canFetchMore() ?
                        ListInfo.State.CAN_FETCH_MORE : ListInfo.State.NO_MORE_DATA);

                view.updateList(true);
            }
            catch(Exception ex) { ex.printStackTrace(); }

            request.setPage(request.getPage() + 1);
        }
    }

    public void search(String query) {

        request.setUserExtra(query);
        // A running fetch is cancelled and its flag cleared; otherwise fetchMore's guard would
        // skip the new search inside refresh.
        if( fetching ) {
            try { if( currentNetworkRequest != null ) currentNetworkRequest.cancel();}
            catch (Exception ex) { ex.printStackTrace(); }
            currentNetworkRequest = null;
            fetching = false;
        }

        view.setListTitle("Search: '" + query + "'");

        refresh();
    }
}
