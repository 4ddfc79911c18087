/*
 * Keeps an in-memory stack of page requests as navigation history. It turns push, back, replace,
 * swap and rollback moves into edits of that stack, then shows the top page. After each edit,
 * downloadOrOpen either opens the page at once or asks the injected gateway to preload its data.
 * The gateway's callbacks then open the page, put a redirect target in its place, or pop the
 * pushed entry on error. openPage drops a duplicate entry just below the new top and may
 * substitute requests; it builds the page through the page factory, hands it to the container view
 * and records a screen view. The referral methods scan the same history backwards to describe
 * where the user came from.
 */
package ng.jiji.app.navigation;

import android.content.Intent;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Predicate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.app.pages.IPageFactory;
import ng.jiji.app.pages.PageFactory;
import ng.jiji.app.trackers.IScreenViewsTracker;
import ng.jiji.app.windows.RocketGameActivity;
import ng.jiji.app.windows.main.IMainContainerView;
import ng.jiji.networking.base.OnFinish;
import ng.jiji.utils.collections.Sets;
import ng.jiji.utils.interfaces.Status;

import org.json.JSONObject;

public class RouterImpl implements IRouter {

    /**
     * Built with a reference back to this router; openPage uses it to turn a request into a page.
     */
    final IPageFactory pageFactory = new PageFactory(this);

    /**
     * The three injected fields are assigned after construction by RouterImpl_MembersInjector, so
     * they are null until injection finishes; the gateway callbacks below check view for null
     * before using it.
     */
    @Inject
    IMainContainerView view;

    @Inject
    IScreenViewsTracker screenViewsTracker;

    @Inject
    RouterGateway gateway;

    /**
     * Navigation history
     */
    final List<PageRequest> navigationHistory = new ArrayList<>();

    /**
     * Empty constructor for injection; the fields above are set afterwards.
     */
    @Inject
	RouterImpl() {
	}

	@Override
	public void addToStack(PageRequest request) {
	    // A home request is placed under the first pushed request, so the pushed page always has
	    // an entry beneath it. Example: with empty history, addToStack(X) gives [home, X]. Nothing
	    // is opened here.
	    if(navigationHistory.isEmpty()) navigationHistory.add(RequestBuilder.makeHome());
        navigationHistory.add(request);
    }

    @Override
    public PageRequest startRequest() {
	    // Empty history falls back to a fresh home request instead of null; goHome and
	    // CLEAR_HISTORY rely on this right after clearing the list.
	    if(navigationHistory.isEmpty()) return RequestBuilder.makeHome();

        return navigationHistory.get(navigationHistory.size()-1);
    }

    @Override
    public void goHome() {
	    // Clearing first makes startRequest return a new home request, which becomes the only
	    // history entry before it is shown with POP params.
	    navigationHistory.clear();
	    PageRequest request = startRequest();
	    navigationHistory.add(request);
	    downloadOrOpen(request, NavigationParams.POP());
    }

	@Override
	public PageRequest backRequest() {
	    // Returns the entry just below the top, or null when fewer than two exist.
	    if(navigationHistory.size() < 2) return null;

		return navigationHistory.get(navigationHistory.size()-2);
	}

    @Override
    public PageRequest currentRequest() {
	    if(navigationHistory.size() == 0) return null;

        return navigationHistory.get(navigationHistory.size()-1);
    }

	@Override
	public boolean tryNavigateBack() {
        // With no history at all, going back lands on home and reports the back press as handled.
        if(navigationHistory.isEmpty()) {
            goHome();
            return true;
        }

        // With one entry left, only a fragment_categories root refuses the back press by returning
        // false, so the caller handles it; any other root is replaced by home.
        if(navigationHistory.size() == 1) {
            if(navigationHistory.get(0).layout_2 == R.layout.fragment_categories) {
                return false;
            } else if(navigationHistory.get(0).layout_2 == R.layout.fragment_authorization_list) {
                goHome();
                return true;
            }
            else {
                goHome();
                return true;
            }
        }

        // Normal case: pop the top and show the new top again with POP params, which may download
        // its data again. Example: [home, A, B] becomes [home, A], and A is opened.
        navigationHistory.remove(navigationHistory.size() - 1);
	    downloadOrOpen(navigationHistory.get(navigationHistory.size()-1), NavigationParams.POP());
	    return true;
	}

