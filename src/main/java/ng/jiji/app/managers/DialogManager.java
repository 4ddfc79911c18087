/*
 * Builds and shows the dialogs that follow a premium purchase or a balance top-up, and sends a
 * server request to change a subscription's auto-renew flag. Every dialog is built with
 * DetailedConfirmDialog.Builder, with the NavigateCallbacks object cast to Context, so callbacks
 * must also be a Context. Texts come from the application context captured once in the
 * constructor. Button handlers go through callbacks.getRouter() to open the new-ad form or the
 * user's ads list.
 */
package ng.jiji.app.managers;

import android.content.Context;
import android.text.Spanned;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.NavigateCallbacks;
import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.config.PremiumServicesPrefs;
import ng.jiji.app.pages.premium.mysubscription.model.BoostPremiumSubscription;
import ng.jiji.app.pages.premium.recommendations.PickerOrigin;
import ng.jiji.app.views.dialogs.DetailedConfirmDialog;
import ng.jiji.bl_entities.premium_services.PremiumServiceItem;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.texts.TextUtils;

import org.json.JSONObject;

public class DialogManager {
    private final NavigateCallbacks callbacks;
    /**
     * Taken from callbacks at construction and used only by getString below.
     */
    private final Context appContext;

    public DialogManager(NavigateCallbacks callbacks) {
        this.callbacks = callbacks;
        appContext = callbacks.getApplicationContext();
    }

    /**
     * Formats resource res with args against the application context.
     */
    private String getString(int res, Object... args) {
        return appContext.getString(res, args);
    }

    /**
     * Shows a success dialog that names the bought service through rec.getFullTitle(); its only
     * button opens the new-ad form.
     */
    public void showBoostPaymentSuccessful(PremiumServiceItem rec) {
        new DetailedConfirmDialog.Builder((Context) callbacks, false)
                .title(getString(R.string.you_re_all_set))
                .text(getString(R.string.boost_payment_not_autorenewable_processed_tmpl, rec.getFullTitle()))
                .yesButton(getString(R.string.post_new_ad), view -> {
                    callbacks.getRouter().open(RequestBuilder.makePostAdNew());
                })
                .show();
    }

