package ng.jiji.app.api;

import android.util.Pair;

import java.util.Collection;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ng.jiji.app.net.ApiPrefs;
import ng.jiji.utils.texts.Strings;
import ng.jiji.utils.texts.TextUtils;

/**
 * URLs generation utility class, containing all possible URLs used in application
 * All methods are package-private, public access is allowed explicitly per case
 */
public class URL {

    /*
        V1 API methods
     */
    private static String api(String apiBase, String pattern, Object... args) {
        int capacity = apiBase.length() + pattern.length();
        // An explicit null array is allowed; the estimate then stays at base plus pattern length.
        if (args != null) {
            for (Object arg: args) {
                // Each argument replaces a two-character "%s", so the estimate adds the argument's
                // text length minus 2. With a base of length 20, the pattern
                // "/price-history/%s.json" (22) and the argument 12345, it is 20 + 22 + 5 - 2 =
                // 45. toString() is called on every argument, so a null argument throws
                // NullPointerException here instead of printing "null".
                capacity += arg.toString().length() - 2; // ~%s sequence
            }
        }
        // The base is appended to the builder before formatting, so only the pattern is parsed for
        // format specifiers. A literal percent sign in a pattern must be written "%%", while
        // percent signs inside arguments are copied unchanged. Locale.US fixes any
        // locale-sensitive conversion.
        Formatter f = new Formatter(new StringBuilder(capacity).append(apiBase), Locale.US);
        f.format(pattern, args);
        // Formatter.toString() returns the builder's text, the base followed by the formatted
        // pattern.
        return f.toString();
    }

    public static String apiV1(String pattern, Object... args) {
        return api(ApiPrefs.API, pattern, args);
    }

    /*
        V2 API methods
     */
    private static String apiV2(String pattern, Object... args) {
        return api(ApiPrefs.API_V2, pattern, args);
    }

    /**
     * Returns API methods for the category info fetching
     *
     * @return Categories list URL
     */
    static String CATEGORIES() {
        return apiV1("/categories.json");
    }

    /**
     * Returns API methods for the regions info fetching
     *
     * @return Regions list URL
     */
    static String REGIONS() {
        return apiV2("/regions.json");
    }

    /**
     * Returns API methods for the premium badges info fetching
     *
     * @return Premium badges info URL
     */
    static String PREMIUM_BADGES() {
        return apiV1("/premium_badges.json");
    }

    /**
     * Returns API methods for the AdvertAbuseType list fetching
     *
     * @return AdvertAbuseType list URL
     */
    static String ABUSE_TYPES() {
        return apiV1("/abuse_types.json");
    }

    /**
     * Returns API method for the Chat Stickers info fetching
     *
     * @return Stickers info URL
     */
    static String STICKERS() {
        return apiV1("/profile/messages/sticker-sprites.json");
    }

    /**
     * Returns device info methods with user advertisement id and device id
     *
     * @return Device info URL
     */
    static String DEVICE_INFO(String adid, String deviceId) {
        StringBuilder sb = new StringBuilder(apiV1("/device/info?"));
        boolean t = false;
        // Null and empty values are both skipped, and "&" is written only when adid was written.
        // With neither value the URL ends in "/device/info?".
        if (adid != null && !adid.isEmpty()) {
            sb.append("adid=").append(adid);
            t = true;
        }
        if (deviceId != null && !deviceId.isEmpty()) {
            if (t)
                sb.append("&");

            sb.append("device_id=").append(deviceId);
        }
        return sb.toString();
    }

    /**
     * Returns API method for the seller ads list fetching by specified id request
     *
     * @return Seller Ads list URL
     */
    static String SELLER_ADS(long sellerId, int page, int categoryId, String sort, String newSince) {
        String url;
        // Pages 0 and 1 both map to the first page, which has no page segment. Seller 77, page 3
        // gives "/user_ads_77/page3.json?".
        if (page <= 1) {
            url = apiV2("/user_ads_%s.json?", String.valueOf(sellerId));
        } else {
            url = apiV2("/user_ads_%s/page%s.json?", String.valueOf(sellerId), String.valueOf(page));
        }

        // The URL ends with "?" at this point, so the first parameter goes in without "&". With no
        // filters the result keeps a trailing "?". Sort and date values are not encoded.
        if (categoryId > 0) {
            if (!url.endsWith("?")) url += "&";
            url += "category_id=" + categoryId;
        }

        if (sort != null) {
            if (!url.endsWith("?")) url += "&";
            url += "sort_by=" + sort;
        }

        if (newSince != null) {
            if (!url.endsWith("?")) url += "&";
            url += "new_ads_from_date=" + newSince;
        }

        return url;
    }

    /**
     * Returns API method for the advert price history fetching
     *
     * @return Price history URL
     */
    static String PRICE_HISTORY(int advertId) {
        return apiV1("/price-history/%s.json", advertId);
    }

    /**
     * Returns CV request URL
     *
     * @return Apply CV URL
     */
    static String USER_APPLY_CV(long advertId) {
        return apiV1("/user/apply_cv/%s.json", String.valueOf(advertId));
    }

    /**
     * Returns Report abuse URL
     *
     * @return Report abuse on user URL
     */
    static String USER_REPORT_ABUSE(long userId) {
        return apiV1("/user/report/%s.json", String.valueOf(userId));
    }

    /**
     * Returns Report abuse URL
     *
     * @return Report abuse on Advert URL
     */
    static String AD_REPORT_ABUSE(long advertId) {
        return apiV1("/advert/report/%s.json", String.valueOf(advertId));
    }

    /**
     * Returns method to download CV PDF
     *
     * @param cvId - to identify a proper CV
     * @return Download private CV URL
     */
    static String AD_DOWNLOAD_CV(long cvId) {
        return apiV1("/advert_cv/%s.pdf", String.valueOf(cvId));
    }

    /**
     * Returns favorites toggling URL
     *
     * @return Favorites URL
     */
    public static String TOGGLE_FAVORITES() {
        return apiV1("/favorites.json");
    }

    /**
     * Returns URL for listings flagged a favorite by a user
     *
     * @return User's favorites URL
     */
    public static String FAVORITES(int page) {
        if (page <= 1) {
            return apiV1("/favorites/ads.json");
        } else {
            return apiV1("/favorites/ads/%s.json", page);
        }
    }

