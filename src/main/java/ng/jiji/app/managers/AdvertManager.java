/*
 * Runs the owner-side actions on an ad (promoting it to top, deleting, closing, renewing or
 * reactivating, and publishing a draft) by pairing confirmation dialogs with API requests and
 * reporting outcomes through the listener interfaces declared below. Public methods either show a
 * dialog or start a request; the dialog's positive button or the response callback then hands off
 * to a private "NoCheck" step that calls the API. Most response callbacks return early when
 * callbacks is null and pass the status to callbacks.handleError before reading the payload. The
 * NavigateCallbacks instance is cast to Context for dialogs and strings, so it has to be a Context
 * at runtime.
 */
package ng.jiji.app.managers;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import ng.jiji.app.JijiApp;
import ng.jiji.app.NavigateCallbacks;
import ng.jiji.app.R;
import ng.jiji.app.api.Api;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.managers.adcontacts.AdItemListInfo;
import ng.jiji.app.managers.adcontacts.AdItemReferral;
import ng.jiji.app.pages.premium.recommendations.PickerOrigin;
import ng.jiji.app.windows.SmallDialogs;
import ng.jiji.bl_entities.ad.Ad;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad.badge.PremiumBadgeParams;
import ng.jiji.bl_entities.response.BaseApiResponse;
import ng.jiji.networking.base.OnFinish;
import ng.jiji.networking.http.HttpHeader;
import ng.jiji.networking.parsers.IObjectParser;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.texts.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvertManager {

    /**
     * Host used for routing, progress, error handling and instant messages; the same object is
     * cast to Context to build dialogs.
     */
    private NavigateCallbacks callbacks;

    public AdvertManager(NavigateCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Payment history is fetched first so a paid employer is recorded in ProfileManager before the
     * premium picker opens.
     */
    public void openSingleTop(final AdItem advert, final PageRequest origin) {
        Api api = JijiApp.app().getApi();
        api.profilePaymentsHistory((response, responseStatus) -> {
            if (callbacks != null && !callbacks.isFinishing()) {

                // handleError is consulted only for statuses other than S_ERROR; on S_ERROR it is
                // skipped and the picker still opens.
                if (responseStatus != Status.S_ERROR && callbacks.handleError(
                        responseStatus, response)) return;

                if (response != null) {
                    // Only a true flag sets PAID; a false or missing flag leaves the stored
                    // employer status as it was.
                    boolean hasPaymentUser = response.optBoolean("is_paid_employer", false);
                    if (hasPaymentUser) {
                        JijiApp
                                .app()
                                .getProfileManager()
                                .setEmployerStatus(ProfileManager.EmployerStatus.PAID);
                    }
                }

                // The picker gets the ad id narrowed to int and a back target: the given origin,
                // or, when it is null, a request for the ad's own page tagged MY_ADS with the ad's
                // list position.
                callbacks.getRouter().open(RequestBuilder.makePremiumPicker(
                        PickerOrigin.TOPAD,
                        (int) advert.getId(),
                        origin != null
                                ? origin
                                : RequestBuilder.makeAdvert(advert, new AdItemListInfo(AdItemReferral.MY_ADS, advert.getListPosition()))
                ));

            }
        });

    }

    /**
     * Nothing is sent until "Yes, delete" is tapped; success is called later from the response,
     * and "No" just dismisses.
     */
    public void deleteAd(final AdItem advert, final OnAdDeletedListener success) {
        new AlertDialog
                .Builder((Context) callbacks)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Delete Ad")
                .setMessage("Are you sure you want to delete '" + advert.getTitle() + "' forever?")
                .setPositiveButton("Yes, delete", (dialog, which) -> deleteAdNoCheck(advert, success))
                .setNegativeButton("No", null)
                .show();
    }

    public void closeAd(AdItem ad, OnAdClosedListener whenClosed) {
        confirmCloseAd(ad, whenClosed);
    }

    private void confirmCloseAd(final AdItem ad,
                                final OnAdClosedListener whenClosed)
    {
        new AlertDialog
                .Builder((Context) callbacks)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Close Ad")
                .setMessage(TextUtils.html(((Context) callbacks).getString(R.string.close_ad_confirm_html)))
                .setPositiveButton("Yes", (dialog, which) -> closeAdNoCheck(ad, null, whenClosed))
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * A "result" field other than "ok" (case-insensitive) is shown as a 2000 ms message and
     * success is not called; a response without that field counts as deleted.
     */
    private void deleteAdNoCheck(final AdItem ad, final OnAdDeletedListener success) {
        JijiApp.app().getApi().userAdvertDelete((int) ad.getId(), (result, status) -> {
            if (callbacks != null && !callbacks.handleError(status, result)) {
                if (result.has("result")) {
                    String errorText = "ok";
                    // If reading the field throws, errorText keeps its "ok" default and the delete
                    // is treated as successful.
                    try { errorText = result.getString("result"); } catch (Exception ignored) {}
                    if (!errorText.equalsIgnoreCase("ok")) {
                        callbacks.getInstantMessageManager().showInstantMessage(2000, errorText);
                        return;
                    }
                }
                success.onAdDeleted(ad);
            }
        });
    }

    /**
     * Same result check as deleteAdNoCheck: a non-"ok" "result" shows a message and skips
     * whenClosed; no field means closed.
     */
    private void closeAdNoCheck(final AdItem ad,
                                final JSONObject params,
                                final OnAdClosedListener whenClosed)
    {
        JijiApp.app().getApi().userAdvertClose((int) ad.getId(), params, (result, status) -> {
            if (callbacks != null && !callbacks.handleError(status, result)) {
                if (result.has("result")) {
                    String errorText = "ok";
                    try { errorText = result.getString("result"); } catch (Exception ignored) {}
                    if (!errorText.equalsIgnoreCase("ok")) {
                        callbacks.getInstantMessageManager().showInstantMessage(2000, errorText);
                        return;
                    }
                }
                whenClosed.onAdClosed(ad);
            }
        });
    }


    /**
     * An ad whose status is exactly "closed" is reactivated; any other status is renewed, and both
     * requests share renewCallback.
     */
    public void reactivateOrRenewAd(AdItem ad, OnRenewAdResultListener resultListener) {
        callbacks.progressShow(R.string.loading);
        boolean isRepost = "closed".equals(ad.getStatus());

        OnFinish renewCallback = new OnFinish() {

            @Override
            public void onFinish(JSONObject result, Status status) {
                // With no callbacks the response is dropped: the listener is not called.
                if (callbacks == null) return;
                try { callbacks.progressHide(); } catch (Exception e) { }
                // S_NOT_FOUND skips handleError by short-circuit; that status, a true handleError
                // or a null result all fall to the final else, which reports failure with the
                // "result" text, or null when there is no result.
                if (status != Status.S_NOT_FOUND && !callbacks.handleError(status, result) && result != null) {
                    try { callbacks.progressHide(); } catch (Exception e) { e.printStackTrace(); }
                    // A missing "status" is read as "error", so only an explicit "ok" counts as
                    // renewed.
                    if (JSON.optString(result, "status", "error").equals("ok")) {
                        // The top promotion is offered only when the renew hint is due and premium
                        // services are enabled; otherwise the renewal is reported plainly.
                        if (JijiApp.app().getHintsPrefs().shouldShowTopPromoOnRenew()
                                && JijiApp.app().getConfigProvider().getPrefs().isPremiumServicesEnabled()
                        ) {
                            Api api = JijiApp.app().getApi();
                            // If a top can be activated the user gets the top dialog; when the
                            // check fails or returns false, premium is recommended instead.
                            api.checkAvailableTops(ad.getId(), new AvailableTopsResponse.Parser(), response -> {
                                if (callbacks == null || callbacks.isFinishing()) return;
                                if (response.isSuccess() && ((AvailableTopsResponse) response.getResult()).canActivateTop) {
                                    onAdRenewUseTopRecommended(ad);
                                } else {
                                    resultListener.onAdRenewPremiumRecommended(ad);
                                }
                            });
                        } else {
                            resultListener.onAdRenew(ad, Status.S_OK);
                        }
                    } else if (result.optBoolean(Param.USE_TOP, false)) {
                        topAdRequired(ad, (adItem, message, topsLeft, items) -> {
                            if (callbacks == null || callbacks.isFinishing()) return;
                            if (items == null || items.length() == 0) {
                                resultListener.onAdRenewPremiumRequired(adItem, result);
                            } else {
                                resultListener.onAdRenew(adItem, Status.S_OK);
                            }
                        });
                    } else if (!result.isNull(Param.CAN_RENEW_WITH)) {
                        resultListener.onAdRenewPremiumRequired(ad, result);
                    } else {
                        // The failure text defaults to "" when "result" is absent.
                        resultListener.onAdRenewFailed(JSON.optString(result, "result", ""), status);
                    }
                } else {
                    resultListener.onAdRenewFailed(result != null ? JSON.optString(result, "result", "") : null, status);
                }
            }

            // The layout depends on isRepost; tapping activateTop sends the top request with no
            // further confirmation, while close or cancel still report the already-successful
            // renewal as S_OK.
            private void onAdRenewUseTopRecommended(AdItem item) {
                int layoutId = isRepost
                        ? R.layout.block_reactivate_top
                        : R.layout.block_renew_top;
                SmallDialogs.showAlertWithLayout((Context) callbacks, layoutId, new int[]{
                        R.id.close,
                        R.id.cancel,
                        R.id.activateTop },
                        (view) -> {
                            if (view.getId() == R.id.activateTop) {
                                // An empty or null items array means the top was not applied, so
                                // premium is recommended; any items report the ad as renewed.
                                topAdNoCheck(item, (adItem, message, topsLeft, items) -> {
                                    if (callbacks == null) return;
                                    if (items == null || items.length() == 0) {
                                        resultListener.onAdRenewPremiumRecommended(adItem);
                                    } else {
                                        resultListener.onAdRenew(adItem, Status.S_OK);
                                    }
                                });
                            } else {
                                resultListener.onAdRenew(item, Status.S_OK);
                            }
                        });
            }
        };

        Api api = JijiApp.app().getApi();
        if (isRepost) {
            api.userAdvertReactivate(ad.getId(), renewCallback);
        } else {
            api.userAdvertRenew(ad.getId(), renewCallback);
        }
    }


    /**
     * Availability is checked before the confirmation dialog; if no top can be activated, or the
     * check fails, the result is reported at once with a null message, 0 tops left and an empty
     * array.
     */
    public void topAd(final AdItem ad, final OnTopResult result) {

        Api api = JijiApp.app().getApi();
        api.checkAvailableTops(ad.getId(), new AvailableTopsResponse.Parser(), response -> {
            if (callbacks == null || callbacks.isFinishing()) return;
            if (response.isSuccess() && ((AvailableTopsResponse) response.getResult()).canActivateTop) {

                AlertDialog.Builder builder = new AlertDialog.Builder((Context) callbacks)
                        .setIcon(R.drawable.boost5)
                        .setPositiveButton("Continue", (dialog, which) -> topAdNoCheck(ad, result))
                        .setNegativeButton("Cancel", null);
                // For an ad that is already top, the title shows the count after this purchase:
                // topsCount 2 becomes "3X Top".
                if (!ad.isTop()) {
                    builder.setTitle(R.string.top_ad_action)
                            .setMessage(R.string.buy_top_confirm);
                } else {
                    int tops = ad.getTopsCount();
                    tops++;
                    String tmp = tops + "X Top";
                    builder.setTitle(tmp).setMessage("You activate " + tops + "X Top on this ad");
                }
                builder.show();

            } else {
                result.onTopResult(ad, null, 0, new JSONArray());
            }
        });
    }

    /**
     * Progress is hidden before any handling; when handleError reports true, result is never
     * called. A null response yields message "", 0 tops left and null items.
     */
    private void topAdNoCheck(final AdItem ad, final OnTopResult result) {
        callbacks.progressShow(R.string.loading);
        JijiApp.app().getApi().userAdvertTopAd((int) ad.getId(), (response, status) -> {
            if (callbacks == null) return;
            try { callbacks.progressHide(); } catch (Exception e) { e.printStackTrace(); }
            if (callbacks.handleError(status, response)) return;
            String message = "";
            int tops_left = 0;
            JSONArray items = null;

            if (response != null) {
                // The fallback text "Error! Try again later" applies when the response has no
                // "message" field.
                message = response.has("message") ?
                        JSON.optString(response, "message") : "Error! Try again later";
                JSONObject values = response.optJSONObject("values");
                if (values != null) {
                    tops_left = values.optInt("tops_left");
                    items = values.optJSONArray("items");
                    // Only a non-empty items array updates the local ad's top count and badge;
                    // exceptions from that update are printed so the result is still delivered.
                    if (items != null && items.length() > 0) {
                        try { onTopAd(ad); } catch (Exception e) { e.printStackTrace(); }
                    }
                }
            }

            result.onTopResult(ad, message, tops_left, items);
        });
    }

    /**
     * Increments the top count and relabels the badge: when the count becomes 1 the label is "TOP
     * ad" and the slug "top"; from 2 on the label reads, for example, "2X TOP ad" and the slug is
     * left unchanged.
     */
    public void onTopAd(Ad ad) {
        int tops = ad.getTopsCount();
        ad.setTopsCount(++tops);
        if (tops >= 2) {
            String tmp = tops + "X TOP ad";
            ad.getBadge().setLabel(tmp);
        } else {
            ad.getBadge().setLabel("TOP ad");
            ad.getBadge().setSlug("top");
        }
        ad.setIsTop(true);
    }

    /**
     * Same counting as the Ad overload, but the first top also creates default premium badge
     * params when the item has none, and the flag is set through setTop.
     */
    private void onTopAd(AdItem ad) {
        int tops = ad.getTopsCount();
        ad.setTopsCount(++tops);
        if (tops >= 2) {
            String tmp = tops + "X TOP ad";
            ad.getBadge().setLabel(tmp);
        } else {
            ad.getBadge().setLabel("TOP ad");
            ad.getBadge().setSlug("top");
            if (ad.getBadgeParams() == null) {
                ad.setBadgeParams(new PremiumBadgeParams("top", "TOP ad", "#C8822C", "#ffaf45", "top", "#ffffff"));
            }
        }
        ad.setTop(true);
    }

    /**
     * A handled error ends the call without notifying callback; any "status" other than "ok",
     * including a missing one, is passed on as premium required together with the response.
     */
    public void publishDraftAd(AdItem ad, OnDraftAdPublishedListener callback) {
        callbacks.progressShow(R.string.loading);
        JijiApp.app().getApi().publishDraftAd(ad.getId(), (result, status) -> {
            if (callbacks == null) return;
            try { callbacks.progressHide(); } catch (Exception e) { e.printStackTrace(); }
            if (callbacks.handleError(status, result)) return;

            if (JSON.optString(result, "status", "error").equals("ok")) {
                callback.onDraftAdPublished(ad);
            } else {
                callback.onDraftAdPremiumRequired(ad, result);
            }
        });
    }

    /**
     * Unlike topAd, this shows the dialog without checking availability; "Continue" goes straight
     * to topAdNoCheck, and "Cancel" never calls result.
     */
    public void topAdRequired(AdItem ad, OnTopResult result) {

        AlertDialog.Builder builder = new AlertDialog.Builder((Context) callbacks)
                .setIcon(R.drawable.boost5)
                .setPositiveButton("Continue", (dialog, which) -> topAdNoCheck(ad, result))
                .setNegativeButton("Cancel", null);
        builder.setTitle(R.string.top_ad_action)
                .setMessage(R.string.buy_top_required);
        builder.show();
    }

    /**
     * Common payload constants
     */
    public static final class Param {
        public static final String MESSAGES = "messages";
        public static final String PACKAGES = "packages";
        /**
         * A true value in a failed renew response routes the flow to the top-required dialog.
         */
        public static final String USE_TOP = "use_top";
        /**
         * A non-null value in a renew response means renewal requires a premium option.
         */
        public static final String CAN_RENEW_WITH = "can_renew_with";
        public static final String CAN_POST_WITH = "can_post_with";

        private Param() {}
    }

    public interface OnDraftAdPublishedListener {
        void onDraftAdPublished(AdItem ad);
        void onDraftAdPremiumRequired(AdItem ad, JSONObject response);
    }

    /**
     * In this class, items is null or empty whenever the top was not applied; topsLeft comes from
     * values.tops_left and is 0 when absent.
     */
    public interface OnTopResult {
        void onTopResult(AdItem ad, String message, int topsLeft, JSONArray items);
    }

    public interface OnAdDeletedListener {
        void onAdDeleted(AdItem ad);
    }

    public interface OnAdClosedListener {
        void onAdClosed(AdItem ad);
    }


    public interface OnRenewAdResultListener {
        void onAdRenew(AdItem ad, Status status);
        void onAdRenewFailed(String error, Status status);
        /**
         * The payload is the renew response itself, so its use_top and can_renew_with data reach
         * the listener.
         */
        void onAdRenewPremiumRequired(AdItem ad, JSONObject payload);
        void onAdRenewPremiumRecommended(AdItem ad);
    }


    /**
     * canActivateTop is read from "can_activate" and is false when that key is absent.
     */
    private static class AvailableTopsResponse extends BaseApiResponse {

        final boolean canActivateTop;

        AvailableTopsResponse(JSONObject result) {
            super(result);
            canActivateTop = result.optBoolean("can_activate");
        }

        private static class Parser implements IObjectParser<AvailableTopsResponse> {
            @Override
            public AvailableTopsResponse parse(String s, List<HttpHeader> list)
                    throws Exception
            {
                // Response headers are ignored; a body that is not a JSON object makes the
                // constructor throw, and the exception propagates out of parse.
                return new AvailableTopsResponse(new JSONObject(s));
            }
        }
    }

}
