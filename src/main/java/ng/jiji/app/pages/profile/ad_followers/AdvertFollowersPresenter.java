/*
 * Loads the users who favorited an advert and drives the page through its view interface.
 * setInitialData takes the advert id, an optional advert for the title and an optional saved user
 * list from the page request. present shows that saved list, or starts a network load. loadUsers
 * allows one request at a time; its callback stores the parsed users and then shows the list, the
 * empty state or an error. saveStateToRequest writes the users back as JSON objects, and the
 * nested parser converts both ways.
 */
package ng.jiji.app.pages.profile.ad_followers;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.app.JijiApp;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.managers.Parsers;
import ng.jiji.base.presenter.BasePresenter;
import ng.jiji.base.view.IBaseView;
import ng.jiji.bl_entities.ad.Ad;
import ng.jiji.networking.http.HttpHeader;
import ng.jiji.networking.parsers.IObjectParser;
import ng.jiji.utils.interfaces.Status;

import org.json.JSONArray;
import org.json.JSONObject;

class AdvertFollowersPresenter extends BasePresenter<AdvertFollowersPresenter.IView> {

    interface IView extends IBaseView {
        void showTitle(String title);
        void showUsers(List<AdvertFollowerInfo> users);
        void showLoadingState(boolean showLoader);
        void showEmptyState();
        void showLoadingError();
    }

    private long advertId;
    private Ad ad;
    private List<AdvertFollowerInfo> users;

    /**
     * Guards loadUsers against starting a second request while one is in flight.
     */
    private boolean isLoading = false;

    AdvertFollowersPresenter(IView view) {
        super(view);
    }

    void setInitialData(PageRequest request) {
        this.advertId = request.getId();
        if (request.getParams() != null) {
            // The advert is only used for the title; without params the title stays empty.
            this.ad = Parsers.forAd().parse(request.getParams());
        }
        // An empty saved list is treated as absent, so present loads from the network.
        if (request.getData() != null && !request.getData().isEmpty()) {
            this.users = ResponseParser.parseUsers(request.getData());
        }
    }

    void saveStateToRequest(PageRequest request) {
        if (this.users != null && !this.users.isEmpty()) {
            // An empty or null list is not saved, leaving any existing request data in place.
            request.setData(ResponseParser.toJSON(this.users));
        }
    }

    void present() {
        if (ad != null) {
            view.showTitle(ad.getTitle());
        }
        // Restored users are never empty, because setInitialData skips empty data.
        if (users != null) {
            view.showUsers(users);
        } else {
            loadUsers();
        }
    }

    void loadUsers() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        view.showLoadingState(isLoading);
        JijiApp.app().getApi().getAdvertFavoriteUsers(advertId, new ResponseParser(), response -> {
            // The flag is cleared before the view check, so a later load can start even if this
            // result reached no view.
            isLoading = false;
            if (response.isSuccess()) {
                // On failure, the previous list is kept.
                users = response.getResult();
            }
            // A result that arrives after the view is gone or finishing is stored but not shown.
            if (view == null || view.isFinishing()) {
                return;
            }
            view.showLoadingState(false);
            if (response.isSuccess()) {
                if (users != null && !users.isEmpty()) {
                    view.showUsers(users);
                } else {
                    view.showEmptyState();
                }
            } else {
                // S_ERROR shows the page's own retry error; any other status goes to the shared
                // error handler with the error body.
                if (response.getStatus() == Status.S_ERROR) {
                    view.showLoadingError();
                } else {
                    view.handleError(response.getStatus(), response.getErrorBody());
                }
            }
        });
    }

    CharSequence getPageTitle() {
        return ad == null ? "" : ad.getTitle();
    }

    public List<AdvertFollowerInfo> getUsers() {
        return users;
    }

    private static class ResponseParser implements IObjectParser<List<AdvertFollowerInfo>> {

        @Override
        public List<AdvertFollowerInfo> parse(String result, List<HttpHeader> headers) throws Exception {
            // A response without a "users" array gives an empty list, which the callback shows as
            // the empty state.
            List<AdvertFollowerInfo> list = new ArrayList<>();
            JSONObject json = new JSONObject(result);
            JSONArray usersJSON = json.optJSONArray("users");
            if (usersJSON != null) {
                for (int i = 0; i < usersJSON.length(); i++) {
                    list.add(new AdvertFollowerInfo(usersJSON.optJSONObject(i)));
                }
            }
            return list;
        }

        private static AdvertFollowerInfo parse(JSONObject json) {
            return new AdvertFollowerInfo(json);
        }

        /**
         * Rebuilds followers from the JSON objects saved in a page request.
         */
        private static List<AdvertFollowerInfo> parseUsers(List<JSONObject> list) {
            return Stream.of(list)
                    .map(ResponseParser::parse)
                    .toList();
        }

        /**
         * Inverse of parseUsers, used when saving the list into the request.
         */
        private static List<JSONObject> toJSON(List<AdvertFollowerInfo> list) {
            return Stream.of(list)
                    .map(AdvertFollowerInfo::asJSON)
                    .toList();
        }
    }
}