    /**
     * Returns user's saved search requests managing url
     *
     * @return User's saved searches URL
     */
    static String SEARCH_FAVORITES() {
        return apiV1("/search_favorites.json");
    }

    /**
     * Returns user's saved search requests managing (single item deleting) url
     *
     * @param searchFavoriteId is a search item ID
     * @return User's saved searches single item manipulations URL
     */
    static String SEARCH_FAVORITES(long searchFavoriteId) {
        return apiV1("/search_favorites/%s.json", String.valueOf(searchFavoriteId));
    }

    /**
     * Returns URL for update existing saved searches
     *
     * @param searchId is a search item ID
     * @return User's saved searches update URL
     */
    static String UPDATE_SEARCH_REQUEST(int searchId) {
        return apiV1("/update_user_search/%s", String.valueOf(searchId));
    }

    static String BEST_FOLLOWED_USER_ADS(long dateSince) {
        return apiV1("/following/recommendation/ads?date_since=%s", String.valueOf(dateSince));
    }

    static String FOLLOW(int userId) {
        return apiV1("/profile/follow_user/%s", String.valueOf(userId));
    }

    static String UNFOLLOW(int userId) {
        return apiV1("/profile/unfollow_user/%s", String.valueOf(userId));
    }

    static String FOLLOWING(int userId, int page) {
        // A userId of 0 or below selects the current profile's list; the paged form for that case
        // has no "user" segment.
        if (userId <= 0) {
            if (page <= 1) {
                return apiV1("/profile/following.json");
            } else {
                return apiV1("/profile/following/%s.json", String.valueOf(page));
            }
        } else {
            if (page <= 1) {
                return apiV1("/profile/following/user/%s.json", String.valueOf(userId));
            } else {
                return apiV1("/profile/following/user/%s/%s.json", String.valueOf(userId), String.valueOf(page));
            }
        }
    }

    static String NEW_FOLLOWERS_SINCE(long dateSince) {
        return apiV1("/profile/followers.json?follow_since=%s", String.valueOf(dateSince));
    }

    static String FOLLOWERS(int userId, int page) {
        // Same layout as FOLLOWING: userId <= 0 means the current profile.
        if (userId <= 0) {
            if (page <= 1) {
                return apiV1("/profile/followers.json");
            } else {
                return apiV1("/profile/followers/%s.json", String.valueOf(page));
            }
        } else {
            if (page <= 1) {
                return apiV1("/profile/followers/user/%s.json", String.valueOf(userId));
            } else {
                return apiV1("/profile/followers/user/%s/%s.json", String.valueOf(userId), String.valueOf(page));
            }
        }
    }

    static String NEW_FOLLOWED_ADS_SINCE(int page, long dateSince) {
        if (page <= 1) {
            return apiV1("/following/ads?date_since=%s", String.valueOf(dateSince));
        } else {
            return apiV1("/following/ads/%s?date_since=%s", String.valueOf(page), String.valueOf(dateSince));
        }
    }

    /**
     * Returns URL for the user search requests
     * @param term - search term
     * @param page - specific page
     * @return User search URL
     */
    static String USER_SEARCH(String term, int page) {
        // term must be non-null; it is trimmed, then encoded. Pages 0 and 1 share the unpaged
        // path.
        if (page <= 1)
            return apiV1("/profile/find_users.json?term=%s", TextUtils.encodeParam(term.trim()));
        else
            return apiV1("/profile/find_users/%s.json?term=%s", String.valueOf(page), TextUtils.encodeParam(term.trim()));
    }

    /**
     * Returns URL for the user search requests by site domain
     * @param domain - search term
     * @return User search by domain URL
     */
    static String USER_SEARCH_DOMAIN(String domain) {
        return apiV1("/profile/find_users.json?domain=%s", domain);
    }

    /**
     * Returns URL for the user to upload his picture to chat
     * @return User's image upload URL
     */
    static String CHAT_UPLOAD_IMAGE() {
        return apiV1("/profile/messages/image");
    }

    static String CHAT_UPLOAD_AUDIO() { return apiV1("/profile/messages/audio"); }

    /**
     * Returns URL of the user chat API
     * @param id - partner (seller or buyer) user id
     * @return User's single chat messages URL
     */
    static String CHAT_SEND(int id) {
        return apiV1("/profile/messages/%s.json", String.valueOf(id));
    }

    /**
     * Returns all users' chats
     * @return URL of all chat rooms
     */
    public static String RECENT_CHAT_ROOMS() {
        // Both parameters are null, so no query is added.
        return CHATS(null, null);
    }

    /**
     * Returns all users' chats, sorted with specified ways
     * @param sort - chats preferable sorting method
     * @param lastMsgId - last message id, as a parameter for infinite scrolling loading
     * @return URL of all chat rooms, sorted with a given parameter
     */
    public static String CHATS(String sort, String lastMsgId) {
        String param = "";
        if (sort != null)
            param = "?sort=" + sort;

        // Sort "recent" with lastMsgId "42" gives "?sort=recent&last_msg_id=42". With both null
        // the suffix is empty and the path is plain "chats.json".
        if (lastMsgId != null) {
            if (param.isEmpty()) {
                param += "?last_msg_id=" + lastMsgId;
            } else {
                param += "&last_msg_id=" + lastMsgId;
            }
        }

        // The suffix is passed as an argument, so characters in sort or lastMsgId are not parsed
        // as format specifiers.
        return apiV1("/profile/messages/chats.json%s", param);
    }

    /**
     * Returns a structure of a conversation with a given user in context of an advert
     * @param advertId - ad id
     * @param userId - a specific user's id
     * @param page - messages page number (conversation endpoint)
     * @return Conversation URL
     */
    static String ADVERT_CHAT(int advertId, int userId, int page) {
        if (page > 1) {
            return apiV1("/profile/messages/%s/%s/page%s.json", String.valueOf(advertId), String.valueOf(userId), String.valueOf(page));
        }
        return apiV1("/profile/messages/%s/%s.json", String.valueOf(advertId), String.valueOf(userId));
    }

