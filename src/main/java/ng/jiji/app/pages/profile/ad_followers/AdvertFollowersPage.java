/*
 * Page that lists the users who favorited an advert, lazy-loading them into the follower adapter.
 * A presenter is created in onViewCreated and gets the page request, which may hold the advert and
 * a saved user list. Before it can push a title, users, empty state or loading state back into
 * this view, the subviews must be bound. Tapping a start-chat view turns the user's chat URL into
 * a page request. Before opening that page, it saves the list and scroll position, so coming back
 * can redraw without a new load.
 */
package ng.jiji.app.pages.profile.ad_followers;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.List;

import ng.jiji.app.R;
import ng.jiji.app.api.DeepLinkSource;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.common.page.list.BaseLazyItemListPage;

public class AdvertFollowersPage extends BaseLazyItemListPage implements AdvertFollowersPresenter.IView {

    private View emptyBlock;

    private AdvertFollowersPresenter presenter;

    public AdvertFollowersPage() {
        this.layout = R.layout.fragment_ad_followers;
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        // Order matters: setInitialData reads the request first, then bindSubviews creates
        // emptyBlock and the list, and only then can present call showUsers or showEmptyState on
        // them.
        presenter = new AdvertFollowersPresenter(this);
        presenter.setInitialData(request);
        bindSubviews(root);
        presenter.present();

        // Runs after present, so any saved position is applied once restored users may already be
        // in the adapter.
        restoreScrollPosition();
    }

    @Override
    public void bindSubviews(View root) {
        super.bindSubviews(root);
        emptyBlock = root.findViewById(R.id.empty_block);
        initList();
    }

    @Override
    protected int getItemViewHeight() {
        // Before initList has made the adapter, the height is 0.
        return adapter == null? 0: adapter().getImageBestSize();
    }

    private AdvertFollowersAdapter adapter() {
        return (AdvertFollowersAdapter) adapter;
    }

    @Override
    protected AdvertFollowersAdapter createAdapter() {
        return new AdvertFollowersAdapter(getApplicationContext(), this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.start_chat) {
            // The tag is the follower set by the row holder's fill method.
            AdvertFollowerInfo user = (AdvertFollowerInfo) view.getTag();
            final String chatUrl = user.getChatUrl();
            // If the chat URL cannot be parsed into a request, the tap does nothing.
            final PageRequest request = callbacks.parseDeepLink(chatUrl, DeepLinkSource.AD_FOLLOWER_CHAT);
            if (request != null) {
                // The users are stored in this page's own request, so setInitialData can rebuild
                // them on return without a network call.
                presenter.saveStateToRequest(this.request);
                // indexOf gives -1 if the tagged user is not in the presenter's current list.
                saveScrollPosition(presenter.getUsers().indexOf(user));
                open(request);
            }
        } else {
            super.onClick(view);
        }
    }

    @Override
    public int getTopBarLayout() {
        return R.layout.menu_def_back_compact;
    }

    @Override
    protected CharSequence getTitle() {
        // The presenter is null until onViewCreated, so an earlier title request gets an empty
        // string.
        return presenter == null? "": presenter.getPageTitle();
    }

    @Override
    public void showTitle(String title) {
        callbacks.topbar().setTitle(title);
    }

    @Override
    public void showUsers(List<AdvertFollowerInfo> users) {
        emptyBlock.setVisibility(View.GONE);
        adapter().setItems(users);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // The presenter ignores this if a load is already running.
        presenter.loadUsers();
    }

    @Override
    protected void onRetryLoadingData() {
        super.onRetryLoadingData();
        presenter.loadUsers();
    }

    @Override
    public void showEmptyState() {
        emptyBlock.setVisibility(View.VISIBLE);
    }

}
