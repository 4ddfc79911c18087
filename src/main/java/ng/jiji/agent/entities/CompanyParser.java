package ng.jiji.agent.entities;

import org.json.JSONObject;

/**
 * Reads companies from the agents' API answers.
 */
public class CompanyParser {

    /**
     * A company of the companies list, as uploaded (status 1); null when it has no server id.
     */
    public static Company parseCompany(JSONObject json) {
        if (json == null || json.optLong("id", 0) <= 0) {
            return null;
        }
        return new Company(json, 1);
    }

    /**
     * Adds what only the single-company answer holds (discounts, trials, balance, ...) to the
     * company; a null answer changes nothing.
     */
    public static void parseExtraCompanyData(Company company, JSONObject json) {
        if (company != null && json != null) {
            company.updateWithJSON(json);
        }
    }
}