    static String CHAT_SUGGEST(int advertId) {
        // The argument is sent as the category_id query value.
        return apiV2("/messages/suggest.json?category_id=%s", String.valueOf(advertId));
    }

    static String ARCHIVE_CONVERSATION(int advertId, int userId) {
        return apiV1("/profile/messages/archive/%s/%s", String.valueOf(advertId), String.valueOf(userId));
    }

    /**
     * Move given chat partner to a chat's 'spam' type rooms, making an according action on Server-Side
     * @param userId - a user id to be marked as a SPAM
     * @return URL of marking user as a SPAM
     */
    static String SPAM_USER(int userId) {
        return apiV1("/profile/messages/spam/%s", String.valueOf(userId));
    }

    /**
     * Whitelists (moves from spam room) given chat partner in chat
     * @param userId - a user id to be whitelisted from SPAM
     * @return URL of removing user from SPAM
     */
    static String NOT_SPAM_USER(int userId) {
        return apiV1("/profile/messages/not_spam/%s", String.valueOf(userId));
    }

    /**
     * Returns an URL to submit VIP+ Service Request
     * @return VIP+ request URL
     */
    static String REQUEST_MANAGER_VIP_PLUS() {
        return apiV1("/premium-services-vip-plus.json");
    }

    static String DELETE_CHAT_MESSAGE(long messageId) {
        return apiV1("/profile/message/%s", String.valueOf(messageId));
    }

    static String ABOUT_JIJI_DELIVERY() {
        // Built on WEB_API rather than an API base, and not passed through the formatter.
        return ApiPrefs.WEB_API + "/lp-delivery?from_app=1";
    }

    // current user's delivery data, returns general settings for delivery
    static String DELIVERY_SETTINGS() {
        return apiV1("/profile/delivery_settings.json");
    }

    static String SELLER_ORDERS(int page) {
        if (page <= 1) {
            return apiV1("/delivery/orders.json");
        } else {
            return apiV1("/delivery/orders/page%s.json", String.valueOf(page));
        }
    }

    static String BUYER_PURCHASES(int page) {
        if (page <= 1) {
            return apiV1("/delivery/purchases.json");
        } else {
            return apiV1("/delivery/purchases/page%s.json", String.valueOf(page));
        }
    }

    // delivery details by advert id
    static String ADVERT_ORDER_DELIVERY_INFO(long advertId) {
        return apiV1("/delivery/order/%s", String.valueOf(advertId));
    }

    static String CANCEL_DELIVERY_ORDER(int orderId) {
        return apiV1("/delivery/purchases/%s.json", String.valueOf(orderId));
    }

    /**
     * Returns a URL to fetch an attribute-available values list for an advert
     *
     * @param categoryId    category same as category ID
     * @param attributeId   attribute ID
     * @return  URL to fetch an attribute values
     */
    public static String AD_ATTRIBUTE_VALUES(int categoryId, int attributeId) {
        return apiV2("/attributes/get_values/%s/%s", String.valueOf(categoryId), String.valueOf(attributeId));
    }

    public static String AD_ATTRIBUTE_VALUES(int categoryId) {
        return apiV2("/attributes/get_values/%s", String.valueOf(categoryId));
    }

    /**
     * Returns a URL to fetch filters set, relative to a category
     *
     * @param categoryId    category ID
     * @return  URL to fetch a category filters
     */
    public static String FILTERS_FOR_CATEGORY(int categoryId) {
        return apiV1("/attributes/filters/%s", String.valueOf(categoryId));
    }

    public static String FILTERS_FOR_CATEGORY_RASTER_ICONS(int categoryId) {
        return apiV1("/attributes/filters/v2/%s", String.valueOf(categoryId));
    }

    static String FILTER_VALUES(int categoryId, String filter, Map<String, String> params) {
        // filter goes into the path unencoded; params are then added after a "?", with encoded
        // values.
        StringBuilder sb = new StringBuilder(apiV1("/attributes/get_filter_values/%s/%s", String.valueOf(categoryId), filter));
        appendQueryParams(sb, params);
        return sb.toString();
    }

    /**
     * Returns a URL to fetch extra attributes of an advertisement, additional to given attribute and value
     *
     * @param categoryId    category ID
     * @param attributeId   base attribute ID
     * @param valueId       base attribute selected value
     * @return  Attribute-relative set of advert fields
     */
    static String AD_ATTRIBUTE_EXTRA_FIELDS(int categoryId, String attributeId, String valueId) {
        // value_id is added only when non-null; the category id is passed boxed and printed
        // through toString.
        if (valueId != null)
            return apiV1("/attributes/form_extra_fields/%s/%s.json?value_id=%s", categoryId, attributeId, valueId);

        return apiV1("/attributes/form_extra_fields/%s/%s.json", categoryId, attributeId);
    }

    static String CAT_PREMIUM_SUBSCRIPTION() {
        return apiV1("/premium-subscription-categorized.json");
    }

    static String PREMIUM_SERVICES_CAT() {
        return apiV1("/premium-services-categorized.json");
    }

    static String PAYMENTS_HISTORY() {
        return apiV1("/profile/payments_info.json");
    }

    static String TOGGLE_CAT_SUBSCRIPTION_AUTORENEWABLE(String identifier) {
        return apiV1("/toggle-autorenew-%s.json", identifier);
    }

    /**
     * origin is always sent, and advert_id only when positive.
     */
    static String RECOMMENDED_PAID_SERVICES(int advertId, String origin) {
        if (advertId > 0)
            return apiV1("/profile/recommended_paid_services.json?origin=%s&advert_id=%s", origin, String.valueOf(advertId));
        else
            return apiV1("/profile/recommended_paid_services.json?origin=%s", origin);
    }




    /*
        API 2.0 methods
     */
    static String LOG_FLAG_INTERACTIONS() {
        return apiV2("/flag-interaction");
    }

    static String LOG_USER_EVENTS() {
        return apiV2("/user-events");
    }

    static String LOG_VIEW_EVENTS() {
        return apiV2("/view-events");
    }

    static String LOG_TAG_EVENTS() {
        return apiV2("/tag-events");
    }

    static String LOG_IMPRESSIONS() {
        return apiV2("/impressions");
    }