    /**
     * Asks the server to set the auto-renew flag to newValue, and does nothing when the local flag
     * already equals it. A response with a non-OK status or a null body is ignored, so local state
     * stays as it was. At most two requests are sent, because the retry call passes retry=false.
     */
    private void toggleAutoRenewable(final BoostPremiumSubscription subscription, final PremiumServicesPrefs premPrefs, final boolean newValue, final boolean retry) {
        if (subscription.isAutoRenewable() != newValue) {
            JijiApp.app().getApi().toggleCatSubscriptionAutoRenewable(
                    String.valueOf(subscription.getId()),
                    (json, status) -> {
                        if (status == Status.S_OK && json != null) {
                            // A response whose status is "error" shows the server message for 2000
                            // ms, if there is one, and is logged as non-fatal; local state is left
                            // alone.
                            if ("error".equals(JSON.optString(json, "status"))) {
                                if (!json.isNull("message")) {
                                    callbacks.getInstantMessageManager().showInstantMessage(2000, json.optString("message"));
                                }
                                JijiApp.app().getEventsManager().log(new Event.NonFatal(new RuntimeException("toggle autorenew api failed: " + json.toString())));
                            } else {
                                // A missing new_value counts as success: {"status":"ok"} with
                                // newValue true gives true, so the subscription and premPrefs are
                                // both updated.
                                boolean resultValue = json.optBoolean("new_value", newValue);
                                // Local state and prefs are written only when the server confirms
                                // the requested value; a different value is logged and may be
                                // retried once.
                                if (resultValue == newValue) {
                                    subscription.setAutoRenewable(resultValue);
                                    premPrefs.setSubscriptionAutoRenewable(subscription.getId(), resultValue);
                                } else {
                                    JijiApp.app().getEventsManager().log(new Event.NonFatal(new RuntimeException("toggle autorenew api resulted in wrong value, retrying=" + retry + ": " + json.toString())));
                                    if (retry) {
                                        toggleAutoRenewable(subscription, premPrefs, newValue, false);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Picks the title, message and buttons for a top-ad purchase. The origin-specific texts are
     * used only when countInMonth > 0 and origin is non-null; otherwise a generic text is used,
     * chosen by whether amount is 1.
     */
    public void showTopPaymentSuccessful(PremiumServiceItem rec, PickerOrigin origin, int countInMonth) {
        String title;
        String message;
        boolean showPostAdBtn = true;
        final int amount = rec.getAmount();
        // The activate-tops button is offered for any amount other than 1, including 0 or negative
        // amounts.
        boolean showActivateBtn = amount != 1;
        if (countInMonth > 0 && origin != null) {
            switch (origin) {
                case POSTAD:
                    title = getString(R.string.congrats);
                    // For amount != 1 the text is given amount - 1; for example, amount 5 passes
                    // "4".
                    message = amount == 1 ?
                            getString(R.string.single_top_activated_after_postad) :
                            getString(R.string.top_activated_from_tops_bundle_after_postad, String.valueOf(amount - 1));
                    break;
                case RENEWAD:
                    title = getString(R.string.congrats);
                    message = amount == 1 ?
                            getString(R.string.single_top_activated_after_renew) :
                            getString(R.string.top_activated_from_tops_bundle_after_renew, String.valueOf(amount - 1));
                    // RENEWAD is the only origin that drops the post-ad button.
                    showPostAdBtn = false;
                    break;
                default:
                    title = getString(R.string.congrats);
                    message = amount == 1 ?
                            getString(R.string.single_top_activated_after_topad) :
                            getString(R.string.top_activated_from_tops_bundle_after_topad, String.valueOf(amount - 1));
                    break;
            }
        } else {
            title = getString(R.string.you_re_all_set);
            message = amount == 1 ? getString(R.string.single_top_activated_after_topad)
                    : getString(R.string.tops_payment_processed_tmpl, rec.getFullTitle());
        }
        DetailedConfirmDialog.Builder builder = new DetailedConfirmDialog.Builder((Context) callbacks, false)
                .title(title)
                .text(message);
        // With post-ad shown, it is the yes button and activate-tops takes the no button. Without
        // post-ad, activate-tops takes the yes button. A single top after renewal gets only an OK
        // button.
        if (showPostAdBtn) {
            builder.yesButton(getString(R.string.post_new_ad), view -> {
                callbacks.getRouter().open(RequestBuilder.makePostAdNew());
            });
            if (showActivateBtn) {
                builder.noButton(getString(R.string.activate_tops), view -> {
                    callbacks.getRouter().open(RequestBuilder.makeUserAds());
                });
            }
        } else if (showActivateBtn) {
            builder.yesButton(getString(R.string.activate_tops), view -> {
                callbacks.getRouter().open(RequestBuilder.makeUserAds());
            });
        } else {
            // No-op handler, so the dialog still has one button.
            builder.yesButton(getString(R.string.ok_upper), view -> {});
        }
        builder.show();
    }

    /**
     * Shows the balance-recharge dialog. It prefers the HTML title and message sent by the server
     * in responseData, and falls back to local resources for each field separately.
     */
    public void showBalanceRecharged(PremiumServiceItem rec, PickerOrigin origin, JSONObject responseData) {
        Spanned title = null;
        Spanned message = null;
        if (responseData != null) {
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // leads to the fallback below.
            title = responseData.isNull("title") ? null : TextUtils.html(JSON.optString(responseData, "title", ""));
            message = responseData.isNull("message") ? null : TextUtils.html(JSON.optString(responseData, "message", ""));
        }
        if (title == null) {
            title = TextUtils.html(getString(R.string.recharge_balance_title));
        }
        if (message == null) {
            message = TextUtils.html(getString(R.string.balance_recharged_text));
        }
        new DetailedConfirmDialog.Builder((Context) callbacks, false)
                .title(title)
                .text(message)
                .yesButton(getString(R.string.ok_upper), view -> {})
                .show();
    }
}
