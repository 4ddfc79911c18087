/*
 * Shows one agent's company as a list page: a header filled with the company's details, followed
 * by the company's ads, loaded in pages as the user scrolls. The presenter is created in onCreate;
 * onViewCreated then binds the views, builds the list and hands the request and saved state to the
 * presenter, which calls back into showCompany, showCompanyAds and setAllowRefresh. Clicks from
 * the header, ad rows, top bar and trial dialog all go through onClick, and popup menu choices go
 * through onMenuItemClick. Trial activations call the CRM API directly and report the outcome as a
 * short instant message.
 */
package ng.jiji.app.pages.agent.company.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;
import java.util.Set;

import ng.jiji.agent.entities.AgentAd;
import ng.jiji.agent.entities.Company;
import ng.jiji.agent.entities.GiveDiscountPackageInfo;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.list.BaseLazyItemListPage;
import ng.jiji.app.pages.agent.company.AgentCompanyPresenter;
import ng.jiji.app.views.bars.AppTab;
import ng.jiji.app.windows.SmallDialogs;
import ng.jiji.imageloader.IImageLoaderHelper;
import ng.jiji.imageloader.ImageLoader;
import ng.jiji.utils.collections.Sets;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;
import ng.jiji.views.adapters.BaseHeaderFooterAdapter;
import ng.jiji.views.popups.PopupMenuBuilder;