    static String LOG_DEVICE_DATA() {
        return apiV2("/user-device");
    }


    /*
        Other methods
     */

    static String PUSH_SCHEDULE() {
        return apiV1("/push_schedule.json");
    }

    static String FEATURE_FLAGS_V2() {
        return apiV2("/feature_flags.json");
    }

    static String DELETE_ACCOUNT() {
        return apiV1("/profile/delete");
    }

    /**
     * Returns account-related API-methods
     *
     * @return Login URL
     */
    public static String LOGIN() {
        return apiV1("/profile/login");
    }

    /**
     * Returns account-related API-methods
     *
     * @return Register URL
     */
    public static String REGISTER() {
        return apiV1("/profile/register");
    }

    /**
     * Returns account-related API-methods
     *
     * @return Logout URL
     */
    public static String LOGOUT() {
        return apiV1("/profile/logout");
    }

    /**
     * Returns account-related API-methods (social nets-working)
     *
     * @return Facebook login URL
     */
    public static String FACEBOOK_LOGIN() {
        return apiV1("/profile/check_auth");
    }

    /**
     * Returns account-related API-methods (social nets-working)
     *
     * @return Google+ login URL
     */
    public static String GPLUS_LOGIN() {
        return apiV1("/profile/google-auth");
    }

    /**
     * Returns account-related API-methods (social nets-working)
     *
     * @return Facebook account joining URL
     */
    static String FACEBOOK_ATTACH() {
        return apiV1("/profile/join-facebook-account");
    }

    /**
     * Returns account-related API-methods (social nets-working)
     *
     * @return Facebook account disconnecting URL
     */
    static String FACEBOOK_DETACH() {
        return apiV1("/profile/disconnect-facebook-account");
    }

    /**
     * Returns account-related API-methods (social nets-working)
     *
     * @return Google+ account disconnecting URL
     */
    static String GPLUS_DETACH() {
        return apiV1("/profile/disconnect-google-auth");
    }

    /**
     * Returns account-related API-methods (social nets-working)
     *
     * @return Google+ account joining URL
     */
    static String GPLUS_ATTACH() {
        return apiV1("/profile/google-auth-join");
    }

    /**
     * Returns account-related API-methods (password restore)
     * @return Forgot password URL
     */
    static String FORGOT_PASSWORD() {
        return apiV1("/profile/forgot_password");
    }

    /**
     * Returns account-related API-methods (password restore)
     * @return Forgot password URL for unauthorized users
     */
    static String FORGOT_PASSWORD_UNAUTH() {
        return apiV1("/profile/forgot_password_unauth");
    }

    /**
     * Returns push messages-related API-methods
     *
     * @return Save GCM Token URL
     */
    static String SAVE_TOKEN(String gcm, String previousGcm) {
        // old_token is sent only when a non-empty previous token differs from the new one. gcm
        // must be non-null whenever previousGcm is non-empty, since equals() is called on it.
        // Neither token is encoded.
        if (previousGcm != null && !previousGcm.isEmpty() && !gcm.equals(previousGcm)) {
            return apiV1("/save_token?token=%s&old_token=%s", gcm, previousGcm);
        } else {
            return apiV1("/save_token?token=%s", gcm);
        }
    }

    /**
     * Returns application settings API-methods
     *
     * @return Config URL
     */
    static String CONFIG() {
        return apiV1("/config.json?app=android");
    }

    /**
     * Returns account-related API-methods (user settings)
     *
     * @return User Settings URL
     */
    static String SETTINGS() {
        return apiV1("/profile/settings.json");
    }

    /**
     * Returns API methods to fetch "Company Settings" data
     *
     * @return Settings URL
     */
    static String SETTINGS_COMPANY() {
        return apiV1("/profile/company_settings.json");
    }

    /**
     * Returns account-related API-methods (user settings)
     *
     * @return User Settings URL
     */
    static String USER_SETTINGS() {
        return apiV1("/profile/user_settings.json");
    }

    /**
     * Returns account-related API-methods (user settings)
     *
     * @return User Settings editing URL
     */
    static String EDIT_SETTINGS() {
        return apiV1("/profile/settings.json");
    }

    /**
     * Returns account-related API-methods (user's avatar changing)
     *
     * @return User's avatar URL
     */
    static String AVATAR() {
        return apiV1("/profile/image");
    }

    /**
     * Returns SMS restore code restoring-related API-methods
     *
     * @return Password change by verified SMS code URL
     */
    static String CHANGE_PW_BY_SMS_CODE() {
        return apiV1("/profile/change_password_verified");
    }

    /**
     * Returns SMS restore code restoring-related API-methods
     *
     * @return Password change settings URL
     */
    static String CHANGE_PASSWORD_SETTINGS() {
        return apiV1("/profile/change_password/settings");
    }

    /**
     * Returns User's Password managing URLs
     *
     * @return User's password change URL
     */
    static String CHANGE_CURRENT_PW() {
        return apiV1("/profile/change_current_password");
    }

    /**
     * Returns User restore password requesting-related API-methods
     *
     * @return SMS restore code requesting URL
     */
    static String RESTORE_PW_REQUEST_SMS() {
        return apiV1("/profile/change_password/sms_code");
    }

    /**
     * Returns SMS restore code verifying-related API-methods
     *
     * @return SMS restore password code verifying URL
     */
    static String RESTORE_PW_VERIFY_SMS_CODE() {
        return apiV1("/profile/change_password/sms_verify");
    }

    /**
     * Returns user email resending link-related API-method
     *
     * @return URL for email resending /w register email or an 'email_unconfirmed' status, received from a user
     */
    static String RESEND_EMAIL() {
        return apiV1("/profile/resend_email");
    }


    /**
     * Returns current state of phone change process, per each user
     *
     * @return URL /w status of current phone-change attempt
     */
    static String GET_PHONE_CHANGE_STATUS() {
        return apiV1("/get-phone-change-status");
    }

    /**
     * Used for a phone-change process, as a phone representation in a form
     *
     * @return URL for phone update request
     */
    static String REQUEST_PHONE_CHANGE() {
        return apiV1("/confirm-phone-change");
    }

