/*
 * Shows either a user's followers or the users they follow as a paged list, with a search header,
 * an invite block and a footer for loading more. UserSocialPresenter does the fetching: it writes
 * results into the same PageRequest the adapter reads, then calls back setFetchState, setListTitle
 * and updateList. onViewCreated runs setup in a fixed order: the presenter gets the request, views
 * are bound, header, footer and adapter are attached, the first fetch starts, then the saved
 * scroll position is restored and the scroll listener added. fetchState mirrors the presenter's
 * last reported state and gates both pull-to-refresh and scroll-triggered loading.
 */
package ng.jiji.app.pages.profile.followers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.entities.adlist.ListInfo;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.app.managers.FollowManager;
import ng.jiji.app.managers.SocialShareManager;
import ng.jiji.app.navigation.NavigationParams;
import ng.jiji.app.views.bars.TopBar;
import ng.jiji.app.views.searchbar.SearchListener;
import ng.jiji.imageloader.ImageLoader;
import ng.jiji.utils.collections.Sets;
import ng.jiji.utils.interfaces.Status;

import org.json.JSONObject;

public class UserSocialPage extends BasePage
        implements UserSocialPresenter.IView, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Compared with the request's fetch region; any region other than FOLLOWERS is treated as the
     * following list, and a null request counts as followers.
     */
    public static final int FOLLOWERS = 0;
    public static final int FOLLOWING = 1;

    private SwipeRefreshLayout swipe;
    private ViewGroup adsList;

    private View footer;
    private int prevPos = 0;

    private UserSocialPresenter presenter;
    private SocialAdapter adapter;
    private SocialHeaderHolder header;

    /**
     * Starts as LOADING_DATA so a pull-to-refresh before the presenter reports its first state is
     * ignored.
     */
    private ListInfo.State fetchState = ListInfo.State.LOADING_DATA;

    private View emptyBlock;
    private View findPeopleButton;

    private FollowManager followHelper;

    public UserSocialPage() {
        this.layout_2 = R.layout.fragment_user_social;
    }

    /**
     * The invite block shows only on the viewer's own list: no user id (0 or less) and no search
     * query in userExtra, or no request at all.
     */
    private boolean shouldShowInviteBlock() {
        return request == null ||
                (request.getId() <= 0 && request.getUserExtra() == null);
    }

    @Override
    public int getTopBarLayout() {
        return R.layout.menu_followers;
    }

    protected Set<Integer> getTopBarButtons() {

        return Sets.newHashSet(R.id.followers, R.id.followings);
    }

    @Override
    public void setupTopBar(TopBar topBar) {
        super.setupTopBar(topBar);
        if( isFollowersPage() ) {
            topBar.findViewById(R.id.followers).setActivated(true);
            topBar.findViewById(R.id.followings).setActivated(false);
        }
        else {
            topBar.findViewById(R.id.followers).setActivated(false);
            topBar.findViewById(R.id.followings).setActivated(true);
        }
    }

    @Override
    public void onRefresh() {

        // Nothing is touched once the page is closing.
        if (isFinishing()) return;

        // The swipe spinner is turned off at once; loading progress is shown in the list footer by
        // setFetchState instead.
        try { swipe.setRefreshing(false); }
        catch (Exception ex) { ex.printStackTrace(); }

        // A refresh while a load is running is dropped, not queued.
        if( fetchState == ListInfo.State.LOADING_DATA ) return;

        presenter.refresh();
    }

    private boolean isFollowersPage() {
        return request == null || request.getFetchRegion() == FOLLOWERS;
    }

    @Override
    public String getPageName() {

        return isFollowersPage() ? "Followers" : "Following";
    }

    protected CharSequence getTitle() {
        return getPageName();
    }

    @Override
    public void onViewCreated(View view, Bundle s) {

        // The presenter needs the request before present, and setupList must run before present so
        // the adapter and footer exist when the presenter's first callbacks arrive.
        presenter = new UserSocialPresenter(this);
        presenter.setInitialData(request);

        bindSubviews(view);

        setupList();
        presenter.present();

        // Restored after the adapter is set, since selection positions need an attached adapter.
        restorePosition();
        addScrollListeners();
    }

    private void bindSubviews(View view) {

        adsList = view.findViewById(R.id.list);
        swipe = view.findViewById(R.id.swipe);
        swipe.setOnRefreshListener(this);
        swipe.setColorSchemeColors(getResources().getColor(R.color.green));

        emptyBlock = view.findViewById(R.id.empty_block);
        findPeopleButton = view.findViewById(R.id.find_people);
    }

    /**
     * Hides the whole list and shows a hint block; both the block and its button dismiss it
     * through onClick.
     */
    private void showEmptyBlock() {

        swipe.setVisibility(View.GONE);
        emptyBlock.setVisibility(View.VISIBLE);

        findPeopleButton.setOnClickListener(this);
        emptyBlock.setOnClickListener(this);
    }

    @Override
    public void setListTitle(String title) {

        if (header != null) header.title.setText(title);
    }

    /**
     * rowHeight is used as a uniform row height, turning the first visible index plus the first
     * child's partial offset into an approximate pixel scroll position.
     */
    private void addScrollListeners() {

        final int rowHeight = getResources().getDimensionPixelSize(R.dimen.talks_height);
        adsList().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int index, int offset, int total) {

                // Scroll handling needs callbacks, since the tab bar is reached through them.
                if( callbacks != null ) {

                    View item = view.getChildAt(0);
                    if( item == null ) return;

                    // Example: rowHeight 100, first visible index 3, first child top -40 with
                    // height 80 gives 100 * (3 + 0.5) = 350 pixels.
                    scrollChanged((int)(rowHeight*(index - (float)item.getTop() / item.getHeight())));

                    float startPixel = rowHeight*(index - (float)item.getTop() / item.getHeight());
                    // By the AbsListView contract the last two arguments are the visible and total
                    // item counts, headers and footer included. Example: rowHeight 100, 25 items
                    // with 8 visible gives endPixel 1700, so a fetch starts once startPixel passes
                    // 1400, that is, within three rows of the bottom.
                    int endPixel = rowHeight*(total-offset);
                    if( endPixel > 0 &&
                            Math.abs(endPixel-startPixel) < rowHeight*3 &&
                            fetchState != ListInfo.State.LOADING_DATA &&
                            presenter.canFetchMore() )
                    {
                        presenter.fetchMore();
                    }
                }
            }
        });
    }

    /**
     * The tab bar is shown when the position decreases (scrolling up) and hidden when it
     * increases; moves under 5 pixels change nothing on screen but still update prevPos.
     */
    private void scrollChanged(int position) {

        if( prevPos == position ) return;
        int dy = position - prevPos;
        prevPos = position;

        if( Math.abs(dy) >= 5 ) {
            callbacks.tabbar().show(dy < 0);
        }
    }

    /**
     * Called from setupList before setAdapter; ListView on older Android versions accepts header
     * and footer views only before an adapter is set.
     */
    private void addFootersAndHeaders() {

        LayoutInflater inflater = getLayoutInflater();

        footer = inflater.inflate(R.layout.item_ad_footer, adsList(), false);
        footer.findViewById(R.id.footer_button).setOnClickListener(this);
        footer.findViewById(R.id.footer_text).setOnClickListener(this);
        adsList().addFooterView(footer);

        View headerView = inflater.inflate(R.layout.block_social_header, adsList(), false);

        // The presenter stores the query in userExtra before this re-check, and the header only
        // passes non-blank queries, so a search always hides the invite block.
        header = new SocialHeaderHolder(headerView, new SearchListener() {
            @Override
            public void onSearchRequest(String query) {
                presenter.search(query);
                header.setInviteBlockVisible(shouldShowInviteBlock());
            }

            @Override
            public void onPageRedirect(String name, String tag, String query) { }

            @Override
            public Map<String, String> extractParams() { return null; }
        });

        headerView.setTag(header);

        header.setInviteBlockVisible(shouldShowInviteBlock());

        adsList().addHeaderView(headerView);
    }

    /**
     * Records the first visible row (headers included), its top relative to the list padding, and
     * the clicked item's index with the header count subtracted, so restorePosition can reopen at
     * the same spot.
     */
    public void saveScrollPosition(int itemPosition) {

        request.setPageAdapterPosition(adsList().getFirstVisiblePosition());
        View firstChild = adsList.getChildAt(0);
        request.setPageAdapterExtraOffset(firstChild != null ?
                firstChild.getTop() - adsList.getPaddingTop() : 0);
        request.setSelectedItemIndex(itemPosition - adsList().getHeaderViewsCount());
    }

    public PageRequest request() { return request; }

    private ListView adsList() { return ((ListView) adsList); }

    /**
     * Built lazily once and shared by every row.
     */
    private FollowManager getFollowHelper() {

        if( followHelper == null ) {
            followHelper = new FollowManager(callbacks, new FollowManager.FollowPageDelegate() {
                @Override
                public void followingCountChanged(View view, int followingCount) {
                    try {
                        ((JSONObject)view.getTag()).put("is_following", followingCount >= 0);
                    }
                    catch(Exception ex) { ex.printStackTrace(); }
                }

                @Override
                public void handleUnauthorized() {
                    try { callbacks.handleError(Status.S_UNAUTHORIZED, null);}
                    catch(Exception ex) { ex.printStackTrace(); }
                }

                @Override
                public ImageLoader getImageLoader() {
                    return adapter.getImageLoader();
                }
            }) {
                @Override
                public void onClick(View view) {
                    // Follow-button taps go to FollowManager's own handling; taps on a row, whose
                    // tag is a SocialCell, save the scroll position and open that user's profile
                    // ads.
                    if( view.getId() == R.id.follow ) {
                        super.onClick(view);
                    }
                    else if( view.getTag() instanceof SocialAdapter.SocialCell ) {
                        SocialAdapter.SocialCell cell = (SocialAdapter.SocialCell)view.getTag();
                        saveScrollPosition(cell.position);
                        open(RequestBuilder.makeProfileAds(cell.userId, null));
                    }
                }
            };
        }

        return followHelper;
    }

    private void setupList() {

        addFootersAndHeaders();

        // The adapter reads this list directly, so it must exist before the first getView.
        if( request.getData() == null ) request.setData(new ArrayList<>());

        adapter = new SocialAdapter(getApplicationContext(), request, getFollowHelper());
        adsList().setAdapter(adapter);
    }

    /**
     * The hint block appears only after an append that left the viewer's own following list (no
     * id, no query) empty. It appears only until the user has dismissed it once, which the
     * "user_learned_following" preference records.
     */
    @Override
    public void updateList(boolean appendFlag) {

        if( appendFlag &&
                (request.getData() == null || request.getData().isEmpty()) &&
                request.getUserExtra() == null &&
                request.getId() <= 0 &&
                !isFollowersPage() &&
                !callbacks.getSharedPreferences().getBoolean("user_learned_following", false))
        {
            showEmptyBlock();
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public PageRequest getRequest() { return request; }

    public void onClick(View view) {

        int id = view.getId();

        // Dismissal stores the flag first, then disables both click targets so a second tap during
        // the fade does nothing. The block fades out and is set to GONE when the animation ends,
        // while the list is made visible at once.
        if( id == R.id.empty_block || id == R.id.find_people ) {

            callbacks.getSharedPreferences()
                    .edit().putBoolean("user_learned_following", true).apply();

            try {
                findPeopleButton.setOnClickListener(null);
                findPeopleButton.setClickable(false);

                emptyBlock.setOnClickListener(null);
                emptyBlock.setClickable(false);

                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.hide_anim);
                animation.setFillAfter(true);
                animation.setFillEnabled(true);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) { }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        try { emptyBlock.setVisibility(View.GONE); }
                        catch(Exception ex) { ex.printStackTrace(); }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) { }
                });

                emptyBlock.startAnimation(animation);

                swipe.setVisibility(View.VISIBLE);
            }
            catch(Exception ex) { ex.printStackTrace(); }

        }
        else if( id == R.id.share_app ) SocialShareManager.shareApp(this);
        else if( id == R.id.share_fb ) SocialShareManager.shareApp(this);
        else if( id == R.id.messages ) {
            callbacks.getRouter().openWithAnim(RequestBuilder.makeUserMessages(), NavigationParams.POP());
        }
        else if( id == R.id.followers ) {
            callbacks.getRouter().openWithAnim(RequestBuilder.makeFollowers(), NavigationParams.REPLACE());
        }
        else if( id == R.id.followings ) {
            callbacks.getRouter().openWithAnim(RequestBuilder.makeFollowing(), NavigationParams.REPLACE());
        }
        else if( id == R.id.notifications ) {
            PageRequest request = RequestBuilder.makeUserMessages();
            request.setFetchRegion(1);
            callbacks.getRouter().openWithAnim(request, NavigationParams.PUSH());
        }
        else if( id == R.id.footer_button || id == R.id.footer_text ) {
            // Footer taps, whether "Show more" or "Try again", request the next page; the
            // presenter ignores the call while a fetch is running.
            try { presenter.fetchMore(); }
            catch (Exception ignored) {}
        }
        else super.onClick(view);
    }

    /**
     * A negative saved position means nothing was saved; a zero offset uses plain setSelection.
     */
    private void restorePosition() {

        if( request.getPageAdapterPosition() >= 0 ) {
            if (request.getPageAdapterExtraOffset() != 0) {
                adsList().setSelectionFromTop(
                        request.getPageAdapterPosition(),
                        request.getPageAdapterExtraOffset()
                );
            }
            else adsList().setSelection(request.getPageAdapterPosition());
        }
    }

    @Override
    public void setFetchState(ListInfo.State state) {

        // Stored before the footer check so the refresh and scroll gates see the state even before
        // the footer exists.
        fetchState = state;

        if( footer == null || callbacks == null ) return;

        View button = footer.findViewById(R.id.footer_button);
        View progressBar = footer.findViewById(R.id.loadingProgress);
        // The footer shows a spinner while loading, a "Try again" or "Show more" button when more
        // can be fetched, and nothing once data is exhausted.
        switch( fetchState ) {
        case LOADING_DATA:
            if( progressBar != null ) progressBar.setVisibility(View.VISIBLE);
            if( button != null ) button.setVisibility(View.GONE);
            break;
        case ERROR_BUT_CAN_FETCH_MORE:
            showInstantMessage(1000, R.string.connection_error);
            if( progressBar != null ) progressBar.setVisibility(View.GONE);
            if( button != null ) {
                button.setVisibility(View.VISIBLE);

                try {
                    ((TextView)button.findViewById(R.id.footer_text))
                            .setText("Try again");
                }
                catch(Exception ex) { ex.printStackTrace(); }
            }
            break;
        case CAN_FETCH_MORE:
            if( progressBar != null ) progressBar.setVisibility(View.GONE);
            if( button != null ) {
                button.setVisibility(View.VISIBLE);

                try {
                    ((TextView)button.findViewById(R.id.footer_text))
                            .setText("Show more");
                }
                catch(Exception ex) { ex.printStackTrace(); }
            }
            break;
        case NO_MORE_DATA:
            if( progressBar != null ) progressBar.setVisibility(View.GONE);
            if( button != null ) button.setVisibility(View.GONE);
            break;
        }
    }

    /**
     * Holds the list header's title, search box, share buttons and invite block.
     */
    private class SocialHeaderHolder {

        private View inviteBlock;
        private SearchListener searchListener;
        private TextView title;

        SocialHeaderHolder(View view, SearchListener searchListener) {
            this.searchListener = searchListener;

            inviteBlock = view.findViewById(R.id.block_invite);

            EditText searchBox = view.findViewById(R.id.search);
            title = view.findViewById(R.id.list_title);

            view.findViewById(R.id.share_fb).setOnClickListener(UserSocialPage.this);
            view.findViewById(R.id.share_app).setOnClickListener(UserSocialPage.this);

            title.setText(getTitle());

            // Only the search or done keyboard action starts a search; any other action returns
            // false so default handling applies. Blank queries close the keyboard but search
            // nothing.
            searchBox.setOnEditorActionListener((textView, actionId, event) -> {
                if( !(actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE) )
                {
                    return false;
                }

                textView.clearFocus();

                try { callbacks.hideSoftKeyboard(); }
                catch(Exception ex) { ex.printStackTrace(); }

                try {
                    String query = textView.getText().toString();
                    if(query.trim().isEmpty() ) return true;
                    if( searchListener != null ) searchListener.onSearchRequest(query);
                }
                catch(Exception ex) { ex.printStackTrace(); }
                return true;
            });

            // Pre-fills the box with the query stored on the request, so a restored page shows the
            // search that produced its list.
            try { searchBox.setText(request().getUserExtra()); }
            catch(Exception ex) { ex.printStackTrace(); }
        }

        void setInviteBlockVisible(boolean visible) {
            inviteBlock.setVisibility(visible ? View.VISIBLE: View.GONE);
        }
    }
}
