/*
 * Shows the user's profile home as a list of section rows under a top bar with name, avatar and a
 * "more" menu. The page creates a ProfileHomePresenter when its view is created, asks it to
 * present on each start, and has it save state into the page request on each stop. The presenter
 * calls back through the IView methods to fill the top bar, the alerts header and the section
 * adapter. Clicks from rows, headers and the top bar all come to onClick, which routes each view
 * id either to the presenter or to a page request. Items of the popup menu are handled in
 * onMenuItemClick.
 */
package ng.jiji.app.pages.profile.profile;

import android.os.Bundle;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ng.jiji.animations.recycleview.animators.BaseItemAnimator;
import ng.jiji.app.R;
import ng.jiji.app.api.DeepLinkSource;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.list.BaseLazyItemListPage;
import ng.jiji.app.managers.LiveChatManager;
import ng.jiji.app.managers.SocialShareManager;
import ng.jiji.app.navigation.NavigationParams;
import ng.jiji.app.pages.info.NetworkDiagnosticsPage;
import ng.jiji.app.pages.profile_new.profile.BlockedUserViewHolder;
import ng.jiji.app.pages.profile_new.profile.ProfileAlert;
import ng.jiji.app.pages.profile_new.profile.ProfileAlertsViewHolder;
import ng.jiji.app.pages.profile_new.profile.ProfileCardSectionViewModel;
import ng.jiji.app.pages.profile_new.profile.ProfileHomePresenter;
import ng.jiji.app.pages.profile_new.profile.ProfileModel;
import ng.jiji.app.pages.profile_new.profile.ProfileSectionViewModel;
import ng.jiji.app.pages.profile_new.profile.ProfileSectionsViewFactory;
import ng.jiji.app.pages.profile_new.profile_ads.AdsSection;
import ng.jiji.app.views.bars.AppTab;
import ng.jiji.app.views.bars.TopBar;
import ng.jiji.app.windows.SmallDialogs;
import ng.jiji.app.windows.dialogs.RequestManagerHelpDialog;
import ng.jiji.bl_entities.profile.BlockedInfo;
import ng.jiji.bl_entities.profile.Profile;
import ng.jiji.imageloader.ImageLoader;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.adapters.BaseHeaderFooterAdapter;
import ng.jiji.views.adapters.BindableItemAdapter;
import ng.jiji.views.cells.RetryFooterHolder;
import ng.jiji.views.popups.PopupMenuBuilder;
import ng.jiji.views.recyclerview.EndlessLinearOnScrollListener;
import ng.jiji.views.recyclerview.PausableScrollListener;