    /**
     * Used for a phone-change process, as a phone representation in a form
     *
     * @return URL for phone update request by support
     */
    static String REQUEST_PHONE_CHANGE_BY_SUPPORT() {
        return apiV1("/support-phone-change");
    }

    /**
     * Sends back-request to a Jiji Support
     *
     * @return URL for sending back-requests
     */
    static String REQUEST_HELP() {
        return apiV1("/profile/request-help");
    }

    /**
     * Feedback form in Menu
     *
     * @return URL for sending feedback
     */
    static String FEEDBACK() {
        return apiV1("/feedback");
    }

    /**
     * Returns User Blocked status URL
     *
     * @return User Blocked status checking URL
     */
    static String USER_BLOCKED() {
        return apiV1("/profile/blocked-user.json");
    }

    /**
     * Returns User's Document uploading URLs
     *
     * @return Blocked-user document uploading URL
     */
    static String USER_BLOCKED_DOC() {
        return apiV1("/docs/upload");
    }

    /**
     * Returns a form URL to fetch
     *
     * @return Blocked-user document submitting URL
     */
    static String USER_BLOCKED_FORM(String copyType) {
        return apiV1("/docs/form.json?type=%s", copyType);
    }

    /**
     * Returns Location finder method request-URL
     *
     * @param latitude - location latitude
     * @param longitude - location longitude
     * @return Find region by location request URL
     */
    static String FIND_REGION(double latitude, double longitude) {
        // String.valueOf(double) always uses a dot as the decimal separator, whatever the device
        // locale, so 6.45 stays "6.45".
        return apiV1("/find_region?latitude=%s&longitude=%s", String.valueOf(latitude), String.valueOf(longitude));
    }

    /**
     * Returns Jiji Jobs applicants method
     *
     * @param jobId - a job listing identifier
     * @return Jobs' applicants fetching URL
     */
    static String USER_CVS(int jobId) {
        return apiV1("/user_cvs.json?job_id=%s", String.valueOf(jobId));
    }

    /**
     * Returns user's all Ads stats
     *
     * @return URL for fetch all user's ads stats
     */
    static String USER_ALL_ADS_STATS() {
        return apiV1("/profile/advert_stats.json");
    }

    /**
     * Returns a job ad CV applicants list URL
     *
     * @return URL for CV list
     */
    static String USER_JOB_CV_ADS(long adId, int page) {
        // Only page 1 takes the unpaged path; 0 and negative values produce a "page0"-style
        // segment.
        if (page == 1)
            return apiV1("/job_cvs/%s.json", String.valueOf(adId));
        else
            return apiV1("/job_cvs/%s/page%s.json", String.valueOf(adId), String.valueOf(page));
    }

    /**
     * Returns user 's all ads TOP-operation
     *
     * @param advertId - and advert to be actualized
     * @return URL for advert TOP operation
     */
    static String USER_TOP_AD(long advertId) {
        return apiV1("/profile/top/%s", String.valueOf(advertId));
    }

    /**
     * Returns a URL to publish a draft (closed) ad
     * @param advertId - and advert to be actualized
     * @return URL for advert publishing operation
     */
    static String PUBLISH_DRAFT_AD(long advertId) {
        return apiV1("/advert/publish/%s", String.valueOf(advertId));
    }

    /**
     * Returns URL for renewing an advert
     * @param advertId - and advert to be renewed
     * @return URL for ad renewing operation
     */
    static String USER_RENEW_AD(long advertId) {
        return apiV1("/advert/renew/%s", String.valueOf(advertId));
    }

    /**
     * Returns URL for reactivating an expired advert
     * @param advertId - and advert to be reactivated
     * @return URL for reactivating operation
     */
    static String USER_REACTIVATE_AD(long advertId) {
        return apiV1("/advert/reactivate/%s", String.valueOf(advertId));
    }

    /**
     * Returns URL for closing an advert
     *
     * @param advertId - and advert to be closed
     * @return URL for closing action
     */
    static String USER_CLOSE_AD(long advertId) {
        return apiV1("/advert/close/%s", String.valueOf(advertId));
    }

    /**
     * Returns user Ad stats general data URL
     *
     * @param advertId - and advert id
     * @return Ad statistics data URL
     */
    static String USER_AD_STATS(long advertId) {
        return apiV1("/profile/advert_stats/%s.json", String.valueOf(advertId));
    }

    /**
     * Returns Request-Call operation URL
     *
     * @param advertId - and advert id
     * @return Request-Call operation URL
     */
    static String ADVERT_REQUEST_CALL(long advertId) {
        return apiV1("/advert/call-back/%s", String.valueOf(advertId));
    }

    static String GET_RECENT_CONTACT_VIEW() {
        return apiV1("/get-recent-contact-view");
    }

    static String TRACK_NOTIFICATIONS() {
        return apiV1("/profile/notifications/track");
    }

    /**
     * Fetches seller's and buyer's inbound and outbound notifications in general representation
     * @return Notifications list URL
     */
    static String GET_SELLER_NOTIFICATIONS(int id) {
        // last_id is added only for a positive id, so 0 or below loads from the start.
        if (id > 0)
            return apiV1("/profile/notifications?last_id=%s", String.valueOf(id));
        else
            return apiV1("/profile/notifications");
    }

    /**
     * Fetches notifications group details
     *
     * @param id        notification group ID
     * @param last_id   last user action ID loaded
     * @return Notifications group details URL
     */
    static String GET_GROUP_NOTIFICATIONS_DETAILS(int id, int last_id) {
        // last_id is added only when positive; the group id is always in the path.
        if (last_id > 0)
            return apiV1("/profile/notifications/%s?last_id=%s", String.valueOf(id), String.valueOf(last_id));
        else
            return apiV1("/profile/notifications/%s", String.valueOf(id));
    }

    static String POST_AD() {
        return apiV1("/advert/new?check_tm=1");
    }

    static String GET_BEGUN_AD() {
        return apiV1("/advert/new");
    }

    /**
     * Returns Apply CV API method URL, apllying 'jobs'
     * @param advertId - ad ID to create a CV for
     * @return Apply CV Request URL
     */
    static String GET_QUICK_CV(int advertId) {
        // apply_job_id is sent only for a positive advertId.
        if (advertId > 0)
            return apiV1("/advert/quick_cv?apply_job_id=%s", String.valueOf(advertId));
        return apiV1("/advert/quick_cv");
    }

