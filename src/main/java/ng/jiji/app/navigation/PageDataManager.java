/*
 * Copies server JSON responses into a PageRequest so that a page can render them. fillData chooses
 * by the request's layout_2 resource where the response is stored: params, the data list, extra
 * data, or a merged advert list built by fillListData. It then marks the request as data-ready.
 * fillListData appends adverts from "results" or "adverts", gives each one a display "published"
 * string from publishedFromJSON, updates the total count and turns off further fetching when a
 * short page arrives. Parse failures inside the try blocks are printed rather than thrown, which
 * can leave a request partly filled.
 */
package ng.jiji.app.navigation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import ng.jiji.agent.entities.CompanyInfo;
import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.utils.dates.DateUtils;
import ng.jiji.utils.json.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageDataManager {

    /**
     * test=true appends every advert; test=false skips adverts whose id is already in the list. An
     * empty list is set before the null check on data, so a null response still leaves a list in
     * place.
     */
    public static void fillListData(PageRequest pageRequest, JSONObject data, boolean test) {

        try {
            if (pageRequest.getData() == null) {
                pageRequest.setData(new ArrayList<JSONObject>());
            }

            if (data == null) return;

            // The default page size of 24 is replaced only by info.ads_per_page. When the count
            // comes from a top-level "found", the size stays 24.
            int items_per_page = 24;
            if (test) {
                JSONArray ads;
                // "results" takes priority. If neither key exists, getJSONArray throws, the outer
                // catch logs it and nothing is appended.
                if (data.has("results")) {
                    ads = data.getJSONArray("results");
                } else
                    ads = data.getJSONArray("adverts");
                for (int i = 0; i < ads.length(); i++) {
                    JSONObject ad = ads.getJSONObject(i);
                    // Overwrites any raw "published" value with the display string.
                    ad.put("published", publishedFromJSON(ad));
                    pageRequest.getData().add(ad);
                }
                // A top-level "found" wins over info.found. If neither is present, the count is
                // left unchanged.
                if (data.has("found")) {
                    pageRequest.setDataCount(data.getInt("found"));
                } else if (data.has("info")) {
                    JSONObject info = data.getJSONObject("info");
                    if (info.has("found")) {
                        pageRequest.setDataCount(info.getInt("found"));
                    }
                    items_per_page = info.optInt("ads_per_page", 24);
                }
                // Short-page check: with 24 per page, integer division gives 12, so 11 or fewer
                // adverts stop further fetching. This code only ever sets the flag to false, never
                // back to true.
                if (ads.length() < (items_per_page / 2)) {
                    pageRequest.setCanFetchMore(false);
                }
            } else {
                // Collects the ids already held. also_look and banner entries are ignored, and
                // entries without an integer id are logged through the catch and left out.
                Set<Integer> ids = new HashSet<>();
                for (JSONObject ad : pageRequest.getData()) {
                    if (ad.has("also_look") || ad.has("banner")) {
                        continue;
                    }
                    try {
                        ids.add(ad.getInt("id"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                JSONArray ads;
                if (data.has("results")) {
                    ads = data.getJSONArray("results");
                } else
                    ads = data.getJSONArray("adverts");
                // Stays true unless at least one advert with a new id is added in the loop below.
                boolean same = true;
                for (int i = 0; i < ads.length(); i++) {
                    JSONObject ad = ads.getJSONObject(i);
                    try {
                        // skip adverts that are already in the list
                        if (ad.has("id") && ids.contains(ad.getInt("id"))) {
                            continue;
                        }
                        // For an advert without "id", getInt throws and the catch logs it. The
                        // advert is still appended below, but it does not set same to false.
                        ids.add(ad.getInt("id"));
                        same = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ad.put("published", publishedFromJSON(ad));
                    pageRequest.getData().add(ad);

                }
                // When nothing new arrived, the count is set to the list size and "found" is
                // ignored. Example: 48 adverts held and the same 24 returned gives a count of 48.
                if (same) {
                    pageRequest.setDataCount(pageRequest.getData().size());
                } else if (data.has("found")) {
                    pageRequest.setDataCount(data.getInt("found"));
                } else if (data.has("info")) {
                    JSONObject info = data.getJSONObject("info");
                    if (info.has("found")) {
                        pageRequest.setDataCount(info.getInt("found"));
                    }
                    items_per_page = info.optInt("ads_per_page", 24);
                }
                if (ads.length() < (items_per_page / 2)) {
                    pageRequest.setCanFetchMore(false);
                }
            }
        } catch (Exception e) {
            // A failure part-way through the loop leaves the adverts appended before it in the
            // list.
            e.printStackTrace();
        }
    }


    /**
     * Layouts not matched here only get the data-ready flag.
     */
    public static void fillData(PageRequest mPageRequest, JSONObject mData) {
        if (mPageRequest.layout_2 == R.layout.fragment_cat_premium_home ||
                mPageRequest.layout_2 == R.layout.fragment_cat_premium_services)
            mPageRequest.setParams(mData);
        else if (mPageRequest.layout_2 == R.layout.fragment_blocked)
            mPageRequest.setData(mData);
        else if (mPageRequest.layout_2 == R.layout.fragment_premium_picker ||
                mPageRequest.layout_2 == R.layout.fragment_user_settings_delivery) {
            mPageRequest.setParams(mData);
        } else if (mPageRequest.layout_2 == R.layout.fragment_advert_delivery) {
            // Only the "result" object is stored. optJSONObject gives null if it is missing or not
            // an object.
            mPageRequest.setParams(mData.optJSONObject("result"));
        } else if (mPageRequest.layout_2 == R.layout.fragment_ad) {
            // Replaces any earlier list with a single entry that holds the whole response.
            mPageRequest.setData(new ArrayList<JSONObject>());
            mPageRequest.getData().add(mData);
        } else if (mPageRequest.layout_2 == R.layout.fragment_lp_ads ||
                mPageRequest.layout_2 == R.layout.fragment_ad_similars ||
                mPageRequest.layout_2 == R.layout.fragment_user_social) {
            // Passes test=true, so these list pages append without removing duplicates.
            fillListData(mPageRequest, mData, true);
        } else if (mPageRequest.layout_2 == R.layout.fragment_user_settings_company) {
            mPageRequest.setParams(mData);
        } else if (mPageRequest.layout_2 == R.layout.fragment_user_settings_list || mPageRequest.layout_2 == R.layout.fragment_user_settings) {
            try {
                // Appends without clearing, so repeated calls add more entries. If "settings" is
                // missing, the exception is logged and nothing is added.
                JSONObject result = mData.getJSONObject("settings");
                if (mPageRequest.getData() == null) {
                    mPageRequest.setData(new ArrayList<JSONObject>());
                }
                mPageRequest.getData().add(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mPageRequest.layout_2 == R.layout.fragment_user_dialogs) {
            try {
                if (mPageRequest.getData() == null) {
                    mPageRequest.setData(new ArrayList<JSONObject>());
                } else {
                    // Otherwise the list is cleared, so each response replaces the earlier
                    // messages instead of adding to them.
                    if (mPageRequest.getData().size() == 1 && mPageRequest.getData().get(0).has("reply")) {
                        // a single reply entry is kept in the list
                    } else {
                        mPageRequest.getData().clear();
                    }
                }

                JSONArray ads = mData.getJSONArray("messages");
                for (int i = 0; i < ads.length(); i++) {
                    mPageRequest.getData().add(ads.getJSONObject(i));
                }
                // The count includes a kept reply entry. Example: 1 reply plus 10 messages gives
                // 11.
                mPageRequest.setDataCount(mPageRequest.getData().size());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mPageRequest.layout_2 == R.layout.fragment_agent_kpi_summary) {
            // Unwraps a non-null "result"; otherwise the whole response is stored.
            if (!mData.isNull("result")) {
                try {
                    mData = mData.getJSONObject("result");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mPageRequest.setData(mData);
        } else if (mPageRequest.layout_2 == R.layout.fragment_agent_companies ||
                mPageRequest.layout_2 == R.layout.fragment_agent_kpi_report) {
            mPageRequest.setData(mData);
        } else if (mPageRequest.layout_2 == R.layout.fragment_agent_company_create_invoice) {
            mPageRequest.setParams(mData);
        } else if (mPageRequest.layout_2 == R.layout.fragment_agent_car_company) {
            try {
                mPageRequest.setExtraData(new CompanyInfo(mData.getJSONObject("result")));
            } catch (Exception e) {
                e.printStackTrace();
                // Returns before setDataReady, so the request is not marked ready when the company
                // cannot be parsed.
                return;
            }
        } else if (mPageRequest.layout_2 == R.layout.fragment_abuse) {
            mPageRequest.setParams(mData);
        } else if (mPageRequest.layout_2 == R.layout.fragment_cat_premium_subscription) {
            mPageRequest.setParams(mData);
        } else if (mPageRequest.layout_2 == R.layout.fragment_post_cv_new ||
                mPageRequest.layout_2 == R.layout.fragment_post_ad_new) {
            JSONObject result;

            // An existing item (id above 0) with a "result" is edited from that object. Otherwise
            // the response itself is used, and the puts below write back into mData. optJSONObject
            // can give null here; the puts then throw inside the try and are logged.
            if (mPageRequest.getId() > 0 && !mData.isNull("result")) {
                result = mData.optJSONObject("result");
            } else {
                result = mData;
            }

            try {
                // Copies the top-level flags onto result so that the page reads them from one
                // object. optBoolean falls back to true if the value is not a boolean.
                if (mData.has("allow_change_category")) {
                    result.put("allow_change_category", mData.optBoolean("allow_change_category", true));
                }
                JSONObject errors = mData.optJSONObject("errors");
                if (errors != null) {
                    result.put("errors", errors);
                }
                if (!mData.isNull("correct_category_id")) {
                    result.put("correct_category_id", mData.getInt("correct_category_id"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Moves each attributes entry to the top level, overwriting keys with the same name,
            // and then drops the wrapper. Example: {"title":"A","attributes":{"color":"red"}}
            // becomes {"title":"A","color":"red"}.
            if (result != null && !result.isNull("attributes")) {
                try {
                    JSONObject attributes = result.optJSONObject("attributes");
                    Iterator<String> it = attributes.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        result.put(key, attributes.opt(key));
                    }
                    result.remove("attributes");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            mPageRequest.setParams(result);
        } else if (mPageRequest.layout_2 == R.layout.fragment_leave_opinion) {
            // Same unwrapping as the KPI summary branch: the response is stored whole when
            // "result" is null.
            if (!mData.isNull("result"))
                try {
                    mData = mData.getJSONObject("result");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            mPageRequest.setData(mData);
        } else if (mPageRequest.layout_2 == R.layout.fragment_user_notifications_specific_type) {
            mPageRequest.setParams(mData);
        }
        // Every branch reaches this line except the failing company-info branch.
        mPageRequest.setDataReady(true);
    }

    /**
     * A non-empty "published" is formatted with DateUtils.formatDate. Otherwise date_long is read
     * as seconds and multiplied by 1000, so 90 becomes 90000 ms. With neither, the value from the
     * lookup (an empty string here) is returned.
     */
    private static String publishedFromJSON(JSONObject advert) {
        String published;
        published = JSON.optString(advert, "published", "");
        if (!published.isEmpty()) {
            published = DateUtils.formatDate(published);
        } else if (advert.has("date_long")) {
            published = DateUtils.niceDayOrTime(advert.optLong("date_long") * 1000);
        }
        return published;
    }
}
