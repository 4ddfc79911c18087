/*
 * Builds PageRequest objects for each screen of the app; each request names its screen by an
 * Android layout resource and fills the id, regionId, fetchRegion, extra, userExtra, extraUrl,
 * data, extraData and params slots that screen reads. All methods are static and keep no state.
 * Most create a fresh request and set its data-ready flag, which is either fixed per screen or
 * derived from whether the given JSON is present. Several builders call another builder and then
 * overwrite or add a slot, so a change to a base builder also changes its wrappers. fromJSON
 * rebuilds a request from a JSONObject, choosing the subclass from the JSON.
 */
package ng.jiji.app.api;

import java.util.ArrayList;

import ng.jiji.agent.entities.Company;
import ng.jiji.agent.entities.CompanyInfo;
import ng.jiji.agent.entities.CompanyVisitInfo;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.config.Flags;
import ng.jiji.app.deeplinks.DeepLink;
import ng.jiji.app.managers.Parsers;
import ng.jiji.app.managers.adcontacts.AdItemListInfo;
import ng.jiji.app.net.ApiPrefs;
import ng.jiji.app.pages.premium.recommendations.PickerOrigin;
import ng.jiji.app.pages.premium.services.model.PackageType;
import ng.jiji.app.pages.profile.delivery_old.IOrdersView;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.chat.ChatRoom;
import ng.jiji.bl_entities.chat.ChatRoomStatus;
import ng.jiji.bl_entities.premium_services.PremiumParser;
import ng.jiji.bl_entities.premium_services.PremiumServiceItem;
import ng.jiji.bl_entities.premium_services.PremiumServiceType;
import ng.jiji.utils.collections.Lists;
import ng.jiji.utils.json.JSON;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBuilder {
    public static PageRequest makeGame() {
        PageRequest request = new PageRequest(R.layout.activity_game);
        request.setDataReady(true);
        return request;
    }

    /**
     * The buyer or seller choice is stored in the id slot as the ordinal of an IOrdersView.Tab, so
     * isBuyer=true stores BUYER_PURCHASES.ordinal(). Reordering that enum changes which tab a
     * given id selects.
     */
    public static PageRequest makeDeliveryHome(boolean isBuyer) {
        PageRequest request = new PageRequest(R.layout.fragment_delivery_home);
        request.setId((isBuyer ? IOrdersView.Tab.BUYER_PURCHASES : IOrdersView.Tab.SELLER_ORDERS).ordinal());
        request.setDataReady(true);
        return request;
    }

    /**
     * Uses the two-argument constructor instead of calling setDataReady; makeAdvertLeads and
     * makeLeadsByType build their requests the same way.
     */
    public static PageRequest makeLeads() {
        return new PageRequest(R.layout.fragment_leads_page, true);
    }

    /**
     * Adds the action string to the extra slot of the id-based advert request. The JSON headers,
     * id and data-ready flag stay as makeAdvert set them.
     */
    public static PageRequest makeAdvertWithAction(int id, String action, AdItemListInfo info) {
        PageRequest request = makeAdvert(id, info);
        request.setExtra(action);
        return request;
    }

    /**
     * Same as the id-based overload, but it starts from the full AdItem, so the result already
     * carries the serialized item and is marked ready.
     */
    public static PageRequest makeAdvertWithAction(AdItem item, String action, AdItemListInfo info) {
        PageRequest request = makeAdvert(item, info);
        request.setExtra(action);
        return request;
    }

    /**
     * Builds a CustomPageRequest whose JSON holds string values for the referral and the list
     * position from info. The position is converted with String.valueOf, so position 3 is stored
     * as "3". Only the id is stored and data-ready is false, unlike the AdItem overload, which
     * embeds the item. info must be non-null because its getters are called unconditionally.
     */
    public static CustomPageRequest makeAdvert(int id, AdItemListInfo info) {
        CustomPageRequest request = new CustomPageRequest(R.layout.fragment_ad, JSON.strObj(
                "referral", info.getReferral(),
                "position", String.valueOf(info.getListPosition())
        ));
        request.setId(id);
        request.setDataReady(false);
        return request;
    }

    /**
     * Adds an X-Listing-ID entry taken from the argument to the same referral and position pairs.
     * In every other respect it matches makeAdvert(int, AdItemListInfo).
     */
    public static CustomPageRequest makeAdvert(int id, String xListingId, AdItemListInfo info) {
        CustomPageRequest request = new CustomPageRequest(R.layout.fragment_ad, JSON.strObj(
                "X-Listing-ID", xListingId,
                "referral", info.getReferral(),
                "position", String.valueOf(info.getListPosition())
        ));
        request.setId(id);
        request.setDataReady(false);
        return request;
    }

    /**
     * Takes the id and X-Listing-ID from the item itself. The long id is narrowed with an int
     * cast, which keeps only its low 32 bits.
     */
    public static CustomPageRequest makeAdvert(AdItem item, AdItemListInfo info) {
        CustomPageRequest request = new CustomPageRequest(R.layout.fragment_ad, JSON.strObj(
                "X-Listing-ID", item.getXListingID(),
                "referral", info.getReferral(),
                "position", String.valueOf(info.getListPosition())
        ));
        request.setId((int) item.getId());
        // The regionId and fetchRegion slots carry 0/1 flags here: regionId is 1 for a top item
        // and fetchRegion is 1 for a boosted item. An item that is both top and boosted gets 1 and
        // 1.
        request.setRegionId(item.isTop() ? 1 : 0);
        request.setFetchRegion(item.isBoost() ? 1 : 0);

        // The whole item is serialized into data by the AdItem parser, and the request is marked
        // ready, in contrast to the id-only overloads.
        request.setDataReady(true);
        request.setData(Parsers.forAdItem().jsonify(item));
        return request;
    }

    /**
     * Calls the three-argument makeAdvertList with id 0 and a null search. The given id therefore
     * lands in the regionId slot, not the id slot, and extra and userExtra end up null.
     */
    public static PageRequest makeInfiniteRecommendations(int id) {
        return makeAdvertList(0, id, null);
    }

    /**
     * Passes the bundled asset URL to the prefs lookup for the terms link, then opens the returned
     * URL through makeWebSite with a fixed title.
     */
    public static PageRequest makeEULA() {
        String url = JijiApp.app().getConfigProvider().getPrefs().getTermsAndConditionsWebLink("file:///android_asset/eula.html");
        return makeWebSite(url, "Terms and conditions of use");
    }

    /**
     * Follows the makeEULA pattern with the privacy-policy asset URL and title.
     */
    public static PageRequest makePrivacyPolicy() {
        String url = JijiApp.app().getConfigProvider().getPrefs().getPrivacyPolicyWebLink("file:///android_asset/privacy_policy.html");
        return makeWebSite(url, "Privacy Policy");
    }

    /**
     * Uses the asset-web layout instead of makeWebSite and fills three slots: the asset URL in
     * extraUrl, a title string in userExtra and the fixed key "SafetyTips" in extra.
     */
    public static PageRequest makeSafety() {
        PageRequest request = new PageRequest(R.layout.fragment_asset_web);
        request.setExtraUrl("file:///android_asset/safety_tips.html");
        request.setUserExtra("Safety Tips");
        request.setExtra("SafetyTips");
        request.setDataReady(true);
        return request;
    }

    /**
     * The ad id goes into regionId, not id. setDataReady is never called, so the flag stays at
     * whatever the constructor sets.
     */
    public static PageRequest makeAdSimilars(int id) {
        PageRequest request = new PageRequest(R.layout.fragment_ad_similars);
        request.setRegionId(id);
        return request;
    }

    public static PageRequest makeRecommendation(int id) {
        PageRequest request = new PageRequest(R.layout.fragment_push_recommendations);
        request.setId(id);
        request.setDataReady(true);
        return request;
    }

    public static PageRequest makeAbout() {
        PageRequest request = new PageRequest(R.layout.fragment_about);
        request.setDataReady(true);
        return request;
    }

    /**
     * The JSON is passed through to params without a check, so null is accepted. The request is
     * marked not ready.
     */
    public static PageRequest makeBlocked(JSONObject params) {
        PageRequest request = new PageRequest(R.layout.fragment_blocked);
        request.setDataReady(false);
        request.setParams(params);
        return request;
    }

    /**
     * The URL is carried in extra rather than in extraUrl, unlike the web-page builders further
     * down.
     */
    public static PageRequest makeSubmitDocuments(String url) {
        PageRequest request = new PageRequest(R.layout.fragment_submit_documents);
        request.setExtra(url);
        request.setDataReady(true);
        return request;
    }

    /**
     * Packs four ints into a JSON data object: the advert id under "MODE", the category under
     * "SUB_CATEGORY_ID" (also copied into id), the top category under "TOP_CATEGORY_ID" and
     * wrongCategoryId under "REPORT_ID". A JSONException is only printed, and any keys already put
     * are kept.
     */
    public static PageRequest makeAdReportAbuse(int advertId, int categoryId, int topCategoryId, int wrongCategoryId) {
        PageRequest request = new PageRequest(R.layout.fragment_abuse);
        request.setId(categoryId);
        JSONObject data = new JSONObject();
        try {
            data.put("MODE", advertId);
            data.put("SUB_CATEGORY_ID", categoryId);
            data.put("TOP_CATEGORY_ID", topCategoryId);
            data.put("REPORT_ID", wrongCategoryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.setData(data);
        request.setDataReady(false);
        return request;
    }

    /**
     * Puts the same four keys as the shorter overload. When extra is non-null, the data slot holds
     * a two-element list [data, extra] instead of the object alone, so the screen must accept both
     * shapes.
     */
    public static PageRequest makeAdReportAbuse(int advertId, int categoryId, int topCategoryId, int reportCategoryId, JSONObject extra) {
        PageRequest request = new PageRequest(R.layout.fragment_abuse);
        request.setId(categoryId);
        JSONObject data = new JSONObject();
        try {
            data.put("MODE", advertId);
            data.put("SUB_CATEGORY_ID", categoryId);
            data.put("TOP_CATEGORY_ID", topCategoryId);
            data.put("REPORT_ID", reportCategoryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (extra != null)
            request.setData(Lists.newArrayList(data, extra));
        else
            request.setData(data);
        request.setDataReady(false);
        return request;
    }

    public static PageRequest makePremiumSubscriptions() {
        PageRequest request = new PageRequest(R.layout.fragment_cat_premium_subscription);
        request.setDataReady(false);
        return request;
    }

    /**
     * The request is ready only when params is non-null. A null argument stores null and leaves
     * the request not ready, which matches the no-argument overload.
     */
    public static PageRequest makePremiumSubscriptions(JSONObject params) {
        PageRequest request = new PageRequest(R.layout.fragment_cat_premium_subscription);
        request.setDataReady(params != null);
        request.setParams(params);
        return request;
    }

    /**
     * The notification group type is stored in the regionId slot.
     */
    public static PageRequest makeGroupNotifications(int type) {
        PageRequest request = new PageRequest(R.layout.fragment_user_notifications_specific_type);
        request.setRegionId(type);
        request.setDataReady(false);
        return request;
    }

    /**
     * The seller id goes into id, and the caller's user JSON is stored unchanged in params.
     */
    public static PageRequest makeProfileAds(int sellerId, JSONObject userData) {
        PageRequest request = new PageRequest(R.layout.fragment_seller_ads);
        request.setId(sellerId);
        request.setDataReady(true);
        request.setParams(userData);
        return request;
    }

    /**
     * Builds params from the three strings with putOpt, which skips any null value. A missing
     * avatar therefore leaves no "avatar_url" key instead of a null entry.
     */
    public static PageRequest makeProfileAds(int sellerId, String sellerName, String userPic, String lastSeen) {
        PageRequest request = new PageRequest(R.layout.fragment_seller_ads);
        request.setId(sellerId);
        request.setDataReady(true);

        JSONObject userInfo = new JSONObject();
        try {
            userInfo.putOpt("user_name", sellerName);
            userInfo.putOpt("avatar_url", userPic);
            userInfo.putOpt("last_seen", lastSeen);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        request.setParams(userInfo);
        return request;
    }

    public static PageRequest makeViewHistory() {
        PageRequest request = new PageRequest(R.layout.fragment_ad_view_history);
        request.setDataReady(true);
        return request;
    }

    /**
     * Sets the same slots as makeAdvertList(int, int) but uses the top-category layout.
     */
    public static PageRequest makeAdvertListCategoryLimited(int id, int selectedOrLocalRegionId) {
        PageRequest request = new PageRequest(R.layout.fragment_adverts_top_category);
        request.setId(id);
        request.setRegionId(selectedOrLocalRegionId);
        request.setDataReady(true);
        return request;
    }

    /**
     * Base list builder: category id in id, region in regionId, marked ready. The tag and search
     * variants below start from it and then set extra.
     */
    public static PageRequest makeAdvertList(int id, int selectedOrLocalRegionId) {
        PageRequest request = new PageRequest(R.layout.fragment_adverts);
        request.setId(id);
        request.setRegionId(selectedOrLocalRegionId);
        request.setDataReady(true);
        return request;
    }

    /**
     * The category id goes first so that it becomes the id. The tag is trimmed and passed through
     * RegexUtils.decodeSlug, and the result is copied into both extra and userExtra. tag must be
     * non-null because trim() is called on it.
     */
    public static PageRequest makeTagAds(String tag, int selectedOrLocalRegionId, int categoryId) {
        PageRequest request = makeAdvertList(categoryId, selectedOrLocalRegionId);
        request.setExtra(RegexUtils.decodeSlug(tag.trim()));
        request.setUserExtra(request.getExtra());
        return request;
    }

    /**
     * A null search stays null in both extra and userExtra. Otherwise surrounding whitespace is
     * trimmed, so "  phones " becomes "phones".
     */
    public static PageRequest makeAdvertList(int id, int selectedOrLocalRegionId, String search) {
        PageRequest request = makeAdvertList(id, selectedOrLocalRegionId);
        request.setExtra(search == null ? null : search.trim());
        request.setUserExtra(request.getExtra());
        return request;
    }

    public static PageRequest makeFavorites() {
        PageRequest request = new PageRequest(R.layout.fragment_favorites);
        request.setDataReady(true);
        return request;
    }

    public static PageRequest makeFavoriteSearches() {
        PageRequest request = new PageRequest(R.layout.fragment_subscriptions);
        request.setDataReady(true);
        return request;
    }

    /**
     * The signed-in user's id is read from the profile manager once, when the request is built.
     */
    public static PageRequest makeReceivedOpinions() {
        PageRequest request = new PageRequest(R.layout.fragment_received_opinions);
        request.setId(JijiApp.app().getProfileManager().getJijiUserId());
        request.setDataReady(true);
        return request;
    }

    public static PageRequest makeSentOpinions() {
        PageRequest request = new PageRequest(R.layout.fragment_sent_opinions);
        request.setDataReady(true);
        return request;
    }

    public static PageRequest makeLandingPage(String url) {
        PageRequest request = new PageRequest(R.layout.fragment_lp_ads);
        request.setExtra(url);
        request.setDataReady(true);
        return request;
    }

    public static PageRequest makeSubcat(int id, int regionId) {
        PageRequest request = new PageRequest(R.layout.fragment_subcategories);
        request.setId(id);
        request.setRegionId(regionId);
        request.setDataReady(true);
        return request;
    }

    /**
     * Home sets id -1, region 0, data count 0 and selected index 0 explicitly.
     */
    public static PageRequest makeHome() {
        PageRequest request = new PageRequest(R.layout.fragment_categories);
        request.setId(-1);
        request.setRegionId(0);
        request.setDataCount(0);
        request.setDataReady(true);
        request.setSelectedItemIndex(0);
        return request;
    }

    public static PageRequest makePriceValuation(int adId) {
        PageRequest request = new PageRequest(R.layout.fragment_price_valuation);
        request.setDataReady(true);
        request.setId(adId);
        return request;
    }

    /**
     * Keeps the caller's request in extraData and starts data as an empty raw ArrayList.
     * makeRegister and makeUnauthorized follow the same pattern.
     */
    public static PageRequest makeEmailAuthorization(PageRequest request) {
        PageRequest req = new PageRequest(R.layout.fragment_signin_new);
        req.setDataReady(true);
        req.setData(new ArrayList());
        req.setExtraData(request);
        return req;
    }

    public static PageRequest makeRegister(PageRequest request) {
        PageRequest req = new PageRequest(R.layout.fragment_signup_new);
        req.setDataReady(true);
        req.setData(new ArrayList());
        req.setExtraData(request);
        return req;
    }

    /**
     * Besides the shared pattern, it stores the next string in extra.
     */
    public static PageRequest makeUnauthorized(PageRequest request, String next) {
        PageRequest req = new PageRequest(R.layout.fragment_authorization_list);
        req.setExtra(next);
        req.setDataReady(true);
        req.setData(new ArrayList());
        req.setExtraData(request);
        return req;
    }

    public static PageRequest makeFollowers() {
        return makeFollowers(0);
    }

    public static PageRequest makeFollowing() {
        return makeFollowing(0);
    }

    /**
     * Followers and following share one layout and differ only in the regionId and fetchRegion
     * values: 0 here and 1 in makeFollowing.
     */
    public static PageRequest makeFollowers(int userId) {
        PageRequest page = new PageRequest(R.layout.fragment_user_social);
        page.setId(userId);
        page.setRegionId(0); // followers
        page.setFetchRegion(0);
        page.setDataReady(true);
        return page;
    }

    public static PageRequest makeFollowing(int userId) {
        PageRequest page = new PageRequest(R.layout.fragment_user_social);
        page.setId(userId);
        page.setRegionId(1); // followings
        page.setFetchRegion(1);
        page.setDataReady(true);
        return page;
    }

    /**
     * Common builder behind the three public chat overloads. It starts from the constructor's
     * params if present, or a fresh object otherwise. advert_id and user_id are always added;
     * user_name, user_avatar_url, user_phone and status_ordinal are added only when non-null, so a
     * missing name leaves no key at all.
     */
    private static PageRequest makeAdvertChat(long advertId, long userId, String userName, String userAvatarUrl, String userPhone, ChatRoomStatus status) {
        PageRequest pageRequest = new PageRequest(R.layout.fragment_user_advert_chat);

        JSONObject params = pageRequest.getParams();
        if (params == null)
            params = new JSONObject();
        try {
            params.put("advert_id", advertId);
            params.put("user_id", userId);
            if (userName != null)
                params.put("user_name", userName);
            if (userAvatarUrl != null)
                params.put("user_avatar_url", userAvatarUrl);
            if (userPhone != null)
                params.put("user_phone", userPhone);
            // The status is stored as its ordinal, so the reader must map it back through the same
            // ChatRoomStatus order.
            if (status != null)
                params.put("status_ordinal", status.ordinal());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pageRequest.setParams(params);
        pageRequest.setDataReady(true);
        return pageRequest;
    }

    /**
     * No phone is taken from the chat room; null is passed in its place.
     */
    public static PageRequest makeAdvertChat(ChatRoom chatRoom, ChatRoomStatus status) {
        return makeAdvertChat(chatRoom.getAdvertId(), chatRoom.getUserId(), chatRoom.getUserName(), chatRoom.getUserAvatarUrl(), null, status);
    }

    /**
     * The int ids widen to long for the private builder, and no status is passed.
     */
    public static PageRequest makeAdvertChat(int advertId, int userId, String userName, String userAvatarUrl, String userPhone) {
        return makeAdvertChat(advertId, userId, userName, userAvatarUrl, userPhone, null);
    }

    /**
     * Only the two ids are put; every optional key is left out.
     */
    public static PageRequest makeAdvertChat(long advertId, long userId) {
        return makeAdvertChat(advertId, userId, null, null, null, null);
    }

    /**
     * Reuses the post-ad layout. Setting the id is what separates it from makePostAd and
     * makePostAdNew, which do not call setId.
     */
    public static PageRequest makeEditAd(int id) {
        PageRequest pane = new PageRequest(R.layout.fragment_post_ad_new);
        pane.setId(id);
        pane.setDataReady(false);
        return pane;
    }

    /**
     * Returns makeCatPremiumHome() whatever type and data are passed, so makeAboutBoost and
     * makeAboutTop lead to that same request.
     */
    public static PageRequest makePremiumService(PremiumServiceType type, JSONObject data) {
        return makeCatPremiumHome();
    }

    public static PageRequest makeUserMessages() {
        PageRequest pane = new PageRequest(R.layout.fragment_user_dialogs);
        pane.setDataReady(true);
        pane.setRegionId(0);
        return pane;
    }

    public static PageRequest makeUserJijiNotifications() {
        PageRequest pane = new PageRequest(R.layout.fragment_user_jiji_notifications);
        pane.setDataReady(true);
        pane.setFetchRegion(1);
        return pane;
    }

    /**
     * Picks the v2 or the original profile-home layout by the named flag, checked at the moment
     * the request is built.
     */
    public static PageRequest makeProfileHome() {
        PageRequest pane;
        if(Flags.isActive("app_11164")) {
            pane = new PageRequest(R.layout.fragment_profile_home_v2);
        } else {
            pane = new PageRequest(R.layout.fragment_profile_home);
        }
        pane.setDataReady(true);
        return pane;
    }

    public static PageRequest makeUserAds() {
        PageRequest pane = new PageRequest(R.layout.fragment_my_ads);
        pane.setDataReady(true);
        return pane;
    }

    public static PageRequest makeAccountSettings() {
        PageRequest pane = new PageRequest(R.layout.fragment_user_settings);
        pane.setDataReady(true);
        return pane;
    }

    /**
     * The phone settings JSON goes into data, not params.
     */
    public static PageRequest makePhoneSettings(JSONObject params) {
        PageRequest pane = new PageRequest(R.layout.fragment_user_settings_phone);
        pane.setData(params);
        pane.setDataReady(true);
        return pane;
    }

    /**
     * Ready only when the JSON is non-null and has at least one key; an empty object {} counts as
     * not ready.
     */
    public static PageRequest makeCompanySettings(JSONObject to) {
        PageRequest pane = new PageRequest(R.layout.fragment_user_settings_company);
        pane.setParams(to);
        pane.setDataReady(to != null && to.length() > 0);
        return pane;
    }

    public static PageRequest makeSettingsList() {
        PageRequest pane = new PageRequest(R.layout.fragment_user_settings_list);
        pane.setDataReady(false);
        return pane;
    }

    public static PageRequest makePostAd(JSONObject params) {
        PageRequest pane = new PageRequest(R.layout.fragment_post_ad_new);
        pane.setParams(params);
        pane.setDataReady(false);
        return pane;
    }

    public static PageRequest makePostAdNew() {
        PageRequest pane = new PageRequest(R.layout.fragment_post_ad_new);
        pane.setDataReady(false);
        return pane;
    }

    /**
     * Stores the request type in id, the origin's toString() in extra and the follow-up request in
     * extraData. origin must be non-null.
     */
    public static PageRequest makePremiumPicker(PickerOrigin origin, int requestType, PageRequest next) {
        PageRequest request = new PageRequest(R.layout.fragment_premium_picker);
        request.setId(requestType);
        request.setExtra(origin.toString());
        request.setDataReady(false);
        request.setExtraData(next);
        return request;
    }

    public static PageRequest makeComparePremiumServices() {
        return makeAboutCatPremium();
    }

    public static PageRequest makeChart() {
        PageRequest pane = new PageRequest(R.layout.fragment_profile_stats);
        pane.setDataReady(true);
        return pane;
    }

    /**
     * The chart item is stored in id; the no-argument overload does not call setId.
     */
    public static PageRequest makeChart(int item) {
        PageRequest pane = new PageRequest(R.layout.fragment_profile_stats);
        pane.setId(item);
        pane.setDataReady(true);
        return pane;
    }

    public static PageRequest makeAddCompany() {
        PageRequest pane = new PageRequest(R.layout.fragment_agent_add_company);
        pane.setDataReady(true);
        return pane;
    }

    public static PageRequest makeJoinCompany() {
        PageRequest pane = new PageRequest(R.layout.fragment_agent_search);
        pane.setDataReady(true);
        return pane;
    }

    public static PageRequest makeEditCompany(int id) {
        PageRequest pane = new PageRequest(R.layout.fragment_agent_add_company);
        pane.setDataReady(true);
        pane.setId(id);
        return pane;
    }

    public static PageRequest makeCompanyAds(int companyId) {
        PageRequest pane = new PageRequest(R.layout.fragment_agent_company);
        pane.setDataReady(true);
        pane.setId(companyId);
        return pane;
    }

    public static PageRequest makeAgentCarCompanyEvents(CompanyInfo companyInfo) {
        PageRequest request = new PageRequest(R.layout.fragment_agent_car_company_events);
        request.setDataReady(true);
        request.setExtraData(companyInfo);
        return request;
    }
    public static PageRequest makeAgentCarCompanyVisits(CompanyInfo companyInfo) {
        PageRequest request = new PageRequest(R.layout.fragment_agent_car_company_visits);
        request.setDataReady(true);
        request.setExtraData(companyInfo);
        return request;
    }

    public static PageRequest makeAgentCarCompanies() {
        PageRequest request = new PageRequest(R.layout.fragment_agent_car_companies);
        request.setDataReady(true);
        return request;
    }

    /**
     * The long id is cast to int. A null visitInfo leaves params null; otherwise its asJSON() form
     * is stored.
     */
    public static PageRequest makeAgentCarCompany(long id, CompanyVisitInfo visitInfo) {
        PageRequest request = new PageRequest(R.layout.fragment_agent_car_company);
        request.setId((int) id);
        request.setDataReady(true);
        request.setParams(visitInfo == null
                ? null
                : visitInfo.asJSON());
        return request;
    }

    public static PageRequest makeGuestNotifications() {
        PageRequest pane = new PageRequest(R.layout.fragment_notifications);
        pane.setDataReady(true);
        return pane;
    }

    /**
     * The data count is set to 0, as in makeHome.
     */
    public static PageRequest makeAgent() {
        PageRequest pane = new PageRequest(R.layout.fragment_agent_companies);
        pane.setDataReady(true);
        pane.setDataCount(0);
        return pane;
    }

    public static PageRequest makeAboutBoost(JSONObject data) {
        return makePremiumService(PremiumServiceType.BOOST, data);
    }

    public static PageRequest makeAboutTop(JSONObject data) {
        return makePremiumService(PremiumServiceType.TOP, data);
    }

    /**
     * Serializes the service item with PremiumParser.toJSON, adds the origin's ordinal as
     * "origin_id" and stores the result in params. Any exception on that path is caught and
     * printed, and params is left unset by this method while the request stays marked ready.
     */
    public static PageRequest makeBuyPackageOnAdvert(PremiumServiceItem serviceItem, PickerOrigin origin, int requestType) {
        PageRequest page = new PageRequest(R.layout.fragment_user_buy_web);
        page.setId(requestType);
        page.setDataReady(true);

        try {
            JSONObject packageIdentity = PremiumParser.toJSON(serviceItem);
            packageIdentity.put("origin_id", origin.ordinal());
            page.setParams(packageIdentity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return page;
    }

    /**
     * Passes request type 0 to makeBuyPackageOnAdvert.
     */
    public static PageRequest makeBuyPackage(PremiumServiceItem aboutToBuy, PickerOrigin origin) {
        return makeBuyPackageOnAdvert(aboutToBuy, origin, 0);
    }

    public static PageRequest makeAgentKPISummary() {
        PageRequest pane = new PageRequest(R.layout.fragment_agent_kpi_summary);
        pane.setDataReady(false);
        return pane;
    }

    public static PageRequest makeAgentKPIReport() {
        PageRequest pane = new PageRequest(R.layout.fragment_agent_kpi_report);
        pane.setDataReady(false);
        return pane;
    }

    /**
     * Starts from the not-ready report request and switches it to ready once params is stored in
     * data.
     */
    public static PageRequest makeAgentKPIReport(JSONObject params) {
        PageRequest pane = makeAgentKPIReport();
        pane.setData(params);
        pane.setDataReady(true);
        return pane;
    }

    public static PageRequest makeAgentKPISummary(int inUseUserId, JSONObject params) {
        PageRequest pane = new PageRequest(R.layout.fragment_agent_kpi_summary);
        pane.setData(params);
        pane.setId(inUseUserId);
        pane.setDataReady(true);
        return pane;
    }

    public static PageRequest makeAgentKPIPackages(int inUseUserId, JSONObject params) {
        PageRequest pane = new PageRequest(R.layout.fragment_agent_kpi_packages);
        pane.setId(inUseUserId);
        pane.setDataReady(true);
        pane.setData(params);
        return pane;
    }

    public static PageRequest makeAgentKPIQualityPoll(int inUseUserId, JSONObject params) {
        PageRequest pane = new PageRequest(R.layout.fragment_agent_kpi_quality_poll);
        pane.setData(params);
        pane.setId(inUseUserId);
        pane.setDataReady(true);
        return pane;
    }

    /**
     * getRealId() is cast to int for the id slot, and the whole Company is kept in extraData.
     * currentCompany must be non-null.
     */
    public static PageRequest makeAgentCompanyInvoices(Company currentCompany) {
        PageRequest page = new PageRequest(R.layout.fragment_agent_company_invoices);
        page.setId((int) currentCompany.getRealId());
        page.setExtraData(currentCompany);
        page.setDataReady(true);
        return page;
    }

    public static PageRequest makeAgentCompanyStats(Company currentCompany) {
        PageRequest page = new PageRequest(R.layout.fragment_agent_company_stats);
        page.setId((int) currentCompany.getRealId());
        page.setExtraData(currentCompany);
        page.setDataReady(true);
        return page;
    }

    /**
     * The owner user id is stored in regionId and the company name in extra. The request is marked
     * not ready.
     */
    public static PageRequest makeAgentCompanyCreateInvoice(int id, int ownerId, String name) {
        PageRequest page = new PageRequest(R.layout.fragment_agent_company_create_invoice);
        page.setId(id);
        page.setRegionId(ownerId);
        page.setExtra(name);
        page.setDataReady(false);
        return page;
    }

    /**
     * Unpacks the company into the int overload and then also attaches the Company object to
     * extraData.
     */
    public static PageRequest makeAgentCompanyCreateInvoice(Company currentCompany) {
        PageRequest page = makeAgentCompanyCreateInvoice((int) currentCompany.getRealId(), currentCompany.getUserId(), currentCompany.name());
        page.setExtraData(currentCompany);
        return page;
    }

    /**
     * The CV JSON goes into extraData and the request is not ready. makeEditCV differs only in
     * also setting the CV id.
     */
    public static PageRequest makeCreateCV(JSONObject data) {
        PageRequest page = new PageRequest(R.layout.fragment_post_cv_new);
        page.setExtraData(data);
        page.setDataReady(false);
        return page;
    }

    public static PageRequest makeEditCV(int cvId, JSONObject data) {
        PageRequest page = new PageRequest(R.layout.fragment_post_cv_new);
        try {
            page.setId(cvId);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        page.setExtraData(data);
        page.setDataReady(false);
        return page;
    }

    /**
     * Calls getString with a prefs key and a URL constant as its second argument, then opens the
     * resulting URL through makeWebSite.
     */
    public static PageRequest makeAboutJijiDelivery() {
        String webSite = JijiApp.app().getConfigProvider().getPrefs()
                .getString("jiji_delivery_landing_url", URL.ABOUT_JIJI_DELIVERY());
        return makeWebSite(webSite, "About Jiji Delivery");
    }

    /**
     * Shared web-page shape: URL in extraUrl, name in extra, marked ready. makeWebAction and
     * makeLinkedWebPage fill the same slots under different layouts.
     */
    public static PageRequest makeWebSite(String url, String name) {
        PageRequest p = new PageRequest(R.layout.fragment_web_site);
        p.setExtraUrl(url);
        p.setExtra(name);
        p.setDataReady(true);
        return p;
    }

    public static PageRequest makeWebAction(String action, String name) {
        PageRequest p = new PageRequest(R.layout.fragment_web_action);
        p.setExtraUrl(action);
        p.setExtra(name);
        p.setDataReady(true);
        return p;
    }

    public static PageRequest makeLinkedWebPage(String action, String name) {
        PageRequest p = new PageRequest(R.layout.fragment_web_listing);
        p.setExtraUrl(action);
        p.setExtra(name);
        p.setDataReady(true);
        return p;
    }

    public static PageRequest makeManageNotifications() {
        PageRequest p = new PageRequest(R.layout.fragment_manage_notifications);
        p.setDataReady(true);
        return p;
    }

    public static PageRequest makeManageChats() {
        PageRequest p = new PageRequest(R.layout.fragment_user_settings_chat);
        p.setDataReady(true);
        return p;
    }

    public static PageRequest makeManageFeedback() {
        PageRequest p = new PageRequest(R.layout.fragment_user_settings_feedback);
        p.setDataReady(true);
        return p;
    }

    /**
     * Turns the "link" value into an absolute URL. A value starting with "http" is kept as is; one
     * starting with "/" gets ApiPrefs.API_HOST prepended; anything else gets the host plus "/", so
     * "ads/new" becomes API_HOST + "/ads/new". A missing link falls back to
     * DeepLink.DEFAULT_DYNAMIC_ADS_LINK().
     */
    public static PageRequest makeDynamicAdvertList(JSONObject adData) {
        PageRequest pane = new PageRequest(R.layout.fragment_dynamic_ads);
        pane.setDataReady(true);

        String url = JSON.optString(adData, "link", DeepLink.DEFAULT_DYNAMIC_ADS_LINK());
        if (!url.startsWith("http")) {
            if (url.startsWith("/")) {
                url = ApiPrefs.API_HOST + url;
            } else {
                url = ApiPrefs.API_HOST + "/" + url;
            }
        }

        // The final URL goes into extra, the raw JSON into extraData, "title" into userExtra and
        // "hint" into extraUrl. Here extraUrl does not hold the page URL.
        pane.setExtra(url);
        pane.setExtraData(adData);
        pane.setUserExtra(JSON.optString(adData, "title"));
        pane.setExtraUrl(JSON.optString(adData, "hint"));
        return pane;
    }

    /**
     * withSearch is encoded in extra as "1" when true and null when false.
     */
    public static PageRequest makeSearchHistory(boolean withSearch) {
        PageRequest pane = new PageRequest(R.layout.fragment_search_history_new);
        pane.setDataReady(true);
        pane.setExtra(withSearch ? "1" : null);
        return pane;
    }

    public static PageRequest makeSocialSettings() {
        PageRequest page = new PageRequest(R.layout.fragment_user_settings_social);
        page.setDataReady(true);
        return page;
    }

    public static PageRequest makeSettingsChangePassword() {
        PageRequest page = new PageRequest(R.layout.fragment_user_settings_change_pw);
        page.setDataReady(true);
        return page;
    }

    public static PageRequest makeAgentKPIProgress(JSONObject result) {
        PageRequest request = new PageRequest(R.layout.fragment_agent_kpi_progress);
        request.setData(result);
        request.setDataReady(true);
        request.setFetchRegion(0);
        return request;
    }

    /**
     * Extracts the "items" array into data; an exception there is printed and data stays unset
     * while the request is still marked ready. extra takes "month", defaulting to "Current month".
     * result must be non-null because optString is called on it.
     */
    public static PageRequest makeAgentKPITeam(JSONObject result) {
        PageRequest request = new PageRequest(R.layout.fragment_agent_kpi_team);
        try {
            request.setData(JSON.extractArray(result, "items"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        request.setExtra(result.optString("month", "Current month"));
        request.setDataReady(true);
        request.setFetchRegion(0);
        return request;
    }

    /**
     * params always carries advert_id. opinion_id_to_show is added only for positive ids, and
     * user_name only when non-null, through putOpt. The seller JSON goes into extraData.
     */
    public static PageRequest makeSellerOpinions(int sellerId, long advertId, int opinionIdToShow, String userName, JSONObject sellerInfo) {
        PageRequest request = new PageRequest(R.layout.fragment_seller_opinions);
        request.setId(sellerId);
        request.setExtraData(sellerInfo);

        JSONObject params = new JSONObject();
        try {
            params.put("advert_id", advertId);
            if (opinionIdToShow > 0)
                params.put("opinion_id_to_show", opinionIdToShow);
            params.putOpt("user_name", userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.setParams(params);
        request.setDataReady(true);
        return request;
    }

    /**
     * Passes opinion id 0, so the edit builder skips the opinion key and leaves the request ready.
     */
    public static PageRequest makeLeaveOpinionCreate(int sellerId, long advertId) {
        return makeLeaveOpinionEdit(sellerId, advertId, 0);
    }

    /**
     * Starts ready with empty params. A positive advertId adds "advert_id", and a positive
     * opinionId adds "opinion_id" and switches data-ready to false. For example, (5, 0, 9) puts
     * only opinion_id 9 and ends not ready.
     */
    public static PageRequest makeLeaveOpinionEdit(int sellerId, long advertId, int opinionId) {
        PageRequest pane = new PageRequest(R.layout.fragment_leave_opinion);
        pane.setId(sellerId);
        pane.setParams(new JSONObject());
        pane.setDataReady(true);
        try {
            if (advertId > 0)
                pane.getParams().put("advert_id", advertId);
            if (opinionId > 0) {
                pane.getParams().put("opinion_id", opinionId);
                pane.setDataReady(false);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return pane;
    }

    /**
     * The FAQ root uses id 0. The two-argument overload puts the parent id in id and the category
     * in regionId.
     */
    public static PageRequest makeFaq() {
        PageRequest pane = new PageRequest(R.layout.fragment_faq_home);
        pane.setDataReady(true);
        pane.setId(0);
        return pane;
    }

    public static PageRequest makeFaq(int parentId, int categoryId) {
        PageRequest pane = new PageRequest(R.layout.fragment_faq_home);
        pane.setId(parentId);
        pane.setRegionId(categoryId);
        pane.setDataReady(true);
        return pane;
    }

    /**
     * The serialized item goes into extraData, not data, and the request is marked not ready,
     * unlike makeAdvert(AdItem, ...).
     */
    public static PageRequest makeAdvertOrderDelivery(AdItem adItem) {
        PageRequest p = new PageRequest(R.layout.fragment_advert_delivery);
        p.setId((int) adItem.getId());
        p.setExtraData(Parsers.forAdItem().jsonify(adItem));
        p.setDataReady(false);
        return p;
    }

    public static PageRequest makeDeliverySettings() {
        PageRequest p = new PageRequest(R.layout.fragment_user_settings_delivery);
        p.setDataReady(false);
        return p;
    }

    /**
     * Chooses the subclass from the JSON: CustomPageRequest when isCustomRequestData accepts it, a
     * plain PageRequest otherwise.
     */
    public static PageRequest fromJSON(JSONObject ctx) {
        if (CustomPageRequest.isCustomRequestData(ctx)) return new CustomPageRequest(ctx);
        else return new PageRequest(ctx);
    }

    public static PageRequest makeForgotPassword() {
        PageRequest pane = new PageRequest(R.layout.fragment_user_forgot_password);
        pane.setDataReady(true);
        return pane;
    }

    public static PageRequest makeAboutCatPremium() {
        PageRequest pane = new PageRequest(R.layout.fragment_cat_premium_about);
        pane.setDataReady(true);
        return pane;
    }

    public static PageRequest makeCatPremiumHome() {
        PageRequest pane = new PageRequest(R.layout.fragment_cat_premium_home);
        pane.setDataReady(false);
        return pane;
    }

    /**
     * Ready whenever data is non-null, even for an empty object, unlike makeCompanySettings, which
     * also checks the length.
     */
    public static PageRequest makeCatPremiumHome(JSONObject data) {
        PageRequest pane = new PageRequest(R.layout.fragment_cat_premium_home);
        pane.setParams(data);
        pane.setDataReady(data != null);
        return pane;
    }

    /**
     * The advert id is kept as a string in extra.
     */
    public static PageRequest makePremiumServices(String advertId) {
        PageRequest pane = new PageRequest(R.layout.fragment_cat_premium_services);
        pane.setExtra(advertId);
        pane.setDataReady(false);
        return pane;
    }

    /**
     * A restricted package type is stored as its ordinal in fetchRegion, and null becomes -1.
     */
    public static PageRequest makePremiumServices(String advertId, PackageType restrictedType) {
        PageRequest pane = makePremiumServices(advertId);
        pane.setFetchRegion(restrictedType == null ? -1 : restrictedType.ordinal());
        return pane;
    }

    /**
     * The post-ad variant is ready and stores the search id. The plain makeConfirmPhone does not
     * set an id and is not ready. Both keep the entered text in userExtra.
     */
    public static PageRequest makeConfirmPhoneAfterPostAd(int searchId, String editTextVal) {
        PageRequest page = new PageRequest(R.layout.fragment_confirm_phone);
        page.setDataReady(true);
        page.setId(searchId);
        page.setUserExtra(editTextVal);
        return page;
    }

    public static PageRequest makeConfirmPhone(String editText) {
        PageRequest page = new PageRequest(R.layout.fragment_confirm_phone);
        page.setDataReady(false);
        page.setUserExtra(editText);
        return page;
    }

    public static PageRequest makeConfirmEmailAfterPostAd(int adId) {
        PageRequest pane = new PageRequest(R.layout.fragment_confirm_email);
        pane.setId(adId);
        pane.setDataReady(true);
        return pane;
    }

    public static PageRequest makeUserDeleteAccount() {
        PageRequest request = new PageRequest(R.layout.fragment_delete_account);
        request.setDataReady(true);
        return request;
    }

    public static PageRequest makeJijiHiring(String landingUrl) {
        PageRequest request = new PageRequest(R.layout.fragment_hiring_jiji);
        request.setDataReady(true);
        request.setExtraUrl(landingUrl);
        return request;
    }

    public static PageRequest makeDemoChat() {
        PageRequest page = new PageRequest(R.layout.fragment_demo_chat);
        page.setDataReady(true);
        return page;
    }

    public static PageRequest makeMoveBoosterAds(JSONObject params) {
        PageRequest page = new PageRequest(R.layout.fragment_my_ads_boosters);
        page.setDataReady(true);
        page.setParams(params);
        return page;
    }

    public static PageRequest makeAdvertFollowers(int adId, JSONObject params) {
        PageRequest page = new PageRequest(R.layout.fragment_ad_followers);
        page.setId(adId);
        page.setDataReady(true);
        page.setParams(params);
        return page;
    }

    public static PageRequest makeRechargeBalance(JSONObject params) {
        PageRequest page = new PageRequest(R.layout.fragment_recharge_balance);
        page.setDataReady(true);
        page.setParams(params);
        return page;
    }

    public static PageRequest makeDelivery() {
        PageRequest page = new PageRequest(R.layout.fragment_delivery);
        page.setDataReady(true);
        return page;
    }

    public static PageRequest makeDeliveryOrders() {
        PageRequest page = new PageRequest(R.layout.fragment_delivery_orders);
        page.setDataReady(true);
        return page;
    }

    public static PageRequest makeInviteFriends() {
        PageRequest page = new PageRequest(R.layout.fragment_invite_friends);
        page.setDataReady(true);
        return page;
    }

    public static PageRequest makeDeliveryOrder(JSONObject data) {
        PageRequest page = new PageRequest(R.layout.fragment_delivery_order);
        page.setData(data);
        page.setDataReady(true);
        return page;
    }

    /**
     * As in makeLeads, the ready state comes from the two-argument constructor. The JSON goes into
     * params.
     */
    public static PageRequest makeAdvertLeads(JSONObject data) {
        PageRequest page = new PageRequest(R.layout.fragment_advert_leads, true);
        page.setParams(data);
        return page;
    }

    /**
     * The lead type is stored in id, next to the params JSON.
     */
    public static PageRequest makeLeadsByType(int type, JSONObject data) {
        PageRequest page = new PageRequest(R.layout.fragment_leads_handling_page, true);
        page.setId(type);
        page.setParams(data);
        return page;
    }
}
