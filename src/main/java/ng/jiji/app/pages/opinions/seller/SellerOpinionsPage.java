/*
 * Shows the feedback left for one seller as a list page, with two list headers on top: a rating
 * summary and a "leave feedback" button. onViewCreated creates the presenter and gives it the page
 * request before binding views and calling present. The presenter then drives the page through the
 * IView callbacks, which fill or toggle the rating header, show the empty block, refresh the title
 * or show a dialog when feedback can't be left. The top bar's "more" button opens a popup with
 * leave-feedback and report items, and every leave-feedback path ends in the presenter.
 */
package ng.jiji.app.pages.opinions.seller;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

import java.util.Set;

import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.pages.opinions.OpinionRating;
import ng.jiji.app.pages.opinions.base.BaseOpinionListPage;
import ng.jiji.app.pages.opinions.base.OpinionsHeaderHolder;
import ng.jiji.app.windows.dialogs.BaseDialogFragment;
import ng.jiji.utils.collections.Sets;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.cells.StaticViewHolder;
import ng.jiji.views.popups.PopupMenuBuilder;

import org.json.JSONObject;

/**
 * Serves as the view the presenter drives and as the click listener for the header button and the
 * popup menu.
 */
public class SellerOpinionsPage extends BaseOpinionListPage
    implements PopupMenu.OnMenuItemClickListener, SellerOpinionsPresenter.IView {

    /**
     * Assigned only in setupHeaders; showRatingActive, fillRatingInfo and showEmptyBlock use it
     * without a null check, so setupHeaders must have run before the presenter calls them.
     */
    protected OpinionsHeaderHolder header;
    private PopupMenu popupMenu;
    private SellerOpinionsPresenter presenter;

    public SellerOpinionsPage() {
        layout = R.layout.fragment_seller_opinions;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        // The presenter is built and seeded with the request first, and present is called last,
        // after the views are bound.
        presenter = new SellerOpinionsPresenter(this);
        presenter.setInitialData(request);
        bindSubviews(rootView);
        presenter.present();
    }

    @Override
    protected void setupHeaders() {
        // Existing headers are cleared first, so calling this again does not stack a second rating
        // header or button.
        adapter.removeHeaders();
        adapter.addHeader(header = new OpinionsHeaderHolder(
            getLayoutInflater().inflate(OpinionsHeaderHolder.LAYOUT, list, false),
            this, true));
        // The page is passed as the button's click listener, so a tap reaches onClick with the
        // leave_feedback id.
        adapter.addHeader(new ButtonHeaderHolder(getLayoutInflater().inflate(ButtonHeaderHolder.LAYOUT, list, false), this));
    }

    @Override
    protected SellerOpinionsPresenter presenter() {
        return presenter;
    }

    @Override
    protected CharSequence getTitle() {
        // With params that lack a user_name key, the result reads "Feedback for the seller" with
        // the last two words bold; with no request or no params it falls back to the plain string
        // below.
        if(request != null && request.getParams() != null) {
            return TextUtils.htmlFormat("Feedback for <b>%s</b>",
                JSON.optString(request.getParams(), "user_name", "the seller"));
        } else {
            return "Feedback for the seller";
        }
    }

    @Override
    public int getTopBarLayout() {
        return R.layout.menu_back_more;
    }

    @Override
    protected Set<Integer> getTopBarButtons() {
        return Sets.newHashSet(R.id.more, R.id.title, R.id.back);
    }

    private void showToolbar(View v) {
        // Any open popup is dismissed and dropped before a new one is built, so repeated taps on
        // "more" leave one menu; a failure while dismissing is printed and ignored.
        if (popupMenu != null) {
            try { popupMenu.dismiss(); } catch (Exception e) { e.printStackTrace(); }
            popupMenu = null;
        }
        // The page is the menu listener, so the chosen item comes back to onMenuItemClick.
        popupMenu = new PopupMenuBuilder(getContext(), v, this)
            .first(R.id.leave_feedback, "Leave feedback")
            .first(R.id.report_abuse, "Report")
            .show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.leave_feedback) {
            leaveFeedback();
            return true;
        }
        if (itemId == R.id.report_abuse) {
            // The report request uses the page request's id, so request must be non-null here.
            open(RequestBuilder.makeAdReportAbuse(2, 0, 0, request.getId()));
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // "more" comes from the top bar and leave_feedback from the button header; any other id
        // goes to the base page's handling.
        int id = v.getId();
        if (id == R.id.more) {
            showToolbar(v);
        } else if (id == R.id.leave_feedback) {
            leaveFeedback();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void showRatingActive(OpinionRating opinionRating, boolean active) {
        header.setRatingActive(opinionRating, active);
    }

    @Override
    public void fillRatingInfo(JSONObject info) {
        header.fill(info);
    }

    private void leaveFeedback() {
        // The popup item and the header button both route here, so the presenter handles the
        // action in one place.
        presenter.leaveFeedback();
    }

    @Override
    public void showSellerInfo(final JSONObject info) {
        // The info argument is not used; the title is rebuilt from the request params by getTitle.
        callbacks.topbar().setTitle(getTitle());
    }

    @Override
    public void showEmptyBlock() {
        header.showEmptyBlock(true);
    }

    @Override
    public void showCantLeaveOpinionDialog() {
        BaseDialogFragment.alert(
            getActivityContext(),
            "You haven't entered into a transaction",
            "Feedback must be linked to the transaction. This is to ensure a trusted feedback system in the long run. You will be prompted to leave feedback once an offer has been made and accepted, and the deal completed",
            R.drawable.jiji);
    }

    @Override
    public String getPageName() {
        return "Opinions";
    }

    /**
     * A fixed header that holds only the leave-feedback button and wires it to the page's
     * listener.
     */
    private static class ButtonHeaderHolder extends StaticViewHolder {
        public static final int LAYOUT = R.layout.block_opinions_add_button;

        Button leaveFeedback;

        ButtonHeaderHolder(View itemView, View.OnClickListener onClick) {
            super(itemView, LAYOUT);
            leaveFeedback = itemView.findViewById(R.id.leave_feedback);
            leaveFeedback.setOnClickListener(onClick);
        }
    }
}