    public static String BEGUN_AD_EXTRA_IMAGE() {
        return apiV1("/advert/image");
    }

    static String EDIT_AD(long advertId) {
        return apiV1("/advert/%s", String.valueOf(advertId));
    }

    static String AD_DELETE_IMAGE(long imageId) {
        return apiV1("/advert/image/%s", String.valueOf(imageId));
    }

    static String AD_IMAGES_ORDER(long advertId) {
        return apiV1("/change_images_order/%s.json", String.valueOf(advertId));
    }

    static String AD_IMAGE_ROTATE(long imageId) {
        return apiV1("/advert/image_rotate/%s", String.valueOf(imageId));
    }

    public static String AD_EXTRA_IMAGE(long advertId) {
        return apiV1("/advert/%s/image", String.valueOf(advertId));
    }

    /**
     * Returns fields set to fill for an advert, associated with specified category
     *
     * @param categoryId    Category ID
     * @return  Category-relative set of advert fields URL
     */
    static String AD_FORM_FIELDS(int categoryId, int advertId) {
        // advert_id is sent only for a positive advertId; the category is always in the path.
        if (advertId > 0) {
            return apiV1("/advert/form_fields/%s.json?advert_id=%s", String.valueOf(categoryId), String.valueOf(advertId));
        }
        return apiV1("/advert/form_fields/%s.json", String.valueOf(categoryId));
    }

    /**
     * Returns user's distant opinions collection representation API method
     *
     * @param userId - user's identifier
     * @param page - pagination page
     * @param size - result page size
     * @param replies - input size for a reply set
     * @return User opinions URL
     */
    public static String OPINIONS(int userId, int page, int size, int replies) {
        if (page <= 1) {
            // size and reply_limit are sent on every page; user 9, page 2 gives
            // "/opinions/u9/page2.json?size=...".
            return apiV1("/opinions/u%s.json?size=%s&reply_limit=%s", String.valueOf(userId), String.valueOf(size), String.valueOf(replies));
        }
        else {
            return apiV1("/opinions/u%s/page%s.json?size=%s&reply_limit=%s", String.valueOf(userId), String.valueOf(page), String.valueOf(size), String.valueOf(replies));
        }
    }

    static String CREATE_USER_OPINION(int userId, long advertId) {
        // The ids are passed boxed; "%s" prints Integer and Long through toString, giving the same
        // text as String.valueOf.
        if (advertId > 0) return apiV2("/create-opinion/u%s?advert_id=%s", userId, advertId);
        else return apiV2("/create-opinion/u%s", userId);
    }

    static String GET_CREATE_OPINION_PARAMS() {
        return apiV2("/create-opinion");
    }

    static String GET_EDIT_OPINION(long opinionId) {
        return apiV2("/edit-opinion/%s", String.valueOf(opinionId));
    }

    static String POST_EDIT_OPINION(long opinionId, long ad_id) {
        if (ad_id > 0) {
            return apiV2("/edit-opinion/%s?advert_id=%s", opinionId, ad_id);
        }
        return apiV2("/edit-opinion/%s", opinionId);
    }

    public static String SENT_OPINIONS(int page) {
        // Only page 1 is unpaged; other values, including 0, get "/pageN".
        if (page == 1) return apiV2("/profile/opinions/sent.json");
        else return apiV2("/profile/opinions/sent/page%s.json", String.valueOf(page));
    }

    static String OPINIONS_ADVERTS_CV() {
        return apiV2("/opinions/adverts-cv.json?limit=4");
    }

    public static String GET_CREATE_OPINION_WEB_URL(int user_id) {
        // There is no separator between "user" and the id, so 15 gives "/create-opinion/user15".
        // This URL is built on WEB_API rather than an API base.
        return ApiPrefs.WEB_API + "/create-opinion/user" + user_id;
    }

    public static String OPINION_LIKE(long feedback_id) {
        return apiV2("/opinions/%s/like", feedback_id);
    }

    public static String OPINION_REPLY_LIKE(long feedback_id) {
        return apiV2("/opinions/reply/%s/like", feedback_id);
    }

    public static String CREATE_REPLY_OPINION(long feedback_id) {
        return apiV2("/opinions/reply/create/%s", feedback_id);
    }

    static String EDIT_REPLY_OPINION(long feedback_id) {
        return apiV2("/opinions/reply/edit/%s", feedback_id);
    }

    /**
     * Returns feedback replies loading URL, with an 'order' parameter and an optional reply ID to start from.
     *
     * @param feedback_id - root feedback ID the response is taken from
     * @param reply_id - specifies a reply ID to start from (non-inclusively)
     * @param next - true asks for the previous (older) replies, as a newest-first list continues;
     *             false asks for the next ones
     * @return Loading reply list URL
     */
    public static String FEEDBACK_REPLIES(long feedback_id, long reply_id, boolean next) {
        String path = apiV2("/opinions/replies/%s?order=%s", feedback_id, next ? "prev" : "next");
        // reply_id is appended only when positive. The path already holds "?order=", so "&" is the
        // separator.
        if (reply_id > 0) path = path + "&reply_id=" + String.valueOf(reply_id);
        return path;
    }

    /**
     * Returns given advert data URL

     * @param advert_id - advert ID
     * @param referral - referral parameter
     * @param pos - position in list
     * @param session_views - session page views parameter
     * @return URL of fetching given advert directly
     */
    static String AD(long advert_id, String referral, String pos, String session_views) {
        // referral, pos and session_views are inserted unencoded and must be non-null, because
        // api() calls toString() on each argument.
        return apiV1("/advert/%s.json?referral=%s&pos=%s&session_page_views=%s", String.valueOf(advert_id), referral, pos, session_views);
    }

    static String AD(String adSlug, String referral, String pos, String session_views) {
        // Same path as the numeric overload, with the slug in place of the id.
        return apiV1("/advert/%s.json?referral=%s&pos=%s&session_page_views=%s", adSlug, referral, pos, session_views);
    }


