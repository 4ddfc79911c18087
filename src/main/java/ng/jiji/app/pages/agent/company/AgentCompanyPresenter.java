/*
 * Drives the agent's company screen. It loads a company and its ads from AgentDB by the offline id
 * in the page request, shows them, and then pulls fresher data from the CRM API, writing the
 * results back to AgentDB before redrawing the view. setInitialData must run before present and
 * before the network calls that read the company field. Ad paging state is shared between
 * loadRemoteCompanyAdverts and refresh, which resets it. The remaining methods act on the company:
 * confirming and performing a sudo-su into its user before opening a page, resending an SMS,
 * giving a package discount and opening the visits page.
 */
package ng.jiji.app.pages.agent.company;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import ng.jiji.agent.entities.AgentAd;
import ng.jiji.agent.entities.Company;
import ng.jiji.agent.entities.CompanyInfo;
import ng.jiji.agent.entities.CompanyParser;
import ng.jiji.agent.entities.GiveDiscountPackageInfo;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.navigation.NavigationParams;
import ng.jiji.app.pages.agent.company.view.IAgentCompanyView;
import ng.jiji.app.storage.dbs.AgentDB;
import ng.jiji.base.presenter.BasePresenter;
import ng.jiji.utils.collections.Lists;
import ng.jiji.utils.dates.DateUtils;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgentCompanyPresenter extends BasePresenter<IAgentCompanyView> {

    /**
     * Next ad page to request. It starts at 1, advances only when a response reports has_more, and
     * refresh sets it back to 1.
     */
    private int advertsPage = 1;
    /**
     * Size of the last non-empty downloaded page, used to choose the sync message.
     */
    private int downloadedAds = 0;
    /**
     * Stops overlapping ad requests. It is set before the call and cleared first thing in the
     * callback.
     */
    private boolean isLoadingAds = false;
    /**
     * Becomes false once a page lacks has_more. After that, loadRemoteCompanyAdverts returns at
     * once until refresh sets it back to true.
     */
    private boolean hasMoreAds = true;

    /**
     * Ads shown in the list: first the cached rows from AgentDB, later merged with downloaded
     * pages.
     */
    private List<AgentAd> advertList;

    /**
     * Local company record. A real id above zero means it exists on the server.
     */
    private Company company;
    /**
     * Local database id from the page request, used as the key for both the company and its ads in
     * AgentDB.
     */
    private int companyOfflineId;

    private final Context appContext;

    public AgentCompanyPresenter(IAgentCompanyView view) {
        super(view);
        appContext = view.getApplicationContext();
    }

    /**
     * Ignores the saved state. It resets paging to page 1 and loads the company synchronously,
     * closing the database right after the read.
     */
    public void setInitialData(PageRequest request, Bundle state) {
        this.advertsPage = 1;
        this.companyOfflineId = request.getId();
        AgentDB agentDB = new AgentDB(view.getApplicationContext());
        company = agentDB.getCompany(this.companyOfflineId);
        agentDB.close();
    }

    public void present() {
        presentCompany();
        showCachedAds();
    }

    /**
     * Shows the cached company at once. A server reload starts only for an uploaded company whose
     * discount info, give-discount text, trials or balance are missing, and the reload shows the
     * company again when it finishes.
     */
    public void presentCompany() {
        // reload an uploaded company when its cached extra data is incomplete
        if (company != null && company.getRealId() > 0 && (
                (company.hasDiscount() && !company.hasDiscountInfo())
                || company.getGiveDiscountLeftText() == null
                || company.trialsInfo().isEmpty()
                || !company.hasBalanceInfo()
        )) {
            loadRemoteCompany();
        }
        view.showCompany(company);
    }

    /**
     * On success the extra data under "result" is merged into the existing company object,
     * persisted with updateRealCompanies and redisplayed. A missing "status" key defaults to
     * "error", so such a response is ignored.
     */
    private void loadRemoteCompany() {
        JijiApp.app().getApiCrm().agentCompany(company.getRealId(), (result, status) -> {
            if (!isFinishing()) {
                view.showLoadingState(false);
            }

            if (handleError(status, result)) {
                return;
            }

            if (status == Status.S_OK && result != null) {
                if (JSON.optString(result, "status", "error").equals("ok")) {
                    // Builds a company from the whole response when none was loaded locally.
                    if (company == null) {
                        company = new Company(result, 1);
                    }
                    JSONObject dataJson = result.optJSONObject("result");
                    CompanyParser.parseExtraCompanyData(company, dataJson);
                    AgentDB agentDB = new AgentDB(view.getApplicationContext());
                    agentDB.updateRealCompanies(Lists.newArrayList(company), true);
                    agentDB.close();
                    view.showCompany(company);
                }
            }
        });
    }

    /**
     * A missing company, or one without a positive server id, counts as offline, and refresh does
     * nothing for it.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private boolean isCompanyOffline() {
        return company == null || company.getRealId() <= 0;
    }

    /**
     * Replaces advertList with the database rows, so any previously merged remote ads are dropped
     * until the next download.
     */
    private void showCachedAds() {
        AgentDB agentDB = new AgentDB(view.getApplicationContext());
        advertList = agentDB.getCompanyAds(companyOfflineId);
        agentDB.close();
        view.showCompanyAds(advertList, true);
    }

    /**
     * The silent flag only suppresses the closing toast. Loading, merging and paging happen either
     * way.
     */
    public void loadRemoteCompanyAdverts(boolean silent) {
        if (isLoadingAds || !hasMoreAds)
            return;
        isLoadingAds = true;
        JijiApp.app().getApiCrm().agentCompanyAds(
                company.getRealId(),
                advertsPage,
                (result, status) -> {
                    isLoadingAds = false;
                    if (!isFinishing()) {
                        view.showLoadingState(false);
                    }

                    if (handleError(status, result)) {
                        return;
                    }

                    // A response with no "status" key is accepted. Only an explicit non-"ok"
                    // status stops processing here.
                    if (result == null ||
                            (result.has("status") &&
                                    !"ok".equals(JSON.optString(result, "status")))) {
                        return;
                    }

                    try {
                        List<AgentAd> ads = new ArrayList<>();
                        JSONArray jsonArray = result.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject data = jsonArray.getJSONObject(i);

                            // Truncates the price to an integer, for example 1500.75 becomes 1500.
                            // If the conversion fails, the value is left as it was.
                            if (data.has("price")) {
                                try {
                                    data.put("price", (int) data.getDouble("price"));
                                } catch (Exception ignored) {
                                }
                            }

                            // Copies each attribute to the top level of the ad JSON, overwriting
                            // any top-level key with the same name.
                            if (data.has("attributes")) {
                                try {
                                    JSONObject attributes = data.getJSONObject("attributes");
                                    Iterator<String> keys = attributes.keys();
                                    while (keys.hasNext()) {
                                        String key = keys.next();
                                        data.put(key, attributes.get(key));
                                    }
                                } catch (Exception ignored) {
                                }
                            }

                            AgentAd ad = new AgentAd(data, 1);
                            // getLong throws when "id" is absent. The outer catch then drops the
                            // whole page and skips the paging update below.
                            ad.remoteId = data.getLong("id");

                            // Ads without a creation date are stamped with the current time.
                            if (data.has("date_created")) {
                                ad.dateCreated = DateUtils.hhmmMMMddyyyy(
                                        data.getString("date_created")
                                );
                            } else {
                                ad.dateCreated = GregorianCalendar.getInstance();
                            }
                            ads.add(ad);
                        }

                        // An empty page leaves the list, the database and downloadedAds untouched.
                        if (ads.size() > 0) {
                            this.downloadedAds = ads.size();
                            if (companyOfflineId >= 0) {
                                AgentDB agentDB = new AgentDB(view.getApplicationContext());
                                agentDB.updateRealAds(companyOfflineId, ads, true);
                                agentDB.close();
                            }

                            if (advertList == null) {
                                advertList = ads;
                            } else {
                                // merge downloaded ads into the cached list by remote id
                                HashMap<Long, Integer> ids = new HashMap<>();
                                // Only positive remote ids are indexed. Cached ads with id 0 or
                                // less never match and stay as their own rows.
                                for (int i = 0; i < advertList.size(); i++) {
                                    if (advertList.get(i).remoteId > 0) {
                                        ids.put(advertList.get(i).remoteId, i);
                                    }
                                }

                                // Example: cached [r5, r7] and page [r7', r9] give [r5, r7', r9].
                                // r7' replaces r7 in place and r9 is appended. Its index is
                                // recorded, so a repeat of the same id later in the page replaces
                                // the row instead of appending it.
                                for (AgentAd ad : ads) {
                                    if (!ids.containsKey(ad.remoteId)) {
                                        advertList.add(ad);
                                        ids.put(ad.remoteId, advertList.size() - 1);
                                    } else {
                                        advertList.set(ids.get(ad.remoteId), ad);
                                    }
                                }
                            }
                            view.showCompanyAds(advertList, true);
                        }
                    } catch (Exception ignored) {
                        return;
                    }

                    // has_more both enables pull-to-refresh and moves the page counter on for the
                    // next call.
                    if (result.optBoolean("has_more", false)) {
                        view.setAllowRefresh(true);
                        advertsPage ++;
                        hasMoreAds = true;
                    } else {
                        view.setAllowRefresh(false);
                        hasMoreAds = false;
                    }

                    if (!silent) {
                        if (downloadedAds > 0) {
                            // advertsPage is read after the increment above, so the first template
                            // is used only when the counter is still 1, that is, when no further
                            // page was reported.
                            if (advertsPage <= 1) {
                                view.showInstantMessage(
                                        2000,
                                        R.string.agent_synchronized_companies_tmpl,
                                        downloadedAds
                                );
                            } else {
                                view.showInstantMessage(
                                        2000,
                                        R.string.agent_synchronized_more_companies_tmpl,
                                        downloadedAds
                                );
                            }
                        } else {
                            view.showInstantMessage(
                                    1000,
                                    R.string.agent_company_no_ads
                            );
                        }
                    }
                }
        );
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean refresh() {
        if (isLoadingAds) {
            return false;
        }

        advertsPage = 1;
        downloadedAds = 0;
        hasMoreAds = true;

        if (isFinishing()) {
            return false;
        }

        if (isCompanyOffline()) {
            return false;
        }

        loadRemoteCompany();
        loadRemoteCompanyAdverts(false);
        return true;
    }

    public Company getCompany() { return company; }

    /**
     * The edit request is built now but opened only if the user confirms. The company name is
     * wrapped in bold HTML for the dialog.
     */
    public void editAdRequest(int adId) {
        PageRequest request = RequestBuilder.makeEditAd(adId);
        view.confirmSudoSu(
                "Edit Ad",
                "Would you like to Sudo Su <b>"
                        + company.name()
                        + "</b> and Edit Ad?",
                "Yes, Sudo Su",
                (dialog, which) -> sudoSu(request)
        );
    }

    public void postNewAdRequest() {
        PageRequest request = RequestBuilder.makePostAdNew();
        view.confirmSudoSu(
                "Post Ad",
                "Would you like to Sudo Su <b>"
                    + company.name()
                    + "</b> and Post Ad?",
                "Yes, Sudo Su",
                (dialog, which) -> sudoSu(request)
        );
    }

    /**
     * An "error" status shows the server's "error" text or a default message. Any other result,
     * including a null one, reports the SMS as sent.
     */
    public void resendSMS() {
        if (company == null || isFinishing()) return;

        JijiApp.app().getApiCrm().resendSms(
                company.getRealId(),
                (result, status) -> {
                    if (handleError(status, result)) {
                        return;
                    }
                    if (result != null && "error".equals(JSON.optString(result, "status"))) {
                        String error = JSON.optString(result, "error", "SMS has not been sent");
                        view.showInstantMessage(2000, error);
                    } else {
                        view.showInstantMessage(
                                1000,
                                R.string.agent_sms_sent
                        );
                    }
                }
        );
    }

    /**
     * Does nothing without a positive user id. After a successful sudo-su it opens the given
     * request, or the profile home when it is null, and clears the navigation history.
     */
    public void sudoSu(PageRequest request) {
        if (company == null) {
            return;
        }
        int id = company.getUserId();
        if (id <= 0) {
            return;
        }
        view.callbacks().getAgentSudoSuManager().sudoSu(id, (status, profile) -> {
            if (status == Status.S_OK && !isFinishing()) {
                if (request != null) {
                    view.callbacks().getRouter().openWithAnim(request, NavigationParams.CLEAR_HISTORY());
                } else {
                    view.callbacks().getRouter().openWithAnim(RequestBuilder.makeProfileHome(), NavigationParams.CLEAR_HISTORY());
                }
            }
        });
    }

    /**
     * A missing "status" key counts as "ok" here. On success the company is reloaded so its
     * discount data is current. Error text has every "%" replaced by "p" before display.
     */
    public void givePackageDiscount(GiveDiscountPackageInfo giveDiscount) {
        JijiApp.app().getApiCrm().agentGiveDiscount(
                giveDiscount.getUrl(),
                (result, status) -> {
                    if (isFinishing()) return;

                    if (handleError(status, result)) {
                        return;
                    }
                    if (result == null) {
                        return;
                    }
                    if ("ok".equals(JSON.optString(result, "status", "ok"))) {
                        view.showInstantMessage(
                                2000,
                                appContext.getString(R.string.discount_given),
                                String.valueOf(giveDiscount.getPercent()),
                                giveDiscount.getName(),
                                giveDiscount.getCategoryTitle()
                        );
                        loadRemoteCompany();
                    } else {
                        view.showInstantMessage(
                                2000,
                                JSON.optString(
                                        result, "error", "Unknown error"
                                ).replace("%", "p")
                        );
                    }
                });
    }

    /**
     * Requires an uploaded company. The progress dialog is hidden before any result check. The
     * parsed CompanyInfo travels as extra data on the new page, which replaces the current one.
     * Any failure, including a null result, is only printed and no page opens.
     */
    public void openCompanyVisits() {
        if (company == null || company.getRealId() <= 0) {
            view.showInstantMessage(2000, "Company hasn't been uploaded yet!");
            return;
        }
        view.callbacks().progressShow(R.string.loading_company);
        JijiApp.app().getApiCrm().agentCarCompany(company.getRealId(), (result, status) -> {
            try {
                view.callbacks().progressHide();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (handleError(status, result)) {
                return;
            }

            if (status == Status.S_OK) {
                try {
                    JSONObject json = result.getJSONObject("result");
                    CompanyInfo companyInfo = new CompanyInfo(json);

                    PageRequest carCompanyPage = RequestBuilder.makeAgentCarCompany(company.getRealId(), null);
                    carCompanyPage.setExtraData(companyInfo);
                    view.callbacks().getRouter().openWithAnim(carCompanyPage, NavigationParams.REPLACE());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
