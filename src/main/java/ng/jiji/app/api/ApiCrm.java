package ng.jiji.app.api;

import javax.inject.Inject;
import javax.inject.Singleton;

import ng.jiji.networking.base.OnFinish;
import ng.jiji.networking.builder.HttpRequest;
import ng.jiji.networking.builder.IApiHttpService;
import ng.jiji.networking.requests.JSONResponse;
import ng.jiji.utils.files.FileLimitedImageSource;
import ng.jiji.utils.files.FilePathSource;
import ng.jiji.utils.texts.TextUtils;

import org.json.JSONObject;

/**
 * Backend calls of the sales agents' mode (companies, visits, KPI, acting as a user). Like Api,
 * each method builds one request for the injected service; handlers get the answer on the main
 * thread, and the methods returning JSONResponse block.
 */
@Singleton
public class ApiCrm {

    private final IApiHttpService httpService;

    @Inject
    ApiCrm(IApiHttpService httpService) {
        this.httpService = httpService;
    }

    public void agentKPI(OnFinish handler) {
        HttpRequest.get(CrmURL.KPI()).start(httpService, handler);
    }

    public void agentKPIReport(OnFinish handler) {
        HttpRequest.get(CrmURL.KPI_REPORT()).start(httpService, handler);
    }

    /**
     * @param date the day of the report, or null for the current one
     */
    public void agentTeamleadReport(String date, OnFinish handler) {
        String url = CrmURL.TEAMLEAD_REPORT();
        if (date != null) {
            url += "?date=" + TextUtils.encodeParam(date);
        }
        HttpRequest.get(url).start(httpService, handler);
    }

    public void agentCompanyInvoicePackages(OnFinish handler) {
        HttpRequest.get(CrmURL.INVOICE_PACKAGES()).start(httpService, handler);
    }

    public void agentCompanyInvoicePackages(int ownerId, OnFinish handler) {
        HttpRequest.get(CrmURL.INVOICE_PACKAGES(ownerId)).start(httpService, handler);
    }

    public void agentCompanies(int offset, OnFinish handler) {
        HttpRequest.get(CrmURL.COMPANIES(offset)).start(httpService, handler);
    }

    public void agentCompany(long companyId, OnFinish handler) {
        HttpRequest.get(CrmURL.COMPANY(companyId)).start(httpService, handler);
    }

    public void agentCarCompany(long companyId, OnFinish handler) {
        HttpRequest.get(CrmURL.CAR_COMPANY(companyId)).start(httpService, handler);
    }

    public void agentCompanyAds(long companyId, int page, OnFinish handler) {
        HttpRequest.get(CrmURL.COMPANY_ADS(companyId, page)).start(httpService, handler);
    }

    public void resendSms(long companyId, OnFinish handler) {
        HttpRequest.post(CrmURL.COMPANY_RESEND_SMS(companyId), null).start(httpService, handler);
    }

    /**
     * The URL comes from the company data sent by the server.
     */
    public void agentGiveDiscount(String url, OnFinish handler) {
        HttpRequest.post(httpService.getAbsoluteApiUrl(url), null).start(httpService, handler);
    }

    /**
     * The URL comes from the company data sent by the server.
     */
    public void agentActivateTrial(String url, OnFinish handler) {
        HttpRequest.post(httpService.getAbsoluteApiUrl(url), null).start(httpService, handler);
    }

    /**
     * A company without a server id yet is created, otherwise it is updated.
     */
    public void agentUploadCompany(long companyId, JSONObject company, OnFinish handler) {
        String url = companyId > 0 ? CrmURL.COMPANY(companyId) : CrmURL.NEW_COMPANY();
        HttpRequest.post(url, company).start(httpService, handler);
    }

    public void updateCompanyAvatar(long companyId, String absolutePath, OnFinish handler) {
        HttpRequest.post(CrmURL.COMPANY_AVATAR(companyId))
                .file("image", new FileLimitedImageSource(new FilePathSource(absolutePath), 500))
                .start(httpService, handler);
    }

    public JSONResponse uploadCompanyVisitSchedule(long companyId, JSONObject data) {
        return HttpRequest.post(CrmURL.COMPANY_VISIT_SCHEDULE(companyId), data).execute(httpService);
    }

    public JSONResponse uploadCompanyVisit(long companyId, JSONObject data) {
        return HttpRequest.post(CrmURL.COMPANY_VISITS(companyId), data).execute(httpService);
    }

    public void agentSudoSu(long userId, OnFinish handler) {
        HttpRequest.post(CrmURL.SUDO_SU(userId), null).start(httpService, handler);
    }

    public void agentSudoExit(OnFinish handler) {
        HttpRequest.post(CrmURL.SUDO_EXIT(), null).start(httpService, handler);
    }
}