    /// SIMILAR OFFERS and RECOMMENDED PRODUCTS
    public static String SIMILAR_ADS(long id) {
        return apiV1("/search/similar/%s.json", String.valueOf(id));
    }

    public static String RECOMMENDED() {
        return apiV1("/recommended.json");
    }

    public static String SIMILAR_RECOMMENDED_ADS() {
        return apiV1("/similar-recommended.json");
    }


    /// Subscription landing
    static String SUBSCRIPTION_NEW_ADS() {
        return apiV1("/get-user-search-ads");
    }
    static String PROMO_CTR_ADS() {
        return apiV1("/get-top-promotion-ad");
    }
    static String GET_RECENTLY_CLOSED_AD() {
        return apiV1("/get-closed-ad");
    }

    /// Search suggestions
    static String TOP_SEARCHES() {
        return apiV1("/top_searches.json");
    }

    static String SEARCH_SUGGEST(String term, Map<String,String> params) {
        // The term is encoded but not trimmed, unlike in USER_SEARCH. Extra params are joined with
        // "&" because "?term=" is already present.
        StringBuilder sb = new StringBuilder(apiV1("/suggest?term=%s", TextUtils.encodeParam(term)));
        appendQueryParams(sb, params);
        return sb.toString();
    }

    static String LANDING_PAGE(final String url, int page) {
        // absolute URLs are returned as is
        if (url.startsWith("http")) return url;

        String id = url;
        // A path without ".json" always gains it. Page 1 gives "cars.json", and any other value,
        // including 0 or negatives, gives a "cars/page3.json" form. A path already ending in
        // ".json" changes only when page > 1.
        if (!url.endsWith(".json")) {
            if (page == 1) id += ".json";
            else id += ("/page" + page + ".json");
        } else if (page > 1) {
            // replace() rewrites every ".json" occurrence; "cars.json" with page 2 becomes
            // "cars/page2.json".
            id = url.replace(".json", "/page" + page + ".json");
        }

        // The "/lp/" prefix is added only when missing: "/lp/cars.json" is used as is, and
        // "cars/page2.json" becomes "/lp/cars/page2.json".
        if (id.startsWith("/lp/")) return apiV1(id);
        else return apiV1("/lp/%s", id);
    }

    static String ADVERT_LIST(String category, String subcat, int page) {
        // Pages above 1 become a bare path segment: category "cars", subcat "suv", page 2 gives
        // "/ads_listing/cars/suv/2". subcat is ignored when category is null.
        String pageParam = (page <= 1 ? "" : "/" + page);
        if (category != null) {
            if (subcat != null) {
                return apiV1("/ads_listing/%s/%s%s", category, subcat, pageParam);
            }
            return apiV1("/ads_listing/%s%s", category, pageParam);
        }
        return apiV1("/ads_listing%s", pageParam);
    }

    static String FILTERS_DATA(String category) {
        if (category != null) {
            return apiV1("/get_filters_data/%s", category);
        } else {
            return apiV1("/get_filters_data");
        }
    }

    static String ADS(String ads) {
        // ads is inserted as given, without encoding; with_closed=1 is always sent.
        return apiV1("/ads.json?with_closed=1&ads=%s", ads);
    }

    static String USER_BLOCKED_V2(String question_id) {
        return apiV2("/profile/forbidden-action/%s.json", question_id);
    }

    /*
        Advert Phone Confirmation methods
     */
    static String CONFIRM_PHONE_REQUEST_SMS(String requestId) {
        return apiV1("/send-confirm-code/%s", requestId);
    }

    static String CONFIRM_PHONE_VERIFY_SMS_CODE(String code) {
        return apiV1("/confirm-phone/%s", code);
    }

    static String CONFIRM_PHONE_REQUEST_CALL(String requestId) {
        return apiV1("/confirm-call/%s", requestId);
    }

    static String CONFIRM_PHONE_CHECK_CALL_STATUS(String requestId) {
        return apiV1("/phone-check-call-status/%s", requestId);
    }

    static String PACKAGE_INVOICE_PDF(String service_id, String invoice_id) {
        // The path puts invoice_id before service_id, the reverse of the parameter order. Service
        // "7" and invoice "12" give "/premium-service-invoice/12-7.pdf".
        return apiV1("/premium-service-invoice/%s-%s.pdf", invoice_id, service_id);
    }

    public static String GET_INSTALL_APP() {
        return ApiPrefs.WEB_API + "/install_app";
    }

    static String JIJI_HIRING(String parameters) {
        // A leading "?" in parameters is kept and otherwise added, so "a=1" and "?a=1" give the
        // same URL.
        if (parameters == null)
            return apiV1("/apply_jiji");
        else
            return apiV1("/apply_jiji" + (parameters.startsWith("?") ? parameters : "?" + parameters));
    }

    static String MOVE_BOOSTER(long product_id, long local_cat_id) {
        // id1 carries product_id and id2 carries local_cat_id.
        return apiV1("/move-booster?id1=%s&id2=%s", String.valueOf(product_id), String.valueOf(local_cat_id));
    }

    public static String USER_SUPPORT_URL(int user_id) {
        // WEB_API based, with the id concatenated directly as the last path segment.
        return ApiPrefs.WEB_API + "/redirect/user-info/" + user_id;
    }

    static String VALUATION_FIELDS(int category_id, Map<String,String> params) {
        // The category id is concatenated into the pattern, and params are appended only when
        // present, so a null or empty map leaves "/price/5".
        String url = apiV1("/price/" + category_id);
        if (params != null && !params.isEmpty()) {
            StringBuilder sb = new StringBuilder(url);
            appendQueryParams(sb, params);
            url = sb.toString();
        }
        return url;
    }

    public static void appendQueryParams(StringBuilder sb, Map<String,String> params) {
        if (params == null || params.isEmpty()) return;
        // The separator depends on whether the builder already holds a "?" after index 0, so URLs
        // that already carry a query can be extended. Nothing is appended for a null or empty map.
        sb.append(sb.indexOf("?") > 0 ? "&" : "?");
        boolean first = true;
        for (Map.Entry<String,String> p : params.entrySet()) {
            if (first) first = false;
            else sb.append("&");
            // Only values pass through TextUtils.encodeParam; keys are written verbatim, and pairs
            // follow the map's iteration order.
            sb.append(p.getKey()).append("=").append(TextUtils.encodeParam(p.getValue()));
        }
    }

