/*
 * Loads pages of users into the shared PageRequest for UserSocialPage. It loads search results
 * when the request has search text, and otherwise the followers or followed accounts of the
 * request's id, chosen by fetch region. Only one load runs at a time, tracked by the fetching flag
 * and the cancellable handle. onFinish appends results, decides whether more pages exist, reports
 * the state, and advances the page number. refresh and search restart from page one with an empty
 * list.
 */
package ng.jiji.app.pages.profile_new.followers;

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
        void setListTitle(String title);

        void updateList(boolean addedAnything);

        void setFetchState(ListInfo.State fetchState);
        NavigateCallbacks callbacks();
    }

    private PageRequest request;
    /**
     * The flag blocks overlapping loads. It is cleared in onFinish and when search cancels a
     * running load.
     */
    private boolean fetching = false;

    UserSocialPresenter(IView view) {
        super(view);
    }

    void setInitialData(PageRequest initialData) {
        request = initialData;
    }

    void refresh() {
        // Page 0 is raised to 1 by fetchMore. NO_MORE_DATA together with updateList(false) shows
        // the emptied list without triggering the empty block.
        request.setPage(0);
        request.setData(new ArrayList<>());
        request.setDataCount(-1);
        view.setFetchState(ListInfo.State.NO_MORE_DATA);
        view.updateList(false);

        // This is reset after clearing because the previous list may have ended with no more
        // pages, and fetchMore would then refuse to start.
        request.setCanFetchMore(true);
        fetchMore();
    }

    ////////////
    //region FETCHING
    private ICancellable currentNetworkRequest;


    void present() {
        fetchMore();
    }

    public boolean canFetchMore() {
        return request.canFetchMore();
    }

    /**
     * Эта функция используется для инициации первичного фетча и последующих после скроллингов фидов
     */
    void fetchMore() {
        if (fetching) return;
        if (!canFetchMore()) {
            // When no pages are left, the footer is hidden instead of starting a request.
            view.setFetchState(ListInfo.State.NO_MORE_DATA);
            return;
        }

        fetching = true;

        view.setFetchState(ListInfo.State.LOADING_DATA);
        // The first load always asks for page 1, even when the page was never set.
        if (request.getPage() < 1) request.setPage(1);

        // Non-empty search text takes precedence over the fetch region.
        if (request.getUserExtra() != null && !request.getUserExtra().isEmpty()) {
            currentNetworkRequest = JijiApp.app().getApi().findUsers(request.getUserExtra(), request.getPage(), this);
        } else {
            // найти всех followers для этого юзера
            if (request.getFetchRegion() == UserSocialPage.FOLLOWERS) {
                currentNetworkRequest = JijiApp.app().getApi().userFollowers(request.getId(), request.getPage(), this);
            } else {
                currentNetworkRequest = JijiApp.app().getApi().userFollowing(request.getId(), request.getPage(), this);
            }
        }
    }

    @Override
    public void onFinish(JSONObject response, Status status) {
        // Both flags are cleared before any early return, so a response that arrives after the
        // view closed, or one that ends in an error, never blocks later loads.
        fetching = false;
        currentNetworkRequest = null;

        try {
            if (view == null || view.isFinishing()) return;
            if (request == null) return;
            // If handleError reports the status as handled, the response is not processed.
            if (view.callbacks().handleError(status, response)) {
                return;
            }
        } catch (Exception exp) {
            return;
        }
        if (status == Status.S_OK) {
            ////////////////////////////////////
            //region PROCESS FETCH DATA
            // запишем новые данные и обновим список

            // test if there are any data
            if (request.getData() == null) request.setData(new ArrayList<>());
            JSONArray items = response.optJSONArray("results");
            try {
                // Paging continues only when a response has more than 10 items. For example, 11
                // results allow another page, while 10, none or a missing "results" array stop it.
                request.setCanFetchMore(!(items == null || items.length() <= 10));
                if (items != null && items.length() > 0) {
                    // Всё ок, приехали айтемы
                    request.getData().addAll(JSON.extractArray(items));

                } else {
                    // An empty first page sets the title to "No users found". An empty later page
                    // only stops paging.
                    if (request.getPage() <= 1) {
                        view.setListTitle("No users found");
                    }
                }
                request.setDataReady(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                view.setFetchState(request.canFetchMore()
                        ? ListInfo.State.CAN_FETCH_MORE : ListInfo.State.NO_MORE_DATA);
                view.updateList(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The page advances after every OK response, including an empty one.
            request.setPage(request.getPage() + 1);
            //endregion
            ////////////////////////////////////
        }


    }

    //endregion
    ////////////

    public void search(String query) {
        // The query is stored and any running load is cancelled, with the flag reset, so the
        // fetchMore inside refresh is not skipped.
        request.setUserExtra(query);
        if (fetching) {
            try {
                if (currentNetworkRequest != null) {
                    currentNetworkRequest.cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            currentNetworkRequest = null;
            fetching = false;
        }
        view.setListTitle("Search: '" + query + "'");
        refresh();

    }
}