	@Override
	public void openWithAnim(PageRequest request, NavigationParams params) {
        // The action decides how history is trimmed before the request is pushed on top; actions
        // not listed here leave history as it is.
        switch (params.getAction()) {
            case CLEAR_HISTORY:
                navigationHistory.clear();
                // After clearing, startRequest yields a new home request, so history ends up as
                // [home, request].
                navigationHistory.add(startRequest());
                break;
            case ROLLBACK:
                // indexOf uses PageRequest equality. The matched entry and everything above it are
                // removed, then the request is added back. Example: [home, A, B, C] rolled back to
                // A becomes [home, A]. If there is no match, history is kept and the request is
                // simply pushed.
                int index = navigationHistory.indexOf(request);
                if(index >= 0)
                    navigationHistory.subList(index, navigationHistory.size()).clear();
                break;
            case REPLACE:
                // REPLACE drops the top even when it is the only entry.
                if(navigationHistory.size() > 0)
                    navigationHistory.remove(navigationHistory.size()-1);
                break;
            case SWAP:
                // SWAP removes the top only when another entry stays below it; with a single entry
                // the request is pushed above it.
                if(navigationHistory.size() > 1)
                    navigationHistory.remove(navigationHistory.size()-1);
                break;
        }
        // The request is on the stack before loading starts; the gateway's error path pops it
        // again and the redirect path replaces it.
        navigationHistory.add(request);

        downloadOrOpen(request, params);
    }

    @Override
    public String[] extendedReferalInfo() {
	    // When the previous page is an adverts list, returns four values: the tag, the selected
	    // item index, the category slug (else the user extra, else empty) and a list marker.
	    // Otherwise it falls back to the two-value referalInfo.
	    try {
            if(navigationHistory != null) {
                if(navigationHistory.size() >= 2) {
                    PageRequest previousRequest = navigationHistory.get(navigationHistory.size() - 2);
                    if(previousRequest.layout_2 == R.layout.fragment_adverts ||
                            previousRequest.layout_2 == R.layout.fragment_adverts_top_category) {
                        String cat_slug = null;
                        // A slug is looked up only for a positive id; a failed lookup is logged as
                        // non-fatal and the user extra is used instead.
                        try {
                            if (previousRequest.getId() > 0)
                                cat_slug = JijiApp.app().getCategoriesProvider().getCategorySlug(previousRequest.getId());
                        } catch (Exception e) {
                            JijiApp.app().getEventsManager().log(new Event.NonFatal(e));
                        }
                        return new String[]{
                                "adslist",
                                previousRequest.getSelectedItemIndex() + "", // adposition
                                cat_slug != null ? cat_slug :
                                        (previousRequest.getUserExtra() != null ? previousRequest.getUserExtra() : ""),
                                "list"
                        };
                    }
                }
            }
        } catch (Exception ex) {
	        ex.printStackTrace();
        }

	    // have no extended request - just send default
	    return referalInfo();
    }