public class ProfileHomePage extends BaseLazyItemListPage implements ProfileHomePresenter.IView,
        PopupMenu.OnMenuItemClickListener {


    /**
     * Created in onViewCreated, which the fragment lifecycle runs before onStart and onStop, both
     * of which use it.
     */
    private ProfileHomePresenter presenter;
    private ImageLoader imageLoader;
    /**
     * Looked up in setupTopBar and null when the top bar layout lacks them, which is why every use
     * checks for null.
     */
    private TextView nameView;
    private ImageView avatarView;

    /**
     * Kept so that an open menu can be dismissed before a new one is shown.
     */
    private PopupMenu popupMenu;
    /**
     * Created in setupHeaders; showAlerts skips binding while it is still null.
     */
    private ProfileAlertsViewHolder alertsViewHolder;
    private View loadingView;

    /**
     * Read in bindSubviews and returned from getItemViewHeight.
     */
    private int defaultListItemHeight;

    public ProfileHomePage() {
        layout = R.layout.fragment_profile_home;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // The presenter receives the page request before the subviews are bound; the same request
        // later receives its saved state in onStop.
        presenter = new ProfileHomePresenter(this, new ProfileModel(getApplicationContext()));
        presenter.setInitialData(request);
        bindSubviews(v);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so a page coming back to the foreground is rendered again from the
        // presenter.
        presenter.present();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ads_section) {
            PageRequest request = RequestBuilder.makeUserAds();
            // The tag is expected to be an AdsSection. If it is missing or of another type, the
            // exception is caught and the user ads page still opens without a section extra.
            try {
                request.setExtra(((AdsSection) v.getTag()).getSlug());
            } catch (Exception e) {
                e.printStackTrace();
            }
            open(request);
        } else if (id == R.id.no_feedback) {
            // Fired by the feedback section's "Ask for it!" button. Of the dialog's two buttons,
            // only copy_feedback_link calls the presenter; close calls nothing here.
            SmallDialogs.showAlertWithLayout(
                    getActivityContext(), R.layout.dialog_no_feedback,
                    new int[]{R.id.copy_feedback_link
                            , R.id.close}, v1 -> {
                        if (v1.getId() == R.id.copy_feedback_link) {
                            presenter.copyFeedbackLinkToBuffer();
                        }
                    });
        } else if (id == R.id.profile_alert) {
            // The alert and section branches expect the clicked view's tag to carry the matching
            // model object; a tag of another type throws ClassCastException.
            presenter.openAlert((ProfileAlert) v.getTag());
        } else if (id == R.id.alert_close) {
            presenter.closeAlert((ProfileAlert) v.getTag());
        } else if (id == R.id.section) {
            presenter.sectionClicked((ProfileSectionViewModel) v.getTag());
        } else if (id == R.id.more) {
            showToolbar(v);
        } else {
            // Any id not handled above goes to the base page's click handling.
            super.onClick(v);
        }
    }

    private void showToolbar(View button) {
        // Dismissing the previous menu first avoids stacking two menus. An exception while
        // dismissing is only printed, and a new menu is built either way.
        if (popupMenu != null) {
            try {
                popupMenu.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            popupMenu = null;
        }
        // The items come from the presenter, and this page is passed as the item listener, so
        // selections arrive in onMenuItemClick.
        popupMenu = new PopupMenuBuilder(getContext(), button, this)
                .items(presenter.getToolbarItems())
                .show();
    }

    @Override
    public void bindSubviews(View v) {
        super.bindSubviews(v);

        defaultListItemHeight = getResources().getDimensionPixelSize(R.dimen.default_menu_height);

        // Turning off change animations makes updateSection rebind a row in place instead of
        // running the animator's change animation on it.
        if (list.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) list.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        initList();
    }


    @Override
    public void onPause() {
        super.onPause();
        saveScrollPosition(0);
    }

    @Override
    public void openManagersHelpDialog() {
        // The phone number entered in the dialog is handed to the presenter to send the help
        // request.
        new RequestManagerHelpDialog(getContext(), phone -> {
            presenter.sendManagersHelpRequest(phone);
        }).show();
    }

    @Override
    protected int getItemViewHeight() {
        return defaultListItemHeight;
    }

    @Override
    public void showUserInfo(Profile profile) {
        if (nameView != null) {
            // Agents see their user id in front of their name in a coloured font, for example "#42
            // <full name>".
            if (profile.isAgent()) {
                nameView.setText(TextUtils.htmlFormat("<font color=#EB5757>#%d</font> %s"
                        , profile.getUserId(), profile.getFullUserName()));
            } else {
                nameView.setText(profile.getFullUserName());
            }
        }
        if (avatarView != null) {
            final String url = profile.getAvatarUrl();
            // Without an avatar URL the default avatar drawable is set directly. Otherwise the
            // same drawable is used as the placeholder while the image loads at the menu image
            // width.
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

    private ImageLoader getImageLoader() {
        // Created on first use and then reused for every later avatar load.
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getApplicationContext(), 1, false);
        }
        return imageLoader;
    }

    @Override
    public void setupTopBar(TopBar topBar) {
        super.setupTopBar(topBar);

        avatarView = (ImageView) topBar.findViewById(R.id.avatar);
        nameView = (TextView) topBar.findViewById(R.id.title);
        loadingView = topBar.findViewById(R.id.loading);

        // The more button sends its clicks to onClick, which opens the popup menu. The name and
        // the avatar both open the settings list.
        topBar.findViewById(R.id.more).setOnClickListener(this);
        View.OnClickListener listener = v -> open(RequestBuilder.makeSettingsList());
        if (nameView != null) {
            nameView.setOnClickListener(listener);
        }
        if (avatarView != null) {
            avatarView.setOnClickListener(listener);
        }
    }

    @Override
    public int getTopBarLayout() {
        return R.layout.menu_profile;
    }

    public void showSections(List<? extends ProfileSectionViewModel> sections) {
        // Replaces all rows of the adapter with the given sections.
        adapter().setItems(sections);
    }

    /**
     * This page lists the sections of both card groups in one list, in card order.
     */
    @Override
    public void showSections(Pair<List<? extends ProfileCardSectionViewModel>, List<? extends ProfileCardSectionViewModel>> cards) {
        // For example, a first group with card A (2 sections) and card B (1 section) and a null
        // second group give the rows A1, A2, B1.
        List<ProfileSectionViewModel> sections = new ArrayList<>();
        for (List<? extends ProfileCardSectionViewModel> group : new List[]{cards.first, cards.second}) {
            if (group != null) {
                for (ProfileCardSectionViewModel card : group) {
                    sections.addAll(card.getSections());
                }
            }
        }
        showSections(sections);
    }

    @Override
    public void showRequestAlreadySentMessage(String message) {
        showInstantMessage(2000, message);
    }

    @Override
    public void updateSection(ProfileSectionViewModel section) {
        // Rebinds just the row for this section, without replacing the whole list.
        adapter().updateItem(section);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with setInitialData in onViewCreated: state saved into the request here is what a
        // recreated page hands back to a new presenter.
        presenter.saveState(request);
    }

    @Override
    public void showAlerts(List<ProfileAlert> alerts) {
        if (alertsViewHolder != null) {
            alertsViewHolder.bind(alerts);
            // A null or empty alert list collapses the header instead of leaving an empty block.
            alertsViewHolder.setCollapsed(alerts == null || alerts.isEmpty());
        }
    }

    private BindableItemAdapter<ProfileSectionViewModel, ?> adapter() {
        // The cast holds because createAdapter always returns a BindableItemAdapter.
        return (BindableItemAdapter<ProfileSectionViewModel, ?>) adapter;
    }


    @Override
    protected BaseHeaderFooterAdapter<? extends RecyclerView.ViewHolder> createAdapter() {
        // The sections view factory receives this page as the click listener, so clicks on section
        // rows reach onClick.
        return new BindableItemAdapter<>(
                getApplicationContext(), this, new ProfileSectionsViewFactory(this));
    }

    @Override
    protected void setupHeaders() {
        super.setupHeaders();
        // Inflated with the list as parent for layout parameters but not attached; the adapter
        // adds it as a header.
        alertsViewHolder = new ProfileAlertsViewHolder(
                getLayoutInflater().inflate(ProfileAlertsViewHolder.LAYOUT, list, false),
                this);
        adapter.addHeader(alertsViewHolder);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Each handled item returns true to mark the click as consumed; an unknown id returns
        // false.
        int itemId = item.getItemId();
        if (itemId == R.id.stat_but) {
            open(RequestBuilder.makeChart());
            return true;
        }
        if (itemId == R.id.userDelivery) {
            callbacks.getRouter().open(RequestBuilder.makeDeliveryHome(false));
            return true;
        }
        if (itemId == R.id.but_diagnostics) {
            NetworkDiagnosticsPage.start(this);
            return true;
        }
        if (itemId == R.id.but_sudo_exit) {
            presenter.sudoExit();
            return true;
        }
        if (itemId == R.id.userSettings) {
            callbacks.getRouter().open(RequestBuilder.makeSettingsList());
            return true;
        }
        if (itemId == R.id.mySubscription) {
            callbacks.getRouter().open(RequestBuilder.makePremiumSubscriptions());
            return true;
        }
        if (itemId == R.id.feedback) {
            callbacks.getRouter().open(RequestBuilder.makeReceivedOpinions());
            return true;
        }
        if (itemId == R.id.chat_window) {
            callbacks.getSupportChatPresenter().enableShowAndExpandMenu();
            return true;
        }
        if (itemId == R.id.about) {
            callbacks.getRouter().open(RequestBuilder.makeAbout());
            return true;
        }
        if (itemId == R.id.faq) {
            callbacks.getRouter().open(RequestBuilder.makeFaq());
            return true;
        }
        if (itemId == R.id.terms) {
            callbacks.getRouter().open(RequestBuilder.makeEULA());
            return true;
        }
        if (itemId == R.id.safety_tips) {
            callbacks.getRouter().open(RequestBuilder.makeSafety());
            return true;
        }
        if (itemId == R.id.but_invite) {
            SocialShareManager.shareApp(this);
            return true;
        }
        if (itemId == R.id.but_notify) {
            // Unlike the other items, this request gets a fetch-region setting, drops matching
            // pages from the router history, and is then opened with instant navigation
            // parameters.
            PageRequest request = RequestBuilder.makeUserJijiNotifications();
            request.setFetchRegion(1);
            getRouter().removeSamePagesFromHistory(request, 1);
            getRouter().openWithAnim(request, NavigationParams.INSTANT());
            return true;
        }
        if (itemId == R.id.my_ads_facebook_link) {
            openUrl("https://www.facebook.com/me");
            return true;
        }
        return false;
    }

    @Override
    protected PausableScrollListener createScrollListener() {
        EndlessLinearOnScrollListener listener = new EndlessLinearOnScrollListener(layoutManager)
                .withSignificantMotionListener(this);
        LiveChatManager manager = callbacks.getSupportChatPresenter();
        // The idle-state listener is attached only when live chat is both supported and enabled by
        // the user, so in every other case chat never sees scroll changes.
        if (manager.isSupported() && manager.isUserEnabled()) {
            listener.withIdleStateListener(manager::onScrollStateChanged);
        }
        return listener;
    }

    @Override
    protected void onRetryLoadingData() {
        super.onRetryLoadingData();
        // Both retry paths, this one and the action on the loading error message, end in a
        // presenter reload.
        presenter.reload();
    }

    @Override
    public void showLoadingError() {
        super.showLoadingError();
        showInstantMessageWithAction(
                null, 0,
                v -> presenter.reload()
        );
    }

    @Override
    public void hideStateMessages() {
        hideSnackbar();
    }

    @Override
    public void showBlockedSubmitDetails(BlockedInfo blocked, String description, String docs) {
        View view = getLayoutInflater().inflate(BlockedUserViewHolder.LAYOUT, list, false);
        // The submit-documents request uses the blocked reason, or the fixed reason "blocked_user"
        // when no BlockedInfo is given.
        BlockedUserViewHolder holder = new BlockedUserViewHolder(view,
                v -> open(RequestBuilder.makeSubmitDocuments(blocked == null ? "blocked_user" : blocked.getReason())),
                link -> {
                    try {
                        // Links to the safety-tips page open the in-app safety page directly,
                        // without deep-link parsing.
                        if (link.contains("safety-tips.html")) {
                            open(RequestBuilder.makeSafety());
                            return;
                        }
                        // links that are not app deep links fall back to the safety page
                        PageRequest request = callbacks.parseDeepLink(link, DeepLinkSource.IN_APP_PAGE);
                        if (request != null) {
                            open(request);
                        } else {
                            open(RequestBuilder.makeSafety());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
        holder.fill(description, docs);

        // The support chat is hidden while the blocked details are shown.
        callbacks.getSupportChatPresenter().hide();

        // Removing the earlier blocked header first keeps repeated calls from stacking headers.
        // Clearing the items then leaves the blocked details as the only content besides the other
        // headers.
        adapter.removeHeadersOfClass(BlockedUserViewHolder.class);
        adapter.addHeader(holder);
        adapter().setItems(Collections.emptyList());
    }

    @Override
    public void showBlocked(String normal, View.OnClickListener retry) {
        // The snackbar's contact-us action runs the retry listener supplied by the caller.
        showInstantMessageWithAction(normal, R.string.contact_us, retry);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        presenter.reload();
    }

    @Override
    public void showLoadingState(boolean b) {
        super.showLoadingState(b);
        // The top bar's loading indicator follows the same state as the base page's loading
        // display.
        if (loadingView != null) {
            loadingView.setVisibility(b ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected AppTab getBottomBarTab() {
        return AppTab.USER;
    }

    @Override
    protected BaseItemAnimator createItemAnimator() {
        return null;
    }

    @Override
    protected RetryFooterHolder createRetryFooter() {
        return null;
    }

    @Override
    protected boolean isSupportLiveChatMenuVisible() {
        // Returning true keeps the support live chat menu visible on this page.
        return true;
    }
}
