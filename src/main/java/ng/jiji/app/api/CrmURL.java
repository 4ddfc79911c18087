package ng.jiji.app.api;

/**
 * URLs of the sales agents' (CRM) API, on the same API host as URL.
 */
class CrmURL {

    private static String crm(String pattern, Object... args) {
        return URL.apiV1("/crm" + pattern, args);
    }

    static String AUTOLOGIN_SMS(String code) {
        return URL.apiV1("/autologin/sms/%s", code);
    }

    static String KPI() {
        return crm("/kpi.json");
    }

    static String KPI_REPORT() {
        return crm("/kpi/report.json");
    }

    static String TEAMLEAD_REPORT() {
        return crm("/kpi/team.json");
    }

    static String INVOICE_PACKAGES() {
        return crm("/invoice/packages.json");
    }

    static String INVOICE_PACKAGES(int ownerId) {
        return crm("/invoice/packages.json?user_id=%s", ownerId);
    }

    static String COMPANIES(int offset) {
        return crm("/companies.json?offset=%s", offset);
    }

    static String COMPANY(long companyId) {
        return crm("/companies/%s.json", companyId);
    }

    static String NEW_COMPANY() {
        return crm("/companies.json");
    }

    static String COMPANY_ADS(long companyId, int page) {
        return crm("/companies/%s/adverts.json?page=%s", companyId, page);
    }

    static String COMPANY_AVATAR(long companyId) {
        return crm("/companies/%s/avatar", companyId);
    }

    static String COMPANY_RESEND_SMS(long companyId) {
        return crm("/companies/%s/resend_sms", companyId);
    }

    static String COMPANY_VISIT_SCHEDULE(long companyId) {
        return crm("/companies/%s/visit_schedule", companyId);
    }

    static String COMPANY_VISITS(long companyId) {
        return crm("/companies/%s/visits", companyId);
    }

    static String CAR_COMPANY(long companyId) {
        return crm("/car_companies/%s.json", companyId);
    }

    static String SUDO_SU(long userId) {
        return crm("/sudo/%s", userId);
    }

    static String SUDO_EXIT() {
        return crm("/sudo/exit");
    }
}