    static void appendQueryParams(StringBuilder sb, List<Pair<String,String>> params) {
        if (params == null || params.isEmpty()) return;
        sb.append(sb.indexOf("?") > 0 ? "&" : "?");
        boolean first = true;
        for (Pair<String,String> p : params) {
            if (first) first = false;
            else sb.append("&");
            // Same rule as the Map overload: keys raw, values encoded, list order kept.
            sb.append(p.first).append("=").append(TextUtils.encodeParam(p.second));
        }
    }

    static String ADVERT_FAVORITE_USERS(long advertId) {
        return apiV1("/favorites/users/%s.json", String.valueOf(advertId));
    }

    static String PROFILE(Collection<String> scope) {
        // The scope items are joined with commas into a single unencoded parameter.
        return apiV1("/profile/info?scope=%s", Strings.join(",", scope));
    }

    static String PROFILE_ALERTS() {
        return apiV1("/profile/alerts");
    }

    static String PROFILE_CLOSE_ALERT(long id) {
        return apiV1("/profile/alerts/close/%s", String.valueOf(id));
    }

    public static String PROFILE_ADVERTS(int page, Map<String,String> params) {
        // Page 0 and 1 share the unpaged path; other pages use a "pageN" segment.
        String url = page > 1 ? apiV1("/profile/adverts/page%s.json", String.valueOf(page)) : apiV1("/profile/adverts.json");
        if (params != null && !params.isEmpty()) {
            StringBuilder sb = new StringBuilder(url);
            boolean first = true;
            for (Map.Entry<String,String> param : params.entrySet()) {
                if (first) {
                    first = false;
                    sb.append("?");
                } else {
                    sb.append("&");
                }
                // Values are appended without encoding here, and the first pair always opens with
                // "?", which relies on both base paths having no query. Pair order follows the
                // map's iteration order, which is not fixed for the HashMap built by the overload
                // below.
                sb.append(param.getKey()).append("=").append(param.getValue());
            }
            url = sb.toString();
        }
        return url;
    }

    public static String PROFILE_ADVERTS(int page,
                                         String status, int categoryId,
                                         String queryText) {
        Map<String,String> params = new HashMap<>();
        if (status != null) params.put("status", status);
        if (categoryId > 0) params.put("category_id", String.valueOf(categoryId));
        // The text is encoded before it goes into the map, since the map overload appends values
        // raw.
        if (queryText != null && !queryText.isEmpty()) params.put("query", TextUtils.encodeParam(queryText));
        return PROFILE_ADVERTS(page, params);
    }

    static String CHECK_AVAILABLE_TOP(long id) {
        return apiV1("/profile/check_top/%s", String.valueOf(id));
    }

    public static String LANDING_DISCOUNT_ADS() {
        return apiV1("/get-discount-ads");
    }

    static String AD_ATTRIBUTE_ICONS(int categoryId) {
        return apiV1("/attributes/attribute_icons/%s", String.valueOf(categoryId));
    }

    static String NOTIFICATION_SETTINGS() {
        return apiV1("/profile/settings/notifications");
    }

    static String RECHARGE_BALANCE() {
        return apiV1("/profile/recharge_balance");
    }

    static String ADVERT_SELLER_OTHER_ADS(long sellerId) {
        return apiV1("/seller-ads/%s.json", sellerId);
    }

    static String RECOMMENDED_PAGES() {
        return apiV1("/personal_listings");
    }

    public static String INVITED_FRIENDS_INFO() {
        return apiV1("/profile/referral_program_info.json");
    }

    public static String INVITE_FRIENDS() {
        return apiV1("/profile/send_referral_invites.json");
    }

    public static String DELIVERY_ORDERS(int page) {
        // Pages 0 and 1 share the unpaged path.
        return (page <= 1)
                ? apiV1("/seller-delivery/orders.json")
                : apiV1("/seller-delivery/orders/page%s.json", page);
    }

    public static String DELIVERY_CREATE_ORDER() {
        return apiV1("/seller-delivery/create-order");
    }

    public static String DELIVERY_ESTIMATE_FEES() {
        return apiV1("/seller-delivery/estimate-fees");
    }

    public static String CANCEL_DELIVERY(long orderId) {
        return apiV1("/seller-delivery/cancel-order/%s", orderId);
    }

    public static String UPLOAD_COMPANY_DOCUMENT(String file) {
        return apiV1("/profile/company_doc?name=%s", file);
    }

    public static String TRACK_INSTALL_PARAMS(Map<String,String> params) {
        // Query params, if any, start with "?", since the base path has none.
        StringBuilder sb = new StringBuilder(apiV1("/profile/install_referral_params"));
        appendQueryParams(sb, params);
        return sb.toString();
    }

    public static String LEADS_INFO() {
        return apiV1("/potential-clients/stats");
    }

    public static String LEAD_ADVERTS(Map<String,String> params) {
        // Null and empty maps both give the bare path.
        if (params != null && !params.isEmpty()) {
            StringBuilder sb = new StringBuilder(apiV1("/potential-clients/adverts"));
            appendQueryParams(sb, params);
            return sb.toString();
        }
        return apiV1("/potential-clients/adverts");
    }

    public static String LEADS_BY_TYPE(int leadsType, boolean includeProcessed) {
        // processed=1 is sent only when true; leaving it out is the false case.
        return (includeProcessed)
            ? apiV1("/potential-clients?type=%s&processed=1", leadsType)
            : apiV1("/potential-clients?type=%s", leadsType);
    }

    public static String ADVERT_LEADS(long advertId, boolean includeProcessed) {
        // processed=1 is sent only when true; the advert id is always in the path.
        return (includeProcessed)
                ? apiV1("/potential-clients/advert/%s?processed=1", advertId)
                : apiV1("/potential-clients/advert/%s", advertId);
    }

    public static String PROCESS_LEADS() {
        return apiV1("/potential-clients/process");
    }

    public static String LOG_LISTINGS() {
        return apiV2("/log-listings");
    }
}
