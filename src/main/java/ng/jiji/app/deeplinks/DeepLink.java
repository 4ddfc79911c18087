package ng.jiji.app.deeplinks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.analytics.events.UserEvents;
import ng.jiji.app.api.DeepLinkSource;
import ng.jiji.app.api.DeeplinkTaskRequest;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.api.URL;
import ng.jiji.app.config.Flags;
import ng.jiji.app.config.Prefs;
import ng.jiji.app.managers.adcontacts.AdItemListInfo;
import ng.jiji.app.managers.adcontacts.AdItemReferral;
import ng.jiji.app.net.ApiPrefs;
import ng.jiji.app.pages.search.SearchRequestConverter;
import ng.jiji.app.service.jobs.FinishPostAdNotificationJob;
import ng.jiji.app.service.jobs.RecommendationsNotificationJob;
import ng.jiji.app.service.jobs.RenewNotificationJob;
import ng.jiji.app.service.jobs.SearchNotificationJob;
import ng.jiji.app.service.jobs.SimilarAdsNotificationJob;
import ng.jiji.app.windows.main.IMainContainerView;
import ng.jiji.bl_entities.search.SearchRequest;
import ng.jiji.utils.json.JSON;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public final class DeepLink {

    public static String DEFAULT_DYNAMIC_ADS_LINK(){ return URL.RECOMMENDED(); }
    public static String SIMILAR_RECOMMENDED_ADS_LINK(){ return URL.SIMILAR_RECOMMENDED_ADS(); }
    public static String SIMILAR_ADS_LINK(long id){ return URL.SIMILAR_ADS(id); }

    public static PageRequest parseDeepLink(final Context context, Uri deepLink, final DeepLinkSource source) {

        String path = deepLink.getPath();
        if (path == null) { path = ""; }

        String userEvent = deepLink.getQueryParameter("event");
        if (userEvent != null) {
            JijiApp.app().getSessionManager().setCampaignURL(deepLink);

            JijiApp.app().getEventsManager().log(new Event.DeeplinkCustomUserEvent(userEvent));
        } else {
            if (deepLink.getQueryParameter("utm_campaign") != null
                    || deepLink.getQueryParameter("campaign") != null
                    || deepLink.getQueryParameter("utm_source") != null
                    || deepLink.getQueryParameter("source") != null
                    || deepLink.getQueryParameter("utm_medium") != null
                    || deepLink.getQueryParameter("medium") != null
                    || deepLink.getQueryParameter("utm_term") != null
                    || deepLink.getQueryParameter("utm_content") != null
            ) {
                JijiApp.app().getSessionManager().setCampaignURL(deepLink);
            }
        }
        Event.Deeplink event = new Event.Deeplink(deepLink, source.name().toLowerCase());
        JijiApp.app().getEventsManager().log(event);

        if (path.startsWith("/api/v") && deepLink.getHost() != null && deepLink.getHost().equals("api."+ ApiPrefs.ROOT_DOMAIN)) {
            PageRequest request = parseApiLink(deepLink);
            if (request != null) {
                return request;
            }
        }

        try {
            if (
                    deepLink.getQueryParameter("open_in_app") != null
                            || deepLink.getHost().equals("blog.marketplace.example")
            ) {
                return RequestBuilder.makeLinkedWebPage(deepLink.toString(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<String> segments = new ArrayList<>(deepLink.getPathSegments());
        if (!segments.isEmpty() && segments.get(segments.size()-1).endsWith(".html")) {
            segments.add(segments.remove(segments.size()-1).replace(".html", ""));
        }
        String segment;
        if (segments.size() > 0) {
            segment = segments.get(0);
        } else {
            segment = "";
        }

        switch (segment) {
            case "faq": return RequestBuilder.makeFaq();
            case "rules": return RequestBuilder.makeEULA();
            case "safety-tips": return RequestBuilder.makeSafety();
            case "game": return RequestBuilder.makeGame();
            case "similar":
                if (path.endsWith(".html") && path.contains("-")) {
                    try {
                        path = path.substring(path.lastIndexOf("-") + 1, path.lastIndexOf(".html"));
                        int advertID = Integer.parseInt(path);
                        if (advertID > 0) {
                            String hint = context.getString(R.string.reboost_ad_redirect);
                            PageRequest request = RequestBuilder.makeDynamicAdvertList(new JSONObject()
                                    .put("method", "GET")
                                    .put("link", SIMILAR_ADS_LINK(advertID))
                                    .put("hint", hint)
                                    .put("title", "Similar ads"));
                            return request;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case "otl": return createOneTimeLoginTaskRequest(deepLink);
            case "install":
                if (segments.size() == 3) {
                    try {
                        if (source != DeepLinkSource.INSTALL) {
                            Flags.logInteraction("app_9755");
                            if (Flags.isActive("app_9755")) {
                                int advertId = Integer.parseInt(segments.get(2));
                                return RequestBuilder.makeDynamicAdvertList(new JSONObject()
                                        .put("method", "GET")
                                        .put("link", SIMILAR_ADS_LINK(advertId))
                                        .put("title", "Marketplace - Buy & Sell"));
                            }
                        }
                        int cat_id = Integer.parseInt(segments.get(1));
                        if (cat_id > 0 && JijiApp.app().getCategoriesProvider().getCategory(cat_id) != null) {
                            return RequestBuilder.makeAdvertList(cat_id, Prefs.getRegion(context));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case "lp":
                return RequestBuilder.makeLandingPage(path.substring(4));
            case "install_ad":
                if (segments.size() >= 2) {
                    try {
                        int advertId = Integer.parseInt(segments.get(1));
                        return RequestBuilder.makeAdvert(advertId, new AdItemListInfo(AdItemReferral.INSTALL, 0));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case "cat":
                try {
                    int catId = Integer.parseInt(segments.get(1));
                    String catName = deepLink.getQuery();
                    if (catId > 0) {
                        if (segments.size() >= 3) {
                            return applyDeepLinkParams (
                                    RequestBuilder.makeTagAds(segments.get(2), Prefs.getRegion(context), catId),
                                    deepLink
                            );
                        } else {
                            return applyDeepLinkParams (
                                    RequestBuilder.makeAdvertList(catId, Prefs.getRegion(context)),
                                    deepLink
                            );
                        }
                    } else {
                        return applyDeepLinkParams (
                                RequestBuilder.makeAdvertList(catId, Prefs.getRegion(context), catName),
                                deepLink
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return applyDeepLinkParams (
                            RequestBuilder.makeInfiniteRecommendations(Prefs.getRegion(context)),
                            deepLink
                    );
                }
            case "search":
                try {
                    SearchRequest searchRequest = new SearchRequestConverter()
                            .parseDeepLink(deepLink);
                    if (searchRequest != null) {
                        if (searchRequest.getRegionId() <= 0) {
                            searchRequest.setRegionId(Prefs.getRegion(context));
                        }
                        return new SearchRequestConverter().toPageRequest(searchRequest);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            case "recommendations":
                try {
                    int key = Integer.parseInt(segments.get(1));
                    return RequestBuilder.makeRecommendation(key);
                } catch (Exception e) {
                    e.printStackTrace();
                    return RequestBuilder.makeInfiniteRecommendations(Prefs.getRegion(context));
                }
            case "hotdeals":
                try {
                    int hdkey = Integer.parseInt(segments.get(1));
                    String hdName = deepLink.getQuery();
                    return applyDeepLinkParams (
                            RequestBuilder.makeAdvertList(hdkey, Prefs.getRegion(context), hdName),
                            deepLink
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                    return applyDeepLinkParams (
                            RequestBuilder.makeInfiniteRecommendations(Prefs.getRegion(context)),
                            deepLink
                    );
                }
            case "delivery":
                return RequestBuilder.makeDeliveryHome(true);
            case "delivery-orders":
            case "delivery-order":
                return RequestBuilder.makeDeliveryHome(false);
            case "compare-ad-types":
                return RequestBuilder.makeComparePremiumServices();
            case "my-subscription":
                return RequestBuilder.makePremiumSubscriptions();
            case "hiring": return RequestBuilder.makeJijiHiring(deepLink.getQuery());
            case "agent":
                try {
                    if (segments.get(1).equals("company")) {
                        long agentId = Long.parseLong(segments.get(2));
                        return RequestBuilder.makeAgentCarCompany(agentId, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            case "logout":
                return null;
            case "login":
                return null;

            case "post_ad":
            case "post-ad":
            case "postad":
            case "add-free-ad":
                return RequestBuilder.makePostAd(null);
            case "profile": {
                if (segments.size() >= 2) {
                    switch (segments.get(1)) {
                        case "feedback":
                            return RequestBuilder.makeReceivedOpinions();
                        case "opinions":
                            return RequestBuilder.makeSentOpinions();
                    }
                }
                return RequestBuilder.makeProfileHome();
            }
            case "create_cv": return RequestBuilder.makeCreateCV(null);
            case "cv_to_my_ads": {
                if (JijiApp.app().getProfileManager().hasProfile()) {
                    return RequestBuilder.makeUserJijiNotifications();
                } else {
                    return RequestBuilder.makeGuestNotifications();
                }
            }
            case "profile-followers": case"followers": {
                return RequestBuilder.makeFollowers();
            }
            case "profile-following": case "following": {
                return RequestBuilder.makeFollowing();
            }
            case "profile-settings": return RequestBuilder.makeSettingsList();
            case "profile-messages": return RequestBuilder.makeUserMessages();
            case "profile-adverts": {
                PageRequest request = RequestBuilder.makeUserAds();
                request.setExtra(deepLink.getQueryParameter("status"));
                return request;
            }
            case "profile-favorites": return RequestBuilder.makeFavorites();

            case "account-deactivate": case "change-password": case "change-phone": {
                return createOneTimeLoginTaskRequest(deepLink);
            }
            case "sc":
                try {
                    switch (segments.get(1)) {
                        case "premium-services":
                            PageRequest request = RequestBuilder.makeAboutBoost(null);
                            if (segments.size() > 2) {
                                final String country = segments.get(2);
                                request.setUserExtra(country);
                            }
                            return request;
                        case "top-services": return RequestBuilder.makeAboutTop(null);
                        case "buy_top":
                            try {
                                int advertId = Integer.parseInt(segments.get(2));
                                return RequestBuilder.makeAdvert(advertId, new AdItemListInfo(AdItemReferral.DIRECT, 0));
                            } catch (Exception e) {
                                e.printStackTrace();
                                return RequestBuilder.makeProfileHome();
                            }
                    }
                } catch (Exception e) {
                    return null;
                }
                break;
            case "dynamic_list": return null;
        }

        if (segment.startsWith("sellerpage-")) {
            try {
                int userId = Integer.parseInt(segment.substring(segment.indexOf("-") + 1));
                return RequestBuilder.makeProfileAds(userId, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (segment.startsWith("profile-adverts-")) {
            String userId = segment.substring(16);
            if (userId.indexOf('.') > 0) {
                userId = userId.substring(0, userId.indexOf('.'));
            }
            try {
                PageRequest request = RequestBuilder.makeProfileAds(Integer.parseInt(userId), null);
                final String fromDate = deepLink.getQueryParameter("new_ads_from_date");
                if (fromDate != null) {
                    request.setParams(new JSONObject().put("new_ads_from_date", fromDate));
                    request.setExtra(fromDate);
                }
                return request;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (segment.startsWith("profile-messages-")) {
            if (segment.indexOf(".") > 0) {
                segment = segment.substring(0, segment.indexOf("."));
            }
            String[] params = segment.split("-");
            if (params.length >= 4) {
                final int from = Integer.parseInt(params[2]);
                final int advert = Integer.parseInt(params[3]);
                return RequestBuilder.makeAdvertChat(advert, from);
            }
        } else if (path.startsWith("/pwd")) {
            String code = path.substring("/pwd".length());
            DeeplinkTaskRequest task = new DeeplinkTaskRequest(DeeplinkTaskRequest.Type.AUTO_LOGIN_BY_CODE).withExtra(code);
            return task;
        } else if (!path.startsWith("/")) {
            return null;
        }

        // try to recognize the link as link to ad
        // usual format is /category/123-some-advert-title-nn.html
        // so we just check if href ends with '.html' and contains some '-'
        // but do regexp check just on the end part of the path

        if (path.endsWith(".html") && segments.size() >= 2) {
            Pattern p = Pattern.compile("-([a-zA-Z0-9]+).html$");
            Matcher m = p.matcher(path);
            if (m.find()) {
                String advId = m.group(1);
                if (!advId.matches("[0-9]+")) {
                    // non-numeric id: look the advert up by its GUID
                    return new DeeplinkTaskRequest(DeeplinkTaskRequest.Type.ADVERT_GUID).withExtra(advId);
                } else {
                    final int id;
                    try {
                        id = Integer.parseInt(advId);
                        if (id > 0) {
                            return RequestBuilder.makeAdvert(id, new AdItemListInfo(AdItemReferral.DIRECT, 0));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        try {
            // finally, as the last resort - try to treat this link as search request
            SearchRequest searchRequest = new SearchRequestConverter()
                    .parseDeepLink(deepLink);
            if (searchRequest != null) {
                if (searchRequest.getRegionId() <= 0) {
                    searchRequest.setRegionId(Prefs.getRegion(context));
                }
                return new SearchRequestConverter().toPageRequest(searchRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String host = deepLink.getHost();
        if (host != null) {
            if (host.equals(ApiPrefs.MAIL_FIRE_DOMAIN)) {
                String target = deepLink.getQueryParameter("o");
                if (target != null) {
                    try {
                        target = target.replace('.', '+').replace('_', '/').replace('-', '+');
                        target = new String(Base64.decode(target, 0));
                        deepLink = Uri.parse(target);

                        PageRequest request = parseDeepLink(context, deepLink, source);
                        if (request == null) {
                            request = RequestBuilder.makeLinkedWebPage(deepLink.toString(), null);
                        } else {
                            // we want 'fire' maillink to 'fire' actually
                            OkHttpClient client = new OkHttpClient.Builder()
                                    .followRedirects(false)
                                    .followSslRedirects(false)
                                    .build();
                            client.newCall(
                                    new Request.Builder()
                                            .url(deepLink.toString())
                                            .get()
                                            .build()
                            ).enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {}

                                @Override
                                public void onResponse(Call call, Response response) {
                                    try {
                                        response.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        return request;

                    } catch (Exception e) {
                        e.printStackTrace();
                        return createOneTimeLoginTaskRequest(deepLink);
                    }
                }
            }
            if (host.equals(ApiPrefs.ROOT_DOMAIN) || host.endsWith("." + ApiPrefs.ROOT_DOMAIN)) {
                String fire = deepLink.getLastPathSegment();
                if (fire != null) {
                    switch(fire) {
                        case "link": case "click": case "autologin.html": {
                            String query = deepLink.getQuery();
                            String url = deepLink.toString();
                            if (query != null && (query.contains("email") || query.contains("account-deactivation"))) {
                                return createOneTimeLoginTaskRequest(deepLink);
                            } else {
                                return RequestBuilder.makeWebAction(url, null);
                            }
                        }
                    }
                }

                // check company domain links
                if (DeeplinkFindCompanyDomainTask.isProbableUserDomain(deepLink)) {
                    return new DeeplinkTaskRequest(
                            DeeplinkTaskRequest.Type.POSSIBLE_COMPANY_SUBDOMAIN
                    ).withExtra(deepLink.getHost());
                }
            }
        }

        if (!path.startsWith("/")) {
            JijiApp.app().getEventsManager().log(
                    new Event.SimpleTagEvent("deeplink_error",
                                            deepLink.toString(), source.name().toLowerCase()));
            JijiApp.app().getEventsManager().log(
                    new Event.NonFatal(new RuntimeException("Unrecognized deeplink: " + deepLink.toString()))
            );
        }


        return null;
    }

    private static PageRequest parseApiLink(final Uri link) {
        // path format is "/api/v1/any/thing", so we should compare
        // some cases of 'any/thing' path to related app actions/pages
        List<String> segments = link.getPathSegments();
        segments = segments.subList(2, segments.size()); // remove "./api/v1/"
        if (segments.size() == 4 && segments.get(0).equals("profile") && segments.get(1).equals("messages")) {
            final String advertId = segments.get(2);
            String from = segments.get(3);
            if (from.indexOf('.') > 0) {
                from = from.substring(0, from.indexOf('.'));
            }
            try {
                return RequestBuilder.makeAdvertChat(Integer.parseInt(advertId), Integer.parseInt(from));
            } catch (Exception e) {
                e.printStackTrace();
                return RequestBuilder.makeUserMessages();
            }
        }
        return null;
    }

    public static PageRequest parseDeepLink(final Context context, String deepLink, final DeepLinkSource source) {
        if (!deepLink.startsWith("http://")
                && !deepLink.startsWith("jiji://")
                && !deepLink.startsWith("https://"))
        {
            if (deepLink.startsWith("/api")) {
                deepLink = ApiPrefs.API_HOST + deepLink;
            } else if (deepLink.startsWith("api/")) {
                deepLink = ApiPrefs.API_HOST + "/" + deepLink;
            } else if (deepLink.startsWith("/?")) {
                deepLink = "jiji://content" + deepLink;
            } else if (deepLink.startsWith("?")) {
                deepLink = "jiji://content/" + deepLink;
            } else if (deepLink.startsWith("/")) {
                deepLink = URL.apiV1(deepLink);
            }
        }
        Uri deepLinkUri;
        try {
            deepLinkUri = Uri.parse(deepLink);
        } catch (Exception ex) {
            JijiApp.app().getEventsManager().log(new Event.NonFatal(ex));
            return null;
        }
        return parseDeepLink(context, deepLinkUri, source);
    }

    /**
     * Try to create {@link PageRequest} from {@link Intent}. If {@link Intent} was not call
     * by common Android mechanism (by action, app link or web site link),
     * will check if {@link Intent} has additional parameters, may be put to it bundle.
     *
     * @return - {@link PageRequest} or null if this {@link Intent} does not contain proper data.
     */
    public static PageRequest requestFromIntent(final Context context, final Intent intent) {
        if (intent == null) {
            return null;
        }
        PageRequest request = null;
        String action = intent.getAction();
        if (action != null) {
            if (action.startsWith("REPLY_MESSAGE")) {
                if (intent.hasExtra("link")) {
                    String link = intent.getStringExtra("link");
                    JijiApp.app().getSessionManager().setCampaignURL(Uri.parse(link));
                }
                UserEvents.trackEvent("open_app", 0);
                return RequestBuilder.makeUserJijiNotifications();
            } else if (action.startsWith("CREATE_CV")) {
                return RequestBuilder.makeCreateCV(null);
            } else if (action.startsWith("AGENT_")) {
                return RequestBuilder.makeAgent();
            } else if ("CHAT_MESSAGE".equalsIgnoreCase(action)) {
                if (intent.hasExtra("link")) {
                    String link = intent.getStringExtra("link");
                    JijiApp.app().getSessionManager().setCampaignURL(Uri.parse(link));
                }
                UserEvents.trackEvent("open_app", 0);
                return RequestBuilder.makeUserMessages();
            } else if (action.equals("Notification_finish_ad")) {
                FinishPostAdNotificationJob.trackEvent("open_app");
                return RequestBuilder.makePostAd(null);
            } else if (action.equals("Renew_notification")) {
                RenewNotificationJob.trackEvent("open_app");
                return RequestBuilder.makeUserAds();
            } else if (action.equals("CV_to_my_ads")) {
                if (intent.hasExtra("link")) {
                    request = parseDeepLink(context, intent.getStringExtra("link"), DeepLinkSource.PUSH);
                    if (request != null) {
                        return request;
                    }
                }

            } else if (action.equals("Fav_advert_removed")) {
                try {
                    UserEvents.trackEventWithStrictUTMs("open_app", Uri.parse(intent.getStringExtra("link")), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    final int advertId = intent.getIntExtra("advert_id", 0);
                    if (advertId > 0) {
                        return RequestBuilder.makeAdvert(advertId, new AdItemListInfo(AdItemReferral.NOTIFICATIONS, 0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (action.equals("Notification_recommended")) {
                RecommendationsNotificationJob.trackEvent("open_app");
                return RequestBuilder.makeRecommendation(intent.getIntExtra("key", -1));
            } else if (action.equals("Notification_similar")) {
                SimilarAdsNotificationJob.trackEvent("open_app");
                try {
                    return RequestBuilder.makeDynamicAdvertList(new JSONObject()
                            .put("data", new JSONObject(intent.getStringExtra("post_data")))
                            .put("method", "POST")
                            .put("link", SIMILAR_RECOMMENDED_ADS_LINK())
                            .put("title", "Ads you may be interested in"));
                } catch (Exception e) {
                    return RequestBuilder.makeInfiniteRecommendations(Prefs.getRegion(context));
                }
            } else if (action.equals("Notification_search")) {
                try {
                    SearchNotificationJob.trackEvent("open_app");
                    String json = intent.getStringExtra("search");
                    SearchRequestConverter converter = new SearchRequestConverter();
                    return converter.toPageRequest(converter.fromJSON(new JSONObject(json)));
                } catch (Exception e) {
                    e.printStackTrace();
                    // may be, this is not search notification anymore, or json is broken,
                    // so just continue to default processing
                }
            } else if (action.equals("new_ad_follower")) {
                return RequestBuilder.makeUserJijiNotifications();

            } else if (action.equals("new_feedback")) {
                String link = intent.getStringExtra("link");
                if (link != null) {
                    request = parseDeepLink(context, link, DeepLinkSource.PUSH);
                }
                if (request == null) {
                    final int userId = intent.getIntExtra("user_id", 0);
                    if (userId > 0) {
                        request = RequestBuilder.makeSellerOpinions(userId, 0L, 0, "", new JSONObject());
                    }
                }
                if (request == null) {
                    request = RequestBuilder.makeReceivedOpinions();
                }
                return request;
            }
        }

        if (intent.hasExtra("link")) {
            String link = intent.getStringExtra("link");
            JijiApp.app().getSessionManager().setCampaignURL(Uri.parse(link));
            UserEvents.trackEvent("open_app", 0);
            if (link.contains("open_in_app=") || link.contains("blog.marketplace.example") || (action != null && action.equals("open_link"))) {
                if (intent.hasExtra("open_content") && intent.hasExtra("content")) {
                    try {
                        JSONObject content = new JSONObject(intent.getStringExtra("content"));
                        String style = JSON.optString(content, "style", "");
                        switch (style) {
                            case "price_drop_ad":
                                if (!content.isNull("advert_id")) {
                                    final int advertId = content.getInt("advert_id");
                                    return RequestBuilder.makeAdvert(advertId, new AdItemListInfo(AdItemReferral.DIRECT, 0));
                                }
                            default:
                                return RequestBuilder.makeDynamicAdvertList(content);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                request = RequestBuilder.makeLinkedWebPage(link, null);
            } else {
                request = parseDeepLink(context, link, DeepLinkSource.PUSH);
            }
        }

        if (intent.hasExtra("content") && (request == null || !"open_link".equals(action))) {
            try {
                return RequestBuilder.makeDynamicAdvertList(new JSONObject(intent.getStringExtra("content")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (request == null) {
            try {
                Uri data = intent.getData();
                if (data != null) {
                    request = DeepLink.parseDeepLink(context, data, DeepLinkSource.EXTERNAL);
                    if (request != null) {
                        return request;
                    }
                }

                if (intent.getCategories() != null
                        && intent.getCategories().contains(Intent.CATEGORY_BROWSABLE)) {
                    Uri referrer = intent.getParcelableExtra(Intent.EXTRA_REFERRER);
                    if (referrer != null) {
                        request = DeepLink.parseDeepLink(context, referrer, DeepLinkSource.EXTERNAL);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return request;
    }

    private static PageRequest applyDeepLinkParams(final PageRequest pageRequest, final Uri deepLink) {
        try {
            final String priceMin = deepLink.getQueryParameter("price_min");
            if (priceMin != null) {
                if (pageRequest.getParams() == null) {
                    pageRequest.setParams(new JSONObject());
                }
                pageRequest.getParams().put("price_min", Integer.parseInt(priceMin));
            }
        } catch (Exception e) {}
        try {
            final String priceMax = deepLink.getQueryParameter("price_max");
            if (priceMax != null) {
                if (pageRequest.getParams() == null) {
                    pageRequest.setParams(new JSONObject());
                }
                pageRequest.getParams().put("price_max", Integer.parseInt(priceMax));
            }
        } catch (Exception e) {}

        return pageRequest;
    }

    public static void performTask(final IMainContainerView target, final DeeplinkTaskRequest task) {
        if (target == null || target.isFinishing()) {
            return;
        }

        switch (task.getType()) {
            case RESEND_EMAIL:
                DeeplinkResendEmailTask.resendEmail(target, task);
                break;
            case MAIL_FIRE_LINK:
                DeeplinkProcessOneTimeLoginLinkTask.processOneTimeLoginLink(target, (Uri)task.getExtraData());
                break;
            case AUTO_LOGIN_BY_CODE:
                DeeplinkAutoLoginTask.processAutoLogin(target, task.getExtra());
                break;
            case POSSIBLE_COMPANY_SUBDOMAIN:
                DeeplinkFindCompanyDomainTask.processPossibleCompanySubdomain(target, task.getExtra());
                break;
            case ADVERT_GUID:
                DeeplinkFindAdvertByGUIDTask.openAdvertByGUID(target, task.getExtra());
                break;
            case LOGOUT: {
                WeakReference<IMainContainerView> wr = new WeakReference<>(target);
                new DebugDeeplinkTask(target, JijiApp.app().getProfileManager())
                        .logout(response -> {
                            IMainContainerView view = wr.get();
                            if (view != null && !view.isFinishing()) {
                                view.showInstantMessage(2000, R.string.debug_logout);
                            }
                        });
                break;
            }
            case LOGIN: {
                new DebugDeeplinkTask(target, JijiApp.app().getProfileManager())
                        .login(task.getExtra(), task.getExtraUrl(), true);
                break;
            }
            default:
                break;
        }
    }

    public static PageRequest createOneTimeLoginTaskRequest(final Uri deepLink) {
        PageRequest request = new DeeplinkTaskRequest(DeeplinkTaskRequest.Type.MAIL_FIRE_LINK);
        request.setExtraData(deepLink);
        return request;
    }

}
