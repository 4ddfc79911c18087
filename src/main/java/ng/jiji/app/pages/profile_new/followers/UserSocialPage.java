/*
 * Shows a user's followers, the accounts a user follows, or user search results as a
 * pull-to-refresh ListView with a search header and a "load more" footer. The page owns the views,
 * while UserSocialPresenter owns loading. Both share one PageRequest whose data list SocialAdapter
 * reads directly, and the presenter reports back through setFetchState, updateList and
 * setListTitle. onViewCreated fixes the order of work: it hands the request to the presenter,
 * binds views, adds the header and footer, sets the adapter, starts the first load, and then
 * restores the saved scroll position. Further pages come from scrolling near the end, from the
 * footer button or from pull-to-refresh, and none of these starts a load while fetchState is
 * LOADING_DATA.
 */
package ng.jiji.app.pages.profile_new.followers;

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

public class UserSocialPage extends BasePage implements
        UserSocialPresenter.IView,
        SwipeRefreshLayout.OnRefreshListener
{


    /**
     * These are the fetch-region values. isFollowersPage treats any region other than FOLLOWERS as
     * the following list.
     */
    public static final int FOLLOWERS = 0, FOLLOWING = 1;
    ////////
    //region CROSS OVERRIDE

    private boolean shouldShowInviteBlock() {
        // The block is visible when there is no request, or when the request has no positive user
        // id and no search text. A search sets non-blank search text, so the block is re-checked
        // after each search and hidden.
        return (request == null || (request.getId() <= 0 && request.getUserExtra() == null));
    }

    @Override
    public int getTopBarLayout() {
        return R.layout.menu_followers;
    }

    @Override
    protected Set<Integer> getTopBarButtons() {
        return Sets.newHashSet(new Integer[]{R.id.followers, R.id.followings});
    }

    @Override
    public void setupTopBar(TopBar bar) {
        super.setupTopBar(bar);
        /////////////
        //region Update "situation" buttons
        if (isFollowersPage()) {
            bar.findViewById(R.id.followers).setActivated(true);
            bar.findViewById(R.id.followings).setActivated(false);
        } else {
            bar.findViewById(R.id.followers).setActivated(false);
            bar.findViewById(R.id.followings).setActivated(true);
        }
        //endregion
        /////////////
    }
    //endregion

    private ViewGroup adsList;
    private SwipeRefreshLayout swipe;
    private SocialAdapter adapter;
    private UserSocialPresenter presenter;
    private FollowManager followHelper;

    private View footer;
    private SocialHeaderHolder header;

    @Override
    public void onRefresh() {
        // Nothing is done once the page is closing.
        if (isFinishing()) {
            return;
        }
        try {
            // The swipe spinner is dismissed at once. The reload shows its progress in the footer
            // instead, because refresh leads to setFetchState(LOADING_DATA).
            swipe.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A pull while a page is loading is ignored, because refresh would otherwise clear the
        // list and reset paging under the running load.
        if (fetchState == ListInfo.State.LOADING_DATA) return;
        presenter.refresh();
    }

    @Override
    public String getPageName() {
        return isFollowersPage() ? "Followers" : "Following";
    }

    private boolean isFollowersPage() {
        // Only a null request or fetch region FOLLOWERS counts as the followers page.
        return (request == null) || (request.getFetchRegion() == FOLLOWERS);
    }

    @Override
    protected CharSequence getTitle() {
        return getPageName();
    }

    public UserSocialPage() {
        layout = R.layout.fragment_user_social;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        presenter = new UserSocialPresenter(this);
        // The presenter needs the request before any other call, since every presenter method
        // reads it.
        presenter.setInitialData(request);
        bindSubviews(view);

        // setupList has to run before present. It makes sure the data list exists and installs the
        // adapter that the presenter's updateList call notifies.
        setupList();
        presenter.present();

        // This runs after the adapter is set, so rows already held in the request's data can be
        // scrolled back to.
        restorePosition();

        addScrollListeners();
    }

    private void bindSubviews(View view) {
        adsList = view.findViewById(R.id.list);
        swipe = view.findViewById(R.id.swipe);
        swipe.setOnRefreshListener(this);
        swipe.setColorSchemeColors(getResources().getColor(R.color.green));
        //empty block stuff
        emptyBlock = view.findViewById(R.id.empty_block);
        findPeopleButton = view.findViewById(R.id.find_people);
    }

    /**
     * This hides the list and shows the empty block. Clicks on the block or on its button go to
     * onClick, which records the dismissal and animates the block away.
     */
    private void showEmptyBlock() {
        swipe.setVisibility(View.GONE);
        emptyBlock.setVisibility(View.VISIBLE);
        /////////////
        //region Empty Block
        findPeopleButton.setOnClickListener(this);
        emptyBlock.setOnClickListener(this);
        //endregion
        /////////////
    }
    @Override
    public void setListTitle(String title) {
        if (header != null) {
            header.title.setText(title);
        }
    }

    //////////
    //region SCROLL LISTENER
    private int prevPos = 0;

    private void addScrollListeners() {
        // Every row is taken to be this tall when the first visible index and its hidden fraction
        // are turned into a pixel offset.
        final int rowHeight = getResources().getDimensionPixelSize(R.dimen.talks_height);
        adsList().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) { }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (callbacks != null) {
                    View firstVisibleView = view.getChildAt(0);
                    if (firstVisibleView != null) {
                        // For example, with item 4 first, its top at -30 and a height of 60, the
                        // position is 4.5 rows. With a row height of 100 that gives an offset of
                        // 450.
                        scrollChanged((int) (rowHeight * ((firstVisibleItem - (float) firstVisibleView.getTop() / firstVisibleView.getHeight()))));

                        //////////////////////////
                        //region FETCH MORE
                        float firstY = firstVisibleItem - (float) firstVisibleView.getTop() / firstVisibleView.getHeight();
                        firstY *= rowHeight;

                        // bottomY estimates the offset at which the last rows are on screen, and a
                        // fetch starts within three rows of it. For example, 30 items with 8
                        // visible and a row height of 100 give 2200, so any offset above 1900
                        // triggers a fetch. bottomY of 0 or less, as when everything fits on
                        // screen, never triggers one.
                        int bottomY = rowHeight * (totalItemCount - visibleItemCount);
                        if (bottomY > 0 && Math.abs(bottomY - firstY) < 3 * rowHeight) {
                            // сдвинули очень близко к последней позиции

                            if (!(fetchState == ListInfo.State.LOADING_DATA)
                                    && presenter.canFetchMore()
                            ) {
                                presenter.fetchMore();
                            }
                        }
                        //endregion
                        //////////////////////////

                    }
                }
            }
        });
    }

    private void scrollChanged(int pos) {
        // prevPos always moves to the new offset, so movement in steps under 5px, such as 450 to
        // 452, never toggles the tab bar. A step of 5px or more shows it when the delta is
        // negative and hides it when the delta is positive.
        if (prevPos == pos) return;
        final int delta = pos - prevPos;
        prevPos = pos;
        // если разница больше некоторой
        if (Math.abs(delta) >= 5) {
            callbacks.tabbar().show(delta < 0);
        }
    }
    //endregion
    //////////


    private void addFootersAndHeaders() {
        final LayoutInflater inflater = getLayoutInflater();
        footer = inflater.inflate(R.layout.item_ad_footer, adsList(), false);
        // Both the button and the text in the footer go to onClick, which asks the presenter for
        // the next page.
        footer.findViewById(R.id.footer_button).setOnClickListener(this);
        footer.findViewById(R.id.footer_text).setOnClickListener(this);
        adsList().addFooterView(footer);

        View headerView = inflater.inflate(R.layout.block_social_header, adsList(), false);
        // The holder is kept both in the header field and in the view's tag. Its search callback
        // restarts the list with the query and then re-checks the invite block.
        headerView.setTag(header = new SocialHeaderHolder(headerView, new SearchListener() {
            @Override
            public void onSearchRequest(String query) {
                presenter.search(query);
                header.setInviteBlockVisible(shouldShowInviteBlock());
            }

            @Override
            public void onPageRedirect(String pageUrl, String pageName, String pageTitle) {

            }

            @Override
            public Map<String, String> extractParams() {
                return null;
            }
        }));
        header.setInviteBlockVisible(shouldShowInviteBlock());
        // The header and footer are added before setupList sets the adapter. saveScrollPosition
        // subtracts the header count to turn list positions into data indexes.
        adsList().addHeaderView(headerView);
    }

    ///////////
    //region SAVE SCROLL POSITION ON AD CLICK

    public void saveScrollPosition(int selectedPosition) {
        // save position of list adapter
        request.setPageAdapterPosition(adsList().getFirstVisiblePosition());
        // The offset is the first visible row's top below the list padding, and it is 0 when no
        // row is laid out. restorePosition uses it to return to the same pixel position.
        View v = adsList.getChildAt(0);
        int offset = (v == null) ? 0 : v.getTop() - adsList.getPaddingTop();
        request.setPageAdapterExtraOffset(offset);
        // For example, a tap at list position 5 with one header stores data index 4.
        request.setSelectedItemIndex(selectedPosition - adsList().getHeaderViewsCount());
    }

    //endregion
    ///////////

    public PageRequest request() {
        return request;
    }

    private ListView adsList() {
        // The field is typed ViewGroup, and this cast assumes R.id.list is a ListView.
        return (ListView) adsList;
    }


    /////////
    //region creating and updating results

    private FollowManager getFollowHelper() {
        // The helper is created once per page and shared by every cell.
        if (followHelper == null) {
            followHelper = new FollowManager(callbacks, new FollowManager.FollowPageDelegate() {
                @Override
                public void followingCountChanged(View sender, int diff) {
                    // sender is the follow button, whose tag fill set to the row's JSON. A
                    // non-negative diff marks the row as followed, so the next bind shows the new
                    // state.
                    try {
                        ((JSONObject)sender.getTag()).put("is_following", diff >= 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void handleUnauthorized() {
                    //called when server responded "not authorized"
                    try {
                        callbacks.handleError(Status.S_UNAUTHORIZED, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public ImageLoader getImageLoader() {
                    // This reads the adapter field, so it depends on setupList having assigned the
                    // adapter.
                    return adapter.getImageLoader();
                }
            }) {
                @Override
                public void onClick(View view) {
                    // A follow-button click goes to FollowManager's own handling. A click on a row
                    // saves the scroll position and opens that user's profile ads, using the id
                    // and position stored in its holder.
                    if (view.getId() == R.id.follow) {
                        super.onClick(view);
                    } else if (view.getTag() instanceof SocialAdapter.SocialCell) {
                        // click to avatar
                        SocialAdapter.SocialCell cell = (SocialAdapter.SocialCell) view.getTag();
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

        // The data list must exist before the adapter and presenter read and append to it.
        if (request.getData() == null) {
            request.setData(new ArrayList<>());
        }

        adapter = new SocialAdapter(getApplicationContext(), request, getFollowHelper());

        adsList().setAdapter(adapter);
    }

    @Override
    public void updateList(boolean addedAnything) {
        // addedAnything is false for refresh's clearing call, so the empty block appears only
        // after a successful response leaves a following list empty. That list must also have no
        // search text and no positive user id.
        if (addedAnything
            && (request.getData() == null || request.getData().isEmpty())
            && request.getUserExtra() == null
            && request.getId() <= 0
            && !isFollowersPage()
        ) {
            // The block appears only if the user has not dismissed it before, as recorded by
            // onClick.
            if (!callbacks.getSharedPreferences().getBoolean("user_learned_following", false)) {
                showEmptyBlock();
            }
        }

        // The adapter is always notified, so a list cleared by refresh disappears at once.
        adapter.notifyDataSetChanged();
    }

    @Override
    public PageRequest getRequest() {
        return request;
    }


    //endregion
    /////////

    ///////////
    //region ON CLICK

    private View emptyBlock;
    private View findPeopleButton;

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.empty_block || id == R.id.find_people) {
            // The dismissal is saved so updateList never shows this block again.
            callbacks.getSharedPreferences().edit().putBoolean("user_learned_following", true).apply();

            try {
                // Listeners are removed first so repeated taps during the fade do nothing.
                findPeopleButton.setOnClickListener(null);
                findPeopleButton.setClickable(false);
                emptyBlock.setOnClickListener(null);
                emptyBlock.setClickable(false);

                Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.hide_anim);
                // Fill-after keeps the block looking hidden until onAnimationEnd sets it to GONE.
                // The list is shown right away, without waiting for the fade.
                a.setFillAfter(true);
                a.setFillEnabled(true);
                a.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        try {
                            emptyBlock.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                });
                emptyBlock.startAnimation(a);
                swipe.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (id == R.id.share_app) {
            SocialShareManager.shareApp(this);

        } else if (id == R.id.share_fb) {
            // Both share buttons call the same shareApp.
            SocialShareManager.shareApp(this);

        }
        else if (id == R.id.messages) {
            // Messages opens with POP, the two tabs REPLACE this page, and notifications PUSHes
            // the messages page with fetch region 1.
            callbacks.getRouter().openWithAnim(RequestBuilder.makeUserMessages(), NavigationParams.POP());

        } else if (id == R.id.followers) {
            callbacks.getRouter().openWithAnim(RequestBuilder.makeFollowers(), NavigationParams.REPLACE());

        } else if (id == R.id.followings) {
            callbacks.getRouter().openWithAnim(RequestBuilder.makeFollowing(), NavigationParams.REPLACE());

        } else if (id == R.id.notifications) {
            // откроем страничку nitifications
            PageRequest r = RequestBuilder.makeUserMessages();
            r.setFetchRegion(1);
            callbacks.getRouter().openWithAnim(r, NavigationParams.PUSH());

        } else if (id == R.id.footer_button || id == R.id.footer_text) {
            try {
                // The presenter ignores this call while it is already loading and reports
                // NO_MORE_DATA when nothing is left.
                presenter.fetchMore();
            } catch (Exception e) {
            }
        } else {
            // Any other view id is handled by BasePage.
            super.onClick(view);
        }
    }
    //endregion
    ///////////

    //////////
    //region RESTORE PREV CONTENT ON RETURN

    private void restorePosition() {
        // A negative saved position means there is nothing to restore. A zero offset only selects
        // the row.
        if (request.getPageAdapterPosition() >= 0) {
            if (request.getPageAdapterExtraOffset() != 0) {
                adsList().setSelectionFromTop(request.getPageAdapterPosition(), request.getPageAdapterExtraOffset());
            } else {
                adsList().setSelection(request.getPageAdapterPosition());
            }
        }
    }
    //endregion
    //////////

    //////////
    //region STATE
    private ListInfo.State fetchState = ListInfo.State.LOADING_DATA;

    @Override
    public void setFetchState(ListInfo.State state) {
        // fetchState starts as LOADING_DATA, so the scroll and refresh triggers wait until the
        // presenter reports a real state.
        fetchState = state;


        // The footer is left alone until it exists and while the page has no callbacks.
        if (footer != null && callbacks != null) {
            //если приходим сюда значит уже есть результаты и футер надо отобразить
            final View buttonContainer = footer.findViewById(R.id.footer_button);
            final View loadingProgress = footer.findViewById(R.id.loadingProgress);

            // The footer has three displays: progress only while loading, the button with "Show
            // more" or "Try again" when more can be fetched, and nothing when no data is left.
            switch (fetchState) {
                case NO_MORE_DATA:
                    if (loadingProgress != null) loadingProgress.setVisibility(View.GONE);
                    if (buttonContainer != null) buttonContainer.setVisibility(View.GONE);
                    break;

                case CAN_FETCH_MORE:
                    if (loadingProgress != null) loadingProgress.setVisibility(View.GONE);
                    if (buttonContainer != null) {
                        buttonContainer.setVisibility(View.VISIBLE);
                        try {
                            ((TextView)buttonContainer.findViewById(R.id.footer_text))
                                    .setText("Show more");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case ERROR_BUT_CAN_FETCH_MORE:
                    // A connection error is reported only in this state, and the button text
                    // changes to "Try again".
                    showInstantMessage(1000, R.string.connection_error);
                    if (loadingProgress != null) loadingProgress.setVisibility(View.GONE);
                    if (buttonContainer != null) {
                        buttonContainer.setVisibility(View.VISIBLE);
                        try {
                            ((TextView)buttonContainer.findViewById(R.id.footer_text))
                                    .setText("Try again");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case LOADING_DATA:
                    if (loadingProgress != null) loadingProgress.setVisibility(View.VISIBLE);
                    if (buttonContainer != null) buttonContainer.setVisibility(View.GONE);
                    break;
            }
        }
    }
    //endregion
    //////////

    private class SocialHeaderHolder {
        private TextView title;
        private View inviteBlock;
        private SearchListener searchListener;

        /**
         * The holder wires the two share buttons to the page's onClick, shows the page title until
         * setListTitle replaces it, and prefills the search box.
         */
        SocialHeaderHolder(View view, SearchListener searchListener) {
            this.searchListener = searchListener;
            inviteBlock = view.findViewById(R.id.block_invite);
            EditText search = view.findViewById(R.id.search);
            title = view.findViewById(R.id.list_title);
            view.findViewById(R.id.share_fb).setOnClickListener(UserSocialPage.this);
            view.findViewById(R.id.share_app).setOnClickListener(UserSocialPage.this);
            title.setText(getTitle());
            /////////////////
            //region SEARCH
            search.setOnEditorActionListener((textView, i, keyEvent) -> {
                // The Done and Search actions clear focus, hide the keyboard and search only for
                // non-blank text. They return true to consume the event, and any other action
                // returns false.
                if (i == EditorInfo.IME_ACTION_DONE || i == EditorInfo.IME_ACTION_SEARCH) {
                    textView.clearFocus();
                    try {
                        callbacks.hideSoftKeyboard();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        String q = textView.getText().toString();
                        if (!q.trim().isEmpty()) {
                            if (searchListener != null) {
                                searchListener.onSearchRequest(q);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else {
                    return false;
                }
            });
            //endregion
            /////////////////

            try {
                // The box is prefilled with the request's current search text, so a page opened or
                // restored with a query shows it.
                search.setText(request().getUserExtra());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        void setInviteBlockVisible(boolean visible) {
            inviteBlock.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