    @Override
    public String[] referalInfo() {
        try {
            // Walks back from the entry below the current page and returns the first one whose
            // layout maps to a referral tag, skipping layouts that have none. Example: [home,
            // adverts, other, ad] skips other and returns adslist with that list's position.
            for (int i = navigationHistory.size() - 2; i >= 0; --i) {
                PageRequest request = navigationHistory.get(i);
                String referral;
                if (request.layout_2 == R.layout.fragment_adverts ||
                        request.layout_2 == R.layout.fragment_adverts_top_category)
                    referral = "adslist";
                else if (request.layout_2 == R.layout.fragment_ad)
                    referral = "similar";
                else if (request.layout_2 == R.layout.fragment_categories ||
                    request.layout_2 == R.layout.fragment_push_recommendations)
                    referral = "trending";
                else if (request.layout_2 == R.layout.fragment_seller_ads)
                    referral = "seller";
                else if (request.layout_2 == R.layout.fragment_my_ads ||
                        request.layout_2 == R.layout.fragment_post_ad_new ||
                        request.layout_2 == R.layout.fragment_post_cv_new)
                    referral = "myads";
                else if (request.layout_2 == R.layout.fragment_user_advert_chat ||
                        request.layout_2 == R.layout.fragment_user_dialogs ||
                        request.layout_2 == R.layout.fragment_user_jiji_notifications)
                    referral = "chat";
                else if (request.layout_2 == R.layout.fragment_favorites ||
                        request.layout_2 == R.layout.fragment_subscriptions)
                    referral = "fav";
                else continue;

                // Position is the selected item index if it is non-negative, else the adapter
                // position if that is non-negative, else 0.
                return new String[] {
                        referral,
                        request.getSelectedItemIndex() >= 0 ? String.valueOf(request.getSelectedItemIndex()) :
                                (request.getPageAdapterPosition() >= 0 ? String.valueOf(request.getPageAdapterPosition()) : "0")
                };
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // have no referal request - just send default
        return new String[] {
                "direct",
                "0"
        };
    }

    @Override
    public OnFinish getPageRedirectApiCallback(PageRequest request) {
        // The returned callback hides progress. On success it strips login-related pages from
        // history; it then either opens the given request in place of the top or steps back when
        // request is null.
        return (resp, status) -> {
            try {
                view.progressHide();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A blocked-user status is passed to the view's error handler; other failure statuses
            // do nothing here.
            if(status == Status.S_USER_BLOCKED && view.handleError(status, resp)) {
                // error was handled
            } else if(status == Status.S_OK) {
                try {
                    clearHistoryAfterLogin();
                    if(request == null) {
                        try {
                            // If the current page is fragment_categories, it is opened again with
                            // history cleared instead of stepping back. A null current request
                            // throws here, is caught, and control falls through to goBack.
                            if (currentRequest().layout_2 == R.layout.fragment_categories) {
                                openWithAnim(currentRequest(), NavigationParams.CLEAR_HISTORY());
                                return;
                            }
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                        goBack();
                    } else {
                        openWithAnim(request, NavigationParams.REPLACE());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void goBack() {
        // Delegates to the container view's back handling instead of editing history directly.
        view.onBackPressed();
    }

    @Override
    public void removeSamePagesFromHistory(PageRequest request, int historyShift) {
        // Drops entries with the same layout as request, skipping the newest historyShift entries.
        removeRequestsFromHistory(Sets.newHashSet(request.layout_2), historyShift);
    }

    @Override
    public void open(PageRequest request) {
        try {
            // Agent profiles cannot open the post-ad or post-CV forms; they get a message and the
            // agent page is pushed instead. If this check throws, the original request is opened.
            if ((request.layout_2 == R.layout.fragment_post_ad_new || request.layout_2 == R.layout.fragment_post_cv_new)
                    && JijiApp.app().getProfileManager().isAgent()) {
                view.showInstantMessage(1000, R.string.agent_cannot_post_ads_err);
                openWithAnim(RequestBuilder.makeAgent(), NavigationParams.PUSH());
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        openWithAnim(request, NavigationParams.PUSH());
    }

    @Override
    public void refreshPage() {
        // Opens the current request on top of itself; when another entry lies below, SWAP removes
        // it first, so the history length stays the same.
        openWithAnim(currentRequest(), NavigationParams.SWAP());
    }

    @Override
    public void clearHistoryAfterLogin() {
        // Shift 0 means every entry, including the current one, is checked.
        removeRequestsFromHistory(
                Sets.newHashSet(
                        R.layout.fragment_authorization_list,
                        R.layout.fragment_signin_new,
                        R.layout.fragment_signup_new,
                        R.layout.fragment_notifications,
                        R.layout.fragment_favorites,
                        R.layout.fragment_subscriptions
                ),
                0);
    }

    private void downloadOrOpen(PageRequest request, NavigationParams params) {

        // Requests that need data show a progress indicator and wait for the gateway; all others
        // open at once.
        if(request.shouldDownload()) {
            if(view != null && !view.isFinishing()) {
                view.progressShow(R.string.requesting_data);
            }

            // Each callback checks that the view exists and is not finishing before touching it,
            // because the load may complete later.
            gateway.preloadPageData(request, params, new RouterGateway.IRouterGatewayCallback() {
                @Override
                public String[] provideReferalInfo() {
                    return referalInfo();
                }

                @Override
                public void onPageDataLoaded(PageRequest request, NavigationParams params) {
                    if(view != null && !view.isFinishing()) {
                        try {
                            view.progressHide();
                            openPage(request, params);
                        } catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(PageRequest request, NavigationParams params, Status status, JSONObject responseData) {
                    // The top entry is popped because the requested page was not opened.
                    navigationHistory.remove(navigationHistory.size() - 1);

                    if(view != null && !view.isFinishing()) {
                        try {
                            view.progressHide();
                            view.handleError(status, responseData);
                        } catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onRedirectToAnotherPage(PageRequest request, PageRequest redirectTo, NavigationParams params) {
                    // добавить не старый запрос, а новый, на который был переход
                    navigationHistory.remove(request);
                    // remove matches by equality, so redirectTo takes the original request's place
                    // at the top.
                    navigationHistory.add(redirectTo);
                    if(view != null && !view.isFinishing()) {
                        try {
                            view.progressHide();
                            openPage(redirectTo, params);
                        } catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onProfileRefreshNeeded(PageRequest request, NavigationParams params) {
                    // Once the session check finishes, the page is opened with the data already
                    // loaded, whatever result the check gives.
                    JijiApp.app().getProfileManager().checkSession(view,
                            (result, status) -> onPageDataLoaded(request, params));
                }

                @Override
                public void onMessage(String message) {
                    view.getInstantMessageManager().showInstantMessage(1000, message);
                }
            });
        } else openPage(request, params);
    }

    private boolean isDuplicatePage(PageRequest request, PageRequest prev) {
        // A missing request on either side counts as a duplicate, so openPage removes the earlier
        // entry.
        if(request == null || prev == null) return true;

        // ad and faq pages are duplicates only when they show the same id
        boolean isDuplicate;
        // Example: two fragment_ad requests with ids 5 and 7 are not duplicates, while two
        // requests with the same other layout are duplicates whatever their ids.
        if(request.layout_2 == R.layout.fragment_ad || request.layout_2 == R.layout.fragment_faq_home)
            isDuplicate = request.getId() == prev.getId();
        else isDuplicate = prev.layout_2 == request.layout_2;

        return isDuplicate;
    }

    private void trackScreenView(BasePage page) {
        // Pages without a name are not tracked.
        if (view != null && page.getPageName() != null) {
            screenViewsTracker.trackScreenView(page.getPageName(), page.getPageParameters());
        }
    }

    private void openPage(PageRequest requestToOpen, NavigationParams params) {

	    try {
            int count = navigationHistory.size();
            // Only the entry directly below the new top is compared. Example: [home, list1, list2]
            // with the same layout compares list2 with index 1, removes it, and leaves [home,
            // list2].
            if(count >= 2 && isDuplicatePage(requestToOpen, navigationHistory.get(count - 2))) {
                // remove duplicated page that goes before current page from history
                navigationHistory.remove(count - 2);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // premium services are disabled in config - open profile home instead
        if(!JijiApp.app().getConfigProvider().getPrefs().isPremiumServicesEnabled()) {
            switch (requestToOpen.layout_2) {
                case R.layout.fragment_premium_picker:
                case R.layout.fragment_cat_premium_subscription:
                case R.layout.fragment_cat_premium_about:
                case R.layout.fragment_cat_premium_home:
                case R.layout.fragment_cat_premium_services:
                    // The unexpected request is logged as a non-fatal event with its JSON before
                    // profile home is opened in its place; history still holds the original
                    // request.
                    JijiApp.app().getEventsManager().log(new Event.NonFatal(new RuntimeException(requestToOpen.asJSON().toString())));
                    requestToOpen = RequestBuilder.makeProfileHome();
                    break;
            }
        }

        // The game runs in its own activity. A home page is set underneath first unless
        // fragment_categories is the current request; then the activity is started without
        // animation, and no fragment is shown for the game itself.
        if(requestToOpen.layout_2 == R.layout.activity_game) {
            if (currentRequest() == null || currentRequest().layout_2 != R.layout.fragment_categories) {
                BasePage page = pageFactory.createPageForRequest(RequestBuilder.makeHome());
                view.setCurrentFragment(page, NavigationParams.CLEAR_HISTORY());
                trackScreenView(page);
            }

            Intent intent = new Intent(view.getActivityContext(), RocketGameActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            screenViewsTracker.trackScreenView("game", null);

            view.startActivity(intent);
            return;
        }

        // Other requests become a page through the factory and are shown with the caller's params.
        BasePage pageToOpen = pageFactory.createPageForRequest(requestToOpen);

        view.setCurrentFragment(pageToOpen, params);
        trackScreenView(pageToOpen);
	}

	@Override
	public void removeRequestsFromHistory(Set<Integer> layouts, int historyShiftFromTail) {
	    try {
            // Iterates from the tail downward so that removals do not shift indices still to be
            // visited; historyShiftFromTail skips that many of the newest entries. Example: with
            // size 5 and shift 1, indices 3 down to 0 are checked. A shift at least as large as
            // the size checks nothing.
            for (int i = navigationHistory.size() - 1 - historyShiftFromTail; i >= 0; --i)
                if (layouts.contains(navigationHistory.get(i).layout_2))
                    navigationHistory.remove(i);
        } catch (Exception e) {
	        e.printStackTrace();
        }
	}

	@Override
	public void clearHistory() {
        navigationHistory.clear();
    }

    @Override
    public PageRequest findPage(Predicate<PageRequest> predicate) {
        // Returns the newest matching entry, or null if none matches.
        return Stream.of(navigationHistory)
                .filter(predicate)
                .findLast()
                .orElse(null);
    }

    @Override
    public void removeDemoPages() {
        // An explicit iterator is used so entries can be removed while walking the list.
        for(Iterator<PageRequest> iter = navigationHistory.iterator(); iter.hasNext();) {
            PageRequest request = iter.next();
            if(request.isDemo()) iter.remove();
        }
	}
}
