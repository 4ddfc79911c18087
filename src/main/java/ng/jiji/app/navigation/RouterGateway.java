package ng.jiji.app.navigation;

import javax.inject.Inject;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.CustomPageRequest;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.deeplinks.DeepLink;
import ng.jiji.app.pages.premium.recommendations.PickerOrigin;
import ng.jiji.bl_entities.profile.Profile;
import ng.jiji.networking.base.OnFinish;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

public class RouterGateway {

    @Inject
    RouterGateway() {}



    /**
     * Starts the data load for the page identified by request.layout. The result is reported
     * through the callback, asynchronously for every layout that issues a request.
     */
    void preloadPageData(final PageRequest request, final NavigationParams params, final IRouterGatewayCallback callback) {
        if (request.layout == R.layout.fragment_confirm_phone) {
            Profile profile = JijiApp.app().getProfileManager().getProfile();
            // A profile synced more than 5 seconds ago counts as stale: with the last sync 6000 ms
            // back, a refresh is requested. A null profile always triggers a refresh. Both
            // branches mark the request data-ready first.
            if (profile == null || profile.getRemoteSyncTime() < System.currentTimeMillis() - 5 * 1000L) {
                request.setDataReady(true);
                callback.onProfileRefreshNeeded(request, params);
            } else {
                request.setDataReady(true);
                callback.onPageDataLoaded(request, params);
            }
        } else if (request.layout == R.layout.fragment_cat_premium_home
                || request.layout == R.layout.fragment_cat_premium_services) {
            JijiApp.app().getApi().catPremiumServices(defaultDownloadHandler(request, params, callback));
        } else if (request.layout == R.layout.fragment_blocked) {
            String reason = null;
            // The reason comes from the request params. Without one, the older endpoint is used
            // with the handler that opens the page whatever the response.
            if (request.getParams() != null) {
                reason = JSON.optString(request.getParams(), "reason");
            }

            if (reason != null) {
                JijiApp.app().getApi().userBlockedContentV2(reason, defaultDownloadHandler(request, params, callback));
            } else {
                //continue anyway?
                JijiApp.app().getApi().userBlockedContent(openAnywayDownloadHandler(request, params, callback));
            }
        } else if (request.layout == R.layout.fragment_premium_picker) {
            String origin;
            try {
                // A null extra throws here and is caught, so the origin falls back to the
                // premium-packages origin in lowercase.
                origin = request.getExtra().toLowerCase();
            } catch (Exception e) {
                origin = PickerOrigin.PREMIUM_PACKAGES.toString().toLowerCase();
            }

            JijiApp.app().getApi().recommendedPaidServices(request.getId(), origin, (obj, status) -> {
                if (status == Status.S_OK && obj != null) {
                    // A missing "status" defaults to "ok", so only an explicit "error" with a
                    // non-empty "result" shows the message and reports the error. Any other
                    // response, or a callback that throws, falls through to the default handler.
                    if (JSON.optString(obj, "status", "ok").equals("error")) {
                        String message = JSON.optString(obj, "result", "");
                        if (message != null && !message.isEmpty()) {
                            try {
                                callback.onMessage(message);
                                callback.onError(request, params, status, obj);
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                defaultDownloadHandler(request, params, callback).onFinish(obj, status);
            });
        } else if (request.layout == R.layout.fragment_user_settings_delivery) {
            JijiApp.app().getProfileManager().downloadAndCacheDeliverySettings(defaultDownloadHandler(request, params, callback));
        } else if (request.layout == R.layout.fragment_advert_delivery) {
            JijiApp.app().getApi().advertOrderDeliveryInfo(request.getId(), defaultDownloadHandler(request, params, callback));
        } else if (request.layout == R.layout.fragment_post_cv_new) {
            // A positive id loads an existing ad for editing. Otherwise a new CV form is loaded,
            // optionally seeded with the id from extra data.
            if (request.getId() > 0) {
                JijiApp.app().getApi().userAdvertEditGet(request.getId(), defaultDownloadHandler(request, params, callback));
            } else {
                //has to be in JSON format!
                int id = -1;
                try {
                    // Extra data that is null or not a JSONObject throws and is swallowed, leaving
                    // id at -1.
                    JSONObject json = (JSONObject)request.getExtraData();
                    id = json.optInt("id", -1);
                } catch (Exception ex) {}

                JijiApp.app().getApi().userQuickCVGet(id, defaultDownloadHandler(request, params, callback));
            }
        } else if (request.layout == R.layout.fragment_ad) {
            // The callback must return at least two entries: referral first, position second.
            String[] refInfo = callback.provideReferalInfo();
            String referral = refInfo[0];
            String position = refInfo[1];
            String listingID = null;

            if (request instanceof CustomPageRequest) {
                JSONObject args = ((CustomPageRequest)request).getArgs();
                if (args != null) {
                    listingID = JSON.optString(args, "X-Listing-ID");
                    // Args override the callback's referral. Position is replaced only when the
                    // key exists, and a non-numeric value becomes "0".
                    referral = JSON.optString(args, "referral", referral);
                    if (args.has("position")) {
                        position = String.valueOf(args.optInt("position", 0));
                    }
                }
            }

            // This is an effectively final copy, so the lambda below can capture it.
            String finalListingID = listingID;
            JijiApp.app().getApi().advert(request.getId(), referral, position, finalListingID, JijiApp.app().getSessionManager().getUTMs(), JijiApp.app().getGlobalViewsTracker().getViewedAdvertsCount(), (obj, status) -> {
                boolean redirectToOther = false;
                String title = null;
                String hint = null;
                if (status == Status.S_OK && obj != null) {
                    try {
                        // putOpt skips a null value, so the listing ID is attached only when the
                        // args supplied one.
                        obj.putOpt("X-Listing-ID", finalListingID);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // The user's own ad is never redirected. "redirect_to_similars" wins over a
                    // closed ad, and "is_open" defaults to true when absent.
                    boolean isUserAd = obj.optBoolean("is_user_ad", false);
                    if (!isUserAd) {
                        if (obj.optBoolean("redirect_to_similars", false)) {
                            redirectToOther = true;
                            title = "Similar ads";
                            hint = JijiApp.app().getString(R.string.reboost_ad_redirect);
                        } else if (!obj.optBoolean("is_open", true)) {
                            redirectToOther = true;
                            title = JSON.optString(obj, "title", "The ad is unavailable");
                            hint = JijiApp.app().getString(R.string.sold_ad_redirect);
                        }
                    }
                }

                // A redirect replaces filling this page's data with the similar-ads list for the
                // same ad id.
                if (redirectToOther) {
                    try {
                        final String foHint = hint;
                        final String foTitle = title;
                        PageRequest newPage = RequestBuilder.makeDynamicAdvertList(
                                new JSONObject()
                                    .put("method", "GET")
                                    .put("link", DeepLink.SIMILAR_ADS_LINK(request.getId()))
                                    .put("hint", foHint)
                                    .put("title", foTitle)
                        );

                        callback.onRedirectToAnotherPage(request, newPage, params);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    defaultDownloadHandler(request, params, callback).onFinish(obj, status);
                }
            });
        } else if (request.layout == R.layout.fragment_agent_kpi_summary) {
            JijiApp.app().getApiCrm().agentKPI(defaultDownloadHandler(request, params, callback));
        } else if (request.layout == R.layout.fragment_agent_kpi_report) {
            JijiApp.app().getApiCrm().agentKPIReport(defaultDownloadHandler(request, params, callback));
        } else if (request.layout == R.layout.fragment_agent_kpi_team) {
            JijiApp.app().getApiCrm().agentTeamleadReport(null, defaultDownloadHandler(request, params, callback));
        } else if (request.layout == R.layout.fragment_user_settings_company) {
            JijiApp.app().getProfileManager().getCompanySettings(false, defaultDownloadHandler(request, params, callback));
        } else if (request.layout == R.layout.fragment_user_settings_list) {
            JijiApp.app().getProfileManager().checkSessionSettings(defaultDownloadHandler(request, params, callback));
        } else if (request.layout == R.layout.fragment_cat_premium_subscription) {
            JijiApp.app().getApi().catPremiumSubscriptions(defaultDownloadHandler(request, params, callback));
        } else if (request.layout == R.layout.fragment_post_ad_new) {
            // A positive id edits an existing ad. Otherwise the empty post form is fetched.
            if (request.getId() > 0) {
                JijiApp.app().getApi().userAdvertEditGet(request.getId(), defaultDownloadHandler(request, params, callback));
            } else {
                JijiApp.app().getApi().userAdvertPostGet(defaultDownloadHandler(request, params, callback));
            }
        } else if (request.layout == R.layout.fragment_user_notifications_specific_type) {
            JijiApp.app().getApi().groupNotificationsDetail(request.getRegionId(), 0, defaultDownloadHandler(request, params, callback));
        } else if (request.layout == R.layout.fragment_agent_company_create_invoice) {
            // A positive region id selects the overload scoped to that id.
            if (request.getRegionId() > 0) {
                JijiApp.app().getApiCrm().agentCompanyInvoicePackages(request.getRegionId(), defaultDownloadHandler(request, params, callback));
            } else {
                JijiApp.app().getApiCrm().agentCompanyInvoicePackages(defaultDownloadHandler(request, params, callback));
            }
        } else if (request.layout == R.layout.fragment_agent_companies) {
            JijiApp.app().getApiCrm().agentCompanies(1, defaultDownloadHandler(request, params, callback));
        } else if (request.layout == R.layout.fragment_agent_car_company) {
            JijiApp.app().getApiCrm().agentCarCompany(request.getId(), defaultDownloadHandler(request, params, callback));
        } else if (request.layout == R.layout.fragment_abuse) {
            JijiApp.app().getApi().getAbuseTypes(defaultDownloadHandler(request, params, callback));
        } else if (request.layout == R.layout.fragment_leave_opinion) {
            //edit opinion?
            JSONObject fragParams = request.getParams();
            if (fragParams != null) {
                long opinionId = fragParams.optLong("opinion_id", -1);
                // Only a positive opinion_id can be edited. A missing or non-positive id is logged
                // as a non-fatal event with the request JSON, and the page opens with nothing
                // loaded, as it does without params.
                if (opinionId > 0) {
                    JijiApp.app().getApi().getEditOpinion(opinionId, defaultDownloadHandler(request, params, callback));
                } else {
                    JijiApp.app().getEventsManager().log(
                            new Event.NonFatal(
                                new RuntimeException("No opinionId to edit " + request.asJSON().toString())
                            )
                    );
                    callback.onPageDataLoaded(request, params);
                }
            } else {
                callback.onPageDataLoaded(request, params);
            }
        } else {
            // Layouts with nothing to preload proceed straight to loaded.
            callback.onPageDataLoaded(request, params);
        }
    }

    /**
     * This handler is shared by most layouts. A non-OK status reports only onError and never
     * onPageDataLoaded. Exceptions thrown by onError are discarded.
     */
    private OnFinish defaultDownloadHandler(final PageRequest request, final NavigationParams params, final IRouterGatewayCallback callback) {
        return new OnFinish() {
            private void onRequestFailed(Status status, JSONObject obj) {
                try {
                    callback.onError(request, params, status, obj);
                } catch (Exception ex) {}
            }

            @Override
            public void onFinish(JSONObject obj, Status status) {
                if (status != Status.S_OK) {
                    onRequestFailed(status, obj);
                    return;
                } else if (obj != null) {
                    boolean noError = true;
                    if (request.layout != R.layout.fragment_post_ad_new) {
                        //in post ad the data is filled even if the response reports an error
                        try {
                            // A body reporting "error" skips filling but still counts as loaded.
                            noError = !(JSON.optString(obj, "status", "ok").equals("error"));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    if (noError) {
                        PageDataManager.fillData(request, obj);
                    }
                }

                callback.onPageDataLoaded(request, params);
            }
        };
    }

    /**
     * This handler always reaches onPageDataLoaded, even on network failure, so the page opens
     * regardless. The request is marked data-ready before anything else.
     */
    private OnFinish openAnywayDownloadHandler(final PageRequest request, final NavigationParams params, final IRouterGatewayCallback callback) {
        return (obj, status) -> {
           boolean noError = true;
            request.setDataReady(true);

            if (status == Status.S_OK && obj != null) {
                try {
                        // This check is stricter than the default handler: any status other than
                        // "ok" skips filling, and a missing status counts as "ok".
                        noError = JSON.optString(obj, "status", "ok").equals("ok");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (noError) {
                        PageDataManager.fillData(request, obj);
                    }
            }

            callback.onPageDataLoaded(request, params);
        };
    }


    /**
     * This is the receiver of preload outcomes. onError may be followed by nothing else, while
     * onPageDataLoaded signals that the page can be shown.
     */
    interface IRouterGatewayCallback {
        String[] provideReferalInfo();

        void onProfileRefreshNeeded(PageRequest request, NavigationParams params);
        void onPageDataLoaded(PageRequest request, NavigationParams params);
        void onMessage(String message);
        void onError(PageRequest request, NavigationParams params, Status status, JSONObject obj);
        void onRedirectToAnotherPage(PageRequest source, PageRequest target, NavigationParams params);
    }
}
