/*
 * Recognises hosts that look like a user's own subdomain and opens that user's ads.
 * `isProbableUserDomain` tests the host with a pattern built from the root domain.
 * `processPossibleCompanySubdomain` asks the API to map the domain to a user. It opens the profile
 * ads of the first result with a positive user id.
 */
package ng.jiji.app.deeplinks;

import android.net.Uri;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.net.ApiPrefs;
import ng.jiji.app.windows.main.IMainContainerView;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeeplinkFindCompanyDomainTask {

    // a user domain is a single-label subdomain of the root domain
    private static boolean verifyUserDomain (String domain) {
        // Dots are escaped so they match only literal dots; with a root of example.com,
        // "shop.example.com" matches, while "a.shop.example.com" and "shopXexample.com" do not.
        String escaped = ApiPrefs.ROOT_DOMAIN.replace(".", "\\.");
        return domain != null &&
                domain.matches("^[a-zA-Z0-9-]+\\." + escaped + "$");
    }

    /**
     * A null host fails the null check in `verifyUserDomain`, so it returns false rather than
     * throwing.
     */
    static boolean isProbableUserDomain (Uri uri) {
        return verifyUserDomain(uri.getHost());
    }

    public static void processPossibleCompanySubdomain(IMainContainerView view, String companyDomain) {

        // show progress
        view.progressShow(R.string.loading);

        // read domain mapping
        JijiApp.app().getApi().findUserDomain(companyDomain, (result, status) -> {

            // `getJSONArray` and `getInt` throw when keys are missing; the catch prints and drops
            // the result without navigating.
            try {

                // Progress is hidden inside the try, so if this throws, the mapping is not read.
                view.progressHide();

                if (result != null) {
                    JSONArray ret = result.getJSONArray("results");
                    if (ret != null && ret.length() > 0) {

                        // Only the first mapping is used; any further results are ignored.
                        JSONObject userDomain = ret.getJSONObject(0);
                        if (userDomain != null) {
                            int userId = userDomain.getInt("user_id");
                            if (userId > 0) {

                                PageRequest request = RequestBuilder.makeProfileAds(userId, null);
                                if (request != null) {
                                    view.getRouter().open( request );
                                }

                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        });
    }

}
