/*
 * Shared base for authentication pages: it records the preferred auth type and the user action
 * when the view is created, tags every analytics event with both, and provides the top-bar
 * overflow popup. Subclasses supply the preferred auth type and pass unhandled clicks up here. A
 * tap on the more button builds a fresh popup, and onMenuItemClick routes its items to
 * diagnostics, about, notifications or app sharing. The redirect request that subclasses pass to
 * login flows comes from the page request's extra data.
 */
package ng.jiji.app.pages.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.util.Set;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.UserAction;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.app.managers.SocialShareManager;
import ng.jiji.app.navigation.NavigationParams;
import ng.jiji.app.pages.info.NetworkDiagnosticsPage;
import ng.jiji.app.views.bars.AppTab;
import ng.jiji.app.views.bars.BarAppearance;
import ng.jiji.utils.collections.Sets;
import ng.jiji.views.popups.PopupMenuBuilder;

public abstract class BaseAuthPage extends BasePage implements PopupMenu.OnMenuItemClickListener {

    /**
     * Set only in onViewCreated, so any event logged before that carries null here.
     */
    private String preferredAuthType;
    protected String action;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        preferredAuthType = getPreferredAuthType();
        // With no extra in the request the action falls back to the logout slug.
        action = request.getExtra() == null ? UserAction.LOGOUT.getSlug() : request.getExtra();
    }

    protected void logEvent(String action) {
        // The parameter is the event tag and shadows the field, hence this.action; for example,
        // with login_once unset and no extra, logEvent("login_screen") sends that tag with the
        // logout slug and "red".
        JijiApp.app().getEventsManager().log(new Event.SimpleTagEvent(action, this.action, preferredAuthType));
    }

    @Override
    public int getTopBarLayout() {
        return R.layout.menu_more;
    }

    @Override
    protected Set<Integer> getTopBarButtons() {
        return Sets.newHashSet(R.id.more);
    }

    protected PageRequest getRedirectRequest() {
        // Yields null unless the extra data is a PageRequest, so a missing or differently typed
        // extra means no redirect after login.
        return !(request.getExtraData() instanceof PageRequest) ? null :  (PageRequest) request.getExtraData();
    }

    @Override
    protected BarAppearance getBottomBarAppearance() {
        return BarAppearance.VISIBLE;
    }

    protected abstract String getPreferredAuthType();

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.more) {
            showToolbar(v);
        } else {
            super.onClick(v);
        }
    }

    /**
     * Holds the open popup so a new tap on the more button dismisses it before building another,
     * keeping at most one popup shown.
     */
    private PopupMenu popupMenu;

    private void showToolbar(View v) {

        // A failing dismiss is printed and ignored, so the field is still cleared and the new
        // popup still shown.
        if (popupMenu != null) {
            try {
                popupMenu.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            popupMenu = null;
        }

        // This page is the item listener, so the ids added here are the ones onMenuItemClick must
        // recognise.
        popupMenu = new PopupMenuBuilder(getContext(), v, this)
                .first(R.id.but_notify, "Notifications")
                .second(R.id.but_invite, "Invite friends")
                .second(R.id.but_diagnostics, "Check connection")
                .second(R.id.about, "About Jiji")
                .show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.but_diagnostics) {
            // Diagnostics opens as a separate activity rather than through the router.
            startActivityForResult(new Intent(getContext(), NetworkDiagnosticsPage.class), 3561);
            return true;
        }

        if (id == R.id.about) {
            callbacks.getRouter().open(RequestBuilder.makeAbout());
            return true;
        }

        if (id == R.id.terms) {
            callbacks.getRouter().open(RequestBuilder.makeEULA());
            return true;
        }

        if (id == R.id.safety_tips) {
            callbacks.getRouter().open(RequestBuilder.makeSafety());
            return true;
        }

        if (id == R.id.but_notify) {
            // Guests get the guest notifications page; signed-in users get their messages, with
            // matching pages removed from history first and the new page opened with instant
            // navigation params.
            if (!JijiApp.app().getProfileManager().hasProfile()) {
                getRouter().open(RequestBuilder.makeGuestNotifications());
            } else {
                PageRequest newPage = RequestBuilder.makeUserMessages();
                getRouter().removeSamePagesFromHistory(newPage, 1);
                getRouter().openWithAnim(newPage, NavigationParams.INSTANT());
            }
            return true;
        }

        if (id == R.id.but_invite) {
            SocialShareManager.shareApp(this);
            return true;
        }

        // Returning false marks any other item as not handled by this listener.
        return false;
    }

    @Override
    protected AppTab getBottomBarTab() {
        return AppTab.USER;
    }

}