public class AgentCompanyPage extends BaseLazyItemListPage
    implements
        View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        PopupMenu.OnMenuItemClickListener,
        IAgentCompanyView,
        IImageLoaderHelper {

    /**
     * Created in onCreate and used by nearly every handler, so none of them may run before
     * onCreate.
     */
    private AgentCompanyPresenter presenter;
    /**
     * Holds the one popup currently shown; showPopupMenu dismisses it before building a new one.
     */
    private PopupMenu popupMenu;
    /**
     * Assigned in setupHeaders. showCompany and setAllowRefresh use it without a null check, while
     * onRefresh does check it.
     */
    private AgentCompanyHeader header;

    public AgentCompanyPage() {
        layout = R.layout.fragment_agent_company;
    }

    /**
     * Row height in pixels, cached after the first computation; 0 means it has not been computed
     * yet.
     */
    private int minHeight = 0;
    /**
     * Created on the first getImageLoader call and reused after that.
     */
    private ImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        presenter = new AgentCompanyPresenter(this);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstance) {
        // Views and list are set up before the presenter runs, because present() may call back
        // into showCompany, which fills the header.
        bindSubviews(root);
        initList();

        presenter.setInitialData(request, savedInstance);
        presenter.present();
    }

    @Override
    protected BaseHeaderFooterAdapter<? extends RecyclerView.ViewHolder> createAdapter() {
        return new AgentAdsAdapter(getContext(), this, this);
    }

    @Override
    protected void setupHeaders() {
        super.setupHeaders();
        // The header is inflated against the list without being attached to it, added to the
        // adapter, and kept in the field for later fills.
        adapter.addHeader(
                header = new AgentCompanyHeader(
                        adapter.getInflater().inflate(AgentCompanyHeader.LAYOUT, list, false),
                        this
                )
        );
    }

    @Override
    protected void onRetryLoadingData() {
        super.onRetryLoadingData();
        // Re-shows the company and reloads the ads with false, whereas onScrolledToEnd passes true
        // to load more.
        presenter.presentCompany();
        presenter.loadRemoteCompanyAdverts(false);
    }

    private void showPopupMenu(View view, Company company) {
        // Any earlier popup is dismissed; a failure while dismissing is printed and ignored, and
        // the field is cleared either way.
        if (popupMenu != null) {
            try {
                popupMenu.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            popupMenu = null;
        }

        // The entries with a third argument depend on the company's canSudoSu, canResendSMS and
        // canActivateTrial flags. Because this page is passed as the listener, selections arrive
        // in onMenuItemClick.
        popupMenu = new PopupMenuBuilder(getContext(), view, this)
                .first(R.id.edit, "Edit Company details")
                .first(R.id.sudosu, "Sudo Su", company.canSudoSu())
                .first(R.id.resend, "Resend SMS", company.canResendSMS())
                .first(R.id.invoices, "Company Invoices")
                .first(R.id.ad_views, "Company Ads Views")
                .first(R.id.synchronize, "Download Ads")
                .first(R.id.add_advert, "Post New Ad")
                .first(R.id.trials, "Trial Paid Services", company.canActivateTrial())
                .show();
    }

    private void showActivateTrialDialog(final Company company) {
        Context context = getContext();
        // A page with no context gets no dialog.
        if (context == null) {
            return;
        }

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.dialog_agent_trials, null, false);

        // Each dialog button closes the dialog and then re-dispatches through onClick: trial_boost
        // and trial_top start an activation, and but_cancel falls through to super.onClick.
        View.OnClickListener listener = v -> {
            dialog.dismiss();
            onClick(v);
        };

        ((TextView)dialogView.findViewById(R.id.trials_left)).setText(company.trialsInfo());

        dialogView.findViewById(R.id.but_cancel).setOnClickListener(listener);

        TextView tmpView = dialogView.findViewById(R.id.trial_boost);
        tmpView.setOnClickListener(listener);
        // A trial the company cannot activate keeps its listener, but the button is disabled and
        // greyed out so it cannot be tapped.
        if (!company.canActivateTrialBoost()) {
            tmpView.setEnabled(false);
            tmpView.setBackgroundResource(R.drawable.disabled_rounded);
            tmpView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.silver_text));
        }

        tmpView = dialogView.findViewById(R.id.trial_top);
        tmpView.setOnClickListener(listener);
        if (!company.canActivateTrialTop()) {
            tmpView.setEnabled(false);
            tmpView.setBackgroundResource(R.drawable.disabled_rounded);
            tmpView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.silver_text));
        }

        dialog.setContentView(dialogView);
        dialog.show();
    }

    @Override
    protected int getItemViewHeight() {
        // List rows use the same height as the image size, 70 dp in pixels.
        return getImageBestSize();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.item_ad_holder) {
            AgentAd ad = (AgentAd) view.getTag();
            // Only an ad with a positive server id can be edited; the long id is narrowed to int
            // for the request.
            if (ad != null && ad.remoteId > 0) {
                presenter.editAdRequest((int) ad.remoteId);
            }
        } else if (id == R.id.give_discount_button) {
            // The tag holds the package checked in the header's package group. It is null while
            // the group has no package, and then no dialog opens.
            GiveDiscountPackageInfo pkg = (GiveDiscountPackageInfo) view.getTag();
            if (pkg != null) {
                SmallDialogs.confirm(getContext(),
                        presenter.getCompany().getGiveDiscountLeftText(),
                        getString(R.string.give_discount_question,
                                String.valueOf(pkg.getPercent()),
                                pkg.getName(),
                                pkg.getCategoryTitle()),
                        getString(R.string.give_discount),
                        (dlg, which) -> presenter.givePackageDiscount(pkg));
            }
        } else if (id == R.id.company_create_invoice) {
            // The remaining branches serve header and top bar buttons as well as the dialog, and
            // most of them open a request built from the presenter's current company.
            open(RequestBuilder.makeAgentCompanyCreateInvoice(presenter.getCompany()));
        } else if (id == R.id.trial_boost) {
            activateTrialBoost(presenter.getCompany());
        } else if (id == R.id.trial_top) {
            activateTrialTop(presenter.getCompany());
        } else if (id == R.id.toggle_page) {
            presenter.openCompanyVisits();
        } else if (id == R.id.more) {
            showPopupMenu(view, presenter.getCompany());
        } else if (id == R.id.add_company) {
            callbacks.getRouter().open(RequestBuilder.makeAddCompany());
        } else if (id == R.id.companyStats) {
            open(RequestBuilder.makeAgentCompanyStats(presenter.getCompany()));
        } else if (id == R.id.sudosu) {
            // From a click, sudo passes the profile home request, whereas the menu entry passes
            // null.
            presenter.sudoSu(RequestBuilder.makeProfileHome());
        } else if (id == R.id.invoices) {
            open(RequestBuilder.makeAgentCompanyInvoices(presenter.getCompany()));
        } else if (id == R.id.add_advert) {
            presenter.postNewAdRequest();
        } else if (id == R.id.companyInfo) {
            // Uses the page request's id rather than the company object.
            callbacks.getRouter().open(RequestBuilder.makeEditCompany(request.getId()));
        } else if (id == R.id.resend) {
            presenter.resendSMS();
        } else if (id == R.id.synchronize) {
            // Goes through onRefresh so the header's synchronize button is also disabled; the menu
            // entry calls presenter.refresh directly instead.
            onRefresh();
        } else {
            super.onClick(view);
        }
    }

    private void activateTrialTop(final Company company) {
        // Progress is shown before the request and hidden first thing in the callback; if hiding
        // fails, the error is printed and handling continues.
        callbacks.progressShow(R.string.loading);
        JijiApp.app().getApiCrm().agentActivateTrial(
                company.getActivateTrialTopUrl(), (response, status) -> {
            try {
                callbacks.progressHide();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If handleError has already dealt with the status, nothing more is shown.
            if (handleError(status, response)) {
                return;
            }

            if (status == Status.S_OK && response != null) {
                // A missing status field defaults to "error", so only an explicit "ok" counts as
                // success. A failure message is shown only when the response carries an error
                // string.
                String result = JSON.optString(response, "status", "error");
                if (result.equals("ok")) {
                    showInstantMessage(1_000, R.string.agent_company_received_trial_top_tmpl, company.name());
                } else {
                    String error = JSON.optString(response, "error");
                    if (error != null)
                        showInstantMessage(1_000, error);
                }
            }
        });
    }

    private void activateTrialBoost(final Company company) {
        callbacks.progressShow(R.string.loading);
        // Same flow as activateTrialTop, but with the boost URL and success message.
        JijiApp.app().getApiCrm().agentActivateTrial(
                company.getActivateTrialBoostUrl(), (response, status) -> {
            try {
                callbacks.progressHide();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (handleError(status, response)) {
                return;
            }

            if (status == Status.S_OK && response != null) {
                String result = JSON.optString(response, "status", "error");
                if (result.equals("ok")) {
                    showInstantMessage(1_000, R.string.agent_trial_boost_activated, company.name());
                } else {
                    String error = JSON.optString(response, "error");
                    if (error != null)
                        showInstantMessage(1_000, error);
                }
            }
        });
    }

    // == IAgentCompanyView ==

    @Override
    public void setAllowRefresh(boolean value) {
        // Assumes setupHeaders has already created the header.
        header.setSynchronizeEnabled(value);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.trials) {
            showActivateTrialDialog(presenter.getCompany());
            return true;
        }
        if (itemId == R.id.edit) {
            callbacks.getRouter().open(RequestBuilder.makeEditCompany(request.getId()));
            return true;
        }
        if (itemId == R.id.resend) {
            presenter.resendSMS();
            return true;
        }
        if (itemId == R.id.sudosu) {
            presenter.sudoSu(null);
            return true;
        }
        if (itemId == R.id.invoices) {
            open(RequestBuilder.makeAgentCompanyInvoices(presenter.getCompany()));
            return true;
        }
        if (itemId == R.id.ad_views) {
            open(RequestBuilder.makeAgentCompanyStats(presenter.getCompany()));
            return true;
        }
        if (itemId == R.id.synchronize) {
            presenter.refresh();
            return true;
        }
        if (itemId == R.id.add_advert) {
            presenter.postNewAdRequest();
            return true;
        }
        // Unknown ids return false, leaving the click unhandled here.
        return false;
    }

    protected AgentAdsAdapter adapter() {
        return (AgentAdsAdapter) adapter;
    }

    @Override
    public void showCompanyAds(List<AgentAd> contents, boolean replace) {
        hideLoadingError();
        if (replace) {
            // replace swaps the whole list; otherwise the new page is appended after the existing
            // rows.
            adapter().setItems(contents);
        } else {
            adapter().appendItems(contents);
        }
    }

    @Override
    public void confirmSudoSu(String title,
                              String message,
                              String yes,
                              DialogInterface.OnClickListener onClick) {
        SmallDialogs.confirm(getContext(), title, message, yes, onClick);
    }

    @Override
    public void onScrolledToEnd() {
        // Reaching the end of the list asks for the next page of adverts.
        presenter.loadRemoteCompanyAdverts(true);
    }

    @Override
    public void showCompany(Company company) {
        // The header is filled even when company is null; only the title has a fallback.
        header.fill(company, this);
        callbacks.topbar().setTitle(company != null ?
                company.name() :
                "Company profile");
    }

    // == IImageLoaderHelper ==

    @Override
    public int getImageBestSize() {
        if (minHeight <= 0) {
            // 70 dp converted to pixels once; for example, a density of 3.0 gives 210 px and a
            // density of 1.5 gives 105 px.
            minHeight = (int) (70 * getResources().getDisplayMetrics().density);
        }
        return minHeight;
    }

    @Override
    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            // Built on the application context rather than the page's.
            imageLoader = new ImageLoader(getApplicationContext());
        }
        return imageLoader;
    }

    @Override
    protected Set<Integer> getTopBarButtons() {
        // Top bar buttons whose clicks this page handles; R.id.more and R.id.toggle_page are
        // dispatched in onClick.
        return Sets.newHashSet(R.id.title, R.id.more, R.id.toggle_page);
    }

    @Override
    public int getTopBarLayout() {
        return R.layout.menu_agent_company;
    }

    @Override
    protected AppTab getBottomBarTab() {
        return AppTab.AGENT_COMPANIES;
    }

    //== SwipeRefreshLayout.OnRefreshListener ==

    @Override
    public void onRefresh() {
        super.onRefresh();
        // The synchronize button is disabled only when the presenter reports that a refresh
        // actually started.
        if (presenter.refresh()) {
            if (header != null) {
                header.setSynchronizeEnabled(false);
            }
        }
    }

    @Override
    public String getPageName() {
        return "Agent";
    }

    @Override
    protected CharSequence getTitle() {
        return "Company Profile";
    }
}
