/*
 * Profile home page. onViewCreated builds a ProfileHomePresenter over a ProfileModel and binds the
 * views, and onStart asks it to present. The presenter then drives the page through the IView
 * callbacks: user info, sections, alerts, loading, error and blocked states. Card holders are
 * inflated into two panels and indexed by card section, so updateSection can rebind one row.
 * onClick dispatches on view id and reads its model from the view tag. Scroll offset is kept in
 * the PageRequest, and onStop hands that request to the presenter to save its state.
 */
package ng.jiji.app.pages.profile_new.profile;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ng.jiji.app.R;
import ng.jiji.app.api.DeepLinkSource;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.app.pages.profile_new.profile_ads.AdsSection;
import ng.jiji.app.views.bars.AppTab;
import ng.jiji.app.views.bars.BottomTabBar;
import ng.jiji.app.views.bars.TopBar;
import ng.jiji.app.windows.dialogs.RequestManagerHelpDialog;
import ng.jiji.bl_entities.profile.BlockedInfo;
import ng.jiji.bl_entities.profile.Profile;
import ng.jiji.imageloader.ImageLoader;
import ng.jiji.utils.texts.TextUtils;

public class ProfileHomePageV2 extends BasePage implements ProfileHomePresenter.IView,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * avatarView, nameView and loadingView come from the top bar in setupTopBar, so they can be
     * null before it runs; the show methods check for that.
     */
    private ImageView avatarView;
    private TextView nameView;
    private FrameLayout header;
    private LinearLayout firstPanel;
    private LinearLayout secondPanel;
    private View loadingView;

    private ProfileHomePresenter presenter;
    private ImageLoader imageLoader;
    private ProfileSectionsViewFactory factory;

    /**
     * Keyed by card section; put replaces an existing entry, so a card section that appears twice
     * keeps only its last holder.
     */
    private final Map<ProfileCardSection, ProfileCardSectionViewHolder> profileCardSections = new HashMap<>();

    private ProfileAlertsViewHolder alertsViewHolder;
    private SwipeRefreshLayout swipe;
    private BottomTabBar bar;
    private NestedScrollView scrollView;

    public ProfileHomePageV2() {
        super();
        layout = R.layout.fragment_profile_home_v2;
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        // The presenter gets the request before bindSubviews and before onStart calls present, so
        // present always has its initial data.
        presenter = new ProfileHomePresenter(this, new ProfileModel(getApplicationContext()));
        presenter.setInitialData(request);
        bindSubviews(contentView);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, and relies on onViewCreated having created the presenter already.
        presenter.present();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The tag is expected to be an AdsSection. If it is null or of another type, the exception
        // is printed and the user-ads page opens without the extra.
        if (id == R.id.ads_section) {
            PageRequest req = RequestBuilder.makeUserAds();
            try {
                req.setExtra(((AdsSection) v.getTag()).getSlug());
            } catch (Exception e) {
                e.printStackTrace();
            }
            open(req);
        } else if (id == R.id.but_retry) {
            onRetryLoadingData();
        } else if (id == R.id.profile_alert) {
            // These branches cast the view tag to the model the presenter needs; a view with a tag
            // of another type throws ClassCastException here.
            presenter.openAlert((ProfileAlert) v.getTag());
        } else if (id == R.id.alert_close) {
            presenter.closeAlert((ProfileAlert) v.getTag());
        } else if (id == R.id.section) {
            presenter.sectionClicked((ProfileSectionViewModel) v.getTag());
        } else if (id == R.id.settings) {
            callbacks.getRouter().open(RequestBuilder.makeSettingsList());
        } else {
            super.onClick(v);
        }
    }

    private void bindSubviews(View contentView) {
        header = contentView.findViewById(R.id.profile_header_container);
        firstPanel = contentView.findViewById(R.id.profile_first_panel);
        secondPanel = contentView.findViewById(R.id.profile_second_panel);
        scrollView = contentView.findViewById(R.id.profile_scroll);
        swipe = contentView.findViewById(R.id.swipe);
        // The page itself is the refresh listener, so a pull calls onRefresh.
        swipe.setOnRefreshListener(this);
        swipe.setColorSchemeColors(getResources().getColor(R.color.green));
        swipe.setProgressViewOffset(true, getResources().getDimensionPixelSize(R.dimen.swipe_spinner_start),
                getResources().getDimensionPixelSize(R.dimen.swipe_spinner_offset));
        // The tab bar comes from the page callbacks and is used by the scroll listener below.
        bar = callbacks.tabbar();
        // show the tab bar while scrolling up, hide it while scrolling down
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, x, y, oldx, oldy) -> {
            bar.show(oldy - y > 0);
        });

        factory = new ProfileSectionsViewFactory(this);

        // Inflated with header as parent only for layout params and not attached; it is attached
        // after header has been cleared.
        alertsViewHolder = new ProfileAlertsViewHolder(getLayoutInflater().inflate(ProfileAlertsViewHolder.LAYOUT,
                header, false), this);

        // Clearing first drops anything shown earlier in the header, such as a blocked-user view.
        header.removeAllViews();
        header.addView(alertsViewHolder.itemView);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void openManagersHelpDialog() {
        // The dialog's result goes straight to the presenter, which sends the help request.
        new RequestManagerHelpDialog(getContext(), o -> {
            presenter.sendManagersHelpRequest(o);
        }).show();
    }

    @Override
    public void showUserInfo(Profile user) {
        if (nameView != null) {
            if (user.isAgent()) {
                // Agents get a colored "#<userId>" prefix before their name, so id 42 gives "#42"
                // followed by the full name.
                nameView.setText(TextUtils.htmlFormat("<font color=#EB5757>#%d</font> %s", user.getUserId(), user.getFullUserName()));
            } else {
                nameView.setText(user.getFullUserName());
            }
        }

        if (avatarView != null) {
            String url = user.getAvatarUrl();
            // Without an avatar URL the default avatar drawable is shown; otherwise the same
            // drawable is the placeholder while the image loads.
            if (url == null) {
                avatarView.setImageResource(R.drawable.avatar);
            } else {
                getImageLoader()
                        .load(url)
                        .at(0)
                        .lowPriority(false)
                        .placeHolder(R.drawable.avatar, ImageView.ScaleType.CENTER_CROP)
                        .width(getResources().getDimensionPixelSize(R.dimen.menu_image_size))
                        .scale(ImageView.ScaleType.CENTER_CROP)
                        .intoView(avatarView);
            }
        }
    }

    @Override
    public void showLoadingState(boolean show) {
        if (loadingView != null) {
            loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showLoadingError() {
        // The snackbar action retries through presenter.reload.
        showInstantMessageWithAction(null, 0, v -> presenter.reload());
    }

    /**
     * Created on first use; one instance serves all later avatar loads.
     */
    private ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getApplicationContext(), 1, false);
        }
        return imageLoader;
    }

    @Override
    public void setupTopBar(TopBar menu) {
        super.setupTopBar(menu);
        avatarView = menu.findViewById(R.id.avatar);
        nameView = menu.findViewById(R.id.title);
        loadingView = menu.findViewById(R.id.loading);
        // The settings button goes through onClick's settings branch, while the name and avatar
        // open settings through the listener below.
        menu.findViewById(R.id.settings).setOnClickListener(this);

        View.OnClickListener click = v -> {
            open(RequestBuilder.makeSettingsList());
        };

        if (nameView != null) {
            nameView.setOnClickListener(click);
        }
        if (avatarView != null) {
            avatarView.setOnClickListener(click);
        }
    }

    @Override
    public int getTopBarLayout() {
        return R.layout.menu_profile_v2;
    }

    @Override
    protected AppTab getBottomBarTab() {
        return AppTab.USER;
    }

    @Override
    protected boolean isSupportLiveChatMenuVisible() {
        return true;
    }

    @Override
    public void showSections(Pair<List<? extends ProfileCardSectionViewModel>,
            List<? extends ProfileCardSectionViewModel>> pair) {
        // Both panels are cleared before rebuilding, so repeated calls do not stack cards. Map
        // entries are replaced only for card sections present in the new lists.
        firstPanel.removeAllViews();
        secondPanel.removeAllViews();


        for (ProfileCardSectionViewModel section : pair.first) {
            ProfileCardSectionViewHolder holder = new ProfileCardSectionViewHolder(
                    getLayoutInflater().inflate(ProfileCardSectionViewHolder.getLayout(), firstPanel, false));
            holder.bind(factory, section.getSections());

            firstPanel.addView(holder.itemView);
            profileCardSections.put(section.getSectionType(), holder);
        }

        for (ProfileCardSectionViewModel section : pair.second) {
            ProfileCardSectionViewHolder holder = new ProfileCardSectionViewHolder(
                    getLayoutInflater().inflate(ProfileCardSectionViewHolder.getLayout(), secondPanel, false));
            holder.bind(factory, section.getSections());

            secondPanel.addView(holder.itemView);
            profileCardSections.put(section.getSectionType(), holder);
        }
    }

    @Override
    public void updateSection(ProfileSectionViewModel vm) {
        // Needs showSections to have stored a holder for this card section; otherwise get returns
        // null.
        profileCardSections.get(vm.getCardSection()).updateSection(vm);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Gives the presenter the request on every stop, after saveViewState may have written the
        // scroll offset into it.
        presenter.saveState(request);
    }

    @Override
    protected void saveViewState() {
        // The vertical scroll offset is kept in the request's page adapter extra offset, which
        // restoreScrollPosition reads back.
        request.setPageAdapterExtraOffset(scrollView.getScrollY());
    }

    @Override
    public void restoreScrollPosition() {
        scrollView.scrollTo(0, request.getPageAdapterExtraOffset());
    }

    @Override
    public void showAlerts(List<ProfileAlert> alerts) {
        if (alertsViewHolder != null) {
            // The header is visible only for a non-empty list. The holder is still bound for null
            // or empty alerts, and collapsed in that case.
            if (alerts != null && !alerts.isEmpty()) {
                header.setVisibility(View.VISIBLE);
            } else {
                header.setVisibility(View.GONE);
            }
            alertsViewHolder.bind(alerts);
            alertsViewHolder.setCollapsed(alerts == null || alerts.isEmpty());
        }
    }

    private void onRetryLoadingData() {
        presenter.reload();
    }

    @Override
    public void hideStateMessages() {
        hideSnackbar();
    }

    @Override
    public void showBlockedSubmitDetails(BlockedInfo info, String reason, String text) {
        // Builds the blocked-user view, which replaces the header and both panels and hides the
        // support chat.
        View view = getLayoutInflater().inflate(BlockedUserViewHolder.LAYOUT, header, false);
        BlockedUserViewHolder holder = new BlockedUserViewHolder(
                view,
                v -> {
                    // Without blocked info, the submit-documents page gets "blocked_user" as its
                    // reason.
                    open(RequestBuilder.makeSubmitDocuments(info == null ? "blocked_user" : info.getReason()));
                },
                link -> {
                    try {
                        // Safety-tips links open the safety page directly. Other links go through
                        // deep-link parsing, and an unparsed link also falls back to the safety
                        // page.
                        if (link.contains("safety-tips.html")) {
                            open(RequestBuilder.makeSafety());
                            return;
                        }

                        PageRequest req = callbacks.parseDeepLink(link, DeepLinkSource.IN_APP_PAGE);
                        if (req != null) {
                            open(req);
                        } else {
                            open(RequestBuilder.makeSafety());
                        }
                    } catch (Exception e ){
                        e.printStackTrace();
                    }
                });

        holder.fill(reason, text);

        callbacks.getSupportChatPresenter().hide();

        // Clearing the panels as well leaves the blocked view as the only content.
        header.removeAllViews();
        firstPanel.removeAllViews();
        secondPanel.removeAllViews();

        header.addView(holder.itemView);
        header.setVisibility(View.VISIBLE);
    }

    @Override
    public void showBlocked(String blocked, View.OnClickListener onContact) {
        showInstantMessageWithAction(blocked, R.string.contact_us, onContact);
    }

    @Override
    public void showRequestAlreadySentMessage(String message) {
        showInstantMessage(1000, message);
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped at once, before reload is requested.
        if (swipe != null) {
            swipe.setRefreshing(false);
        }
        presenter.reload();
    }
}
