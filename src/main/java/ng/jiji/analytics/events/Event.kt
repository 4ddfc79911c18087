/*
 * Defines the closed set of analytics events the app can send, as one sealed hierarchy. Events
 * with no payload are singleton objects, and every other event is a data class that holds the
 * values it reports. Because the hierarchy is sealed, a `when` over `Event` can be exhaustive, so
 * adding a subtype makes the compiler flag every such `when` that lacks a branch. Data-class
 * subtypes compare by their constructor properties, so two events with equal values are equal.
 */
package ng.jiji.analytics.events

import android.net.Uri
import ng.jiji.analytics.utms.UTM
import ng.jiji.bl_entities.ad.IAdInfo
import ng.jiji.bl_entities.search.SearchRequest

/**
 * List of sendable analytics events.
 */
sealed class Event {

    /**
     * Payload-free events are singletons, so each one is compared by identity and holds no
     * per-send state.
     */
    object FirstLaunch : Event()
    object NoCookies : Event()
    object NewSession : Event()
    object OpenedApp : Event()
    object ClosedApp : Event()
    object Logout : Event()

    /**
     * The nullable `flagValue` lets a flag be reported as true, false or absent.
     */
    data class FlagInteraction(
        val flagName: String,
        val flagValue: Boolean?
    ) : Event()

    /**
     * Logged screen view.
     *
     * @param screen screen tag for direct comparing
     * @param previousScreen tag of the screen shown before, if any
     * @param parameters additional parameters for filtering
     */
    data class ViewedScreen(
        val screen: String,
        val previousScreen: String?,
        val parameters: Map<out String, Any>?
    ) : Event()

    /**
     * The nullable `referral` and `position` here and on the other ad events let an event be sent
     * without knowing where the interaction came from.
     */
    data class ShowContact(
        val ad: IAdInfo,
        val referral: String?,
        val position: String?
    ) : Event()

    data class CallContact(
        val ad: IAdInfo,
        val referral: String?,
        val position: String?
    ) : Event()

    /**
     * `adID` is a separate non-null field, so the event still identifies the ad when `ad` is null.
     */
    data class SendMessage(
        val adID: Long,
        val ad: IAdInfo?
    ) : Event()

    /**
     * Like `SendMessage`, this keeps the ad ID even when no `IAdInfo` is available.
     */
    data class MadeOffer(
        val adID: Long,
        val ad: IAdInfo?,
        val referral: String?,
        val position: String?
    ) : Event()

    data class ViewedAdvert(
        val ad: IAdInfo,
        val referral: String?,
        val position: String?
    ) : Event()

    data class ShowContactUser(val userID: Int) : Event()
    data class CallContactUser(val userID: Int) : Event()
    /**
     * `ids` is a `List`, so the order and any repeats of the shown ads are kept.
     */
    data class ViewedAdsList(
        val type: String,
        val ids: List<Long>
    ) : Event()
    data class RefreshedAdsList(
        val type: String,
        val countBefore: Int
    ) : Event()
    /**
     * Carries both counts, so a consumer can derive the change, for example 12 before and 40 after
     * gives 28 more results.
     */
    data class ExtendedSearchConfirmed(
        val countBefore: Int,
        val countAfter: Int
    ) : Event()
    data class Search(val request: SearchRequest) : Event()

    data class StartedPostingAdvert(val adID: Long) : Event()
    data class CompletedPostingAdvert(val ad: IAdInfo) : Event()

    /**
     * A CV applied to a job.
     */
    data class AppliedCV(
        val cv: IAdInfo,
        val job: IAdInfo,
        val referral: String?,
        val position: String?
    ) : Event()

    data class RequestedCallback(
        val ad: IAdInfo,
        val referral: String?,
        val position: String?
    ) : Event()

    data class ShowRequestedCallbackContact(val ad: IAdInfo) : Event()

    data class InteractedPremiumServices(
        val interaction: String,
        val origin: String,
        val extra: String?
    ) : Event()

    data class InitiatedPremiumServices(
        val packageItem: String,
        val origin: String
    ) : Event()

    data class PurchasedPremiumServices(
        val packageItem: String,
        val isTop: Boolean,
        val origin: String
    ) : Event()

    data class RechargeBalance(
        val buyUrl: String,
        val origin: String,
    ) : Event()

    /**
     * The map is keyed by `UTM`, so each UTM key holds at most one value, and a null map means no
     * UTM data was attached.
     */
    data class PushNotified(val UTMs: Map<UTM, String>?) : Event()
    object PushDisabled : Event()
    object PushDuplicate : Event()
    object PushOpened : Event()
    object PushDismissed : Event()
    object OpenedNotifications : Event()
    data class OpenedHotdealNotification(val utmContent: Int) : Event()
    data class DeeplinkCustomUserEvent(val name: String) : Event()
    /**
     * Holds an Android `Uri` together with a source label, so the full link, not just a string,
     * reaches the handler.
     */
    data class Deeplink(
        val uri: Uri,
        val source: String
    ) : Event()

    /**
     * `Throwable` does not override `equals`, so two of these events are equal only when they wrap
     * the same exception instance.
     */
    data class NonFatal(val exception: Throwable) : Event()

    object TerminatedApp : Event()

    /**
     * `fields` takes any `Collection`, so whether duplicates or ordering survive depends on what
     * the caller passes.
     */
    data class ValidationFieldsError(
        val pageName: String,
        val offline: Boolean,
        val fields: Collection<String>
    ) : Event()
    data class UnrecognizedValidationFieldsError(
        val pageName: String,
        val fields: Collection<String>
    ) : Event()
    data class UnrecognizedFieldsError(
        val pageName: String,
        val fields: Collection<String>
    ) : Event()

    data class NewDomainSucceeded(
        val domain: String,
        val error: String?
    ) : Event()

    data class DeviceRating(
        val rating: Int,
        val device: String
    ) : Event()

    /**
     * `configurationID` is nullable, so the first configuration can be reported without a previous
     * one.
     */
    data class PushSettingsChanged(
        val newConfigurationID: String,
        val configurationID: String?
    ) : Event()

    /**
     * Attribution event with its parameters or error.
     */
    data class Attribution(
        val name: String,
        val params: Map<String, String>?,
        val error: String?
    ) : Event()

    /**
     * Event with an image problem.
     */
    data class PostAdImageError(
        val reason: String,
        val detail: String,
    ) : Event()

    /**
     * Image upload result with details.
     */
    data class PostAdImageUploadStats(
        val result: String,
        val detail: String,
    ) : Event()

    /**
     * First launch presentation events.
     */
    data class AppFirstLaunchPresentation(
        val action: String,
        val page: String,
    ) : Event()

    /**
     * Same shape as `AppFirstLaunchPresentation`, but with a feature name instead of an action.
     */
    data class AppFeaturePresentation(
        val feature: String,
        val page: String,
    ) : Event()

    /**
     * Both values are plain strings, so the sender decides what each one holds.
     */
    data class RegionAutoLookup(
        val action: String,
        val data: String,
    ) : Event()

    /**
     * Generic event with a name and two parameters.
     */
    data class SimpleTagEvent(
        val event: String,
        val param1: String,
        val param2: String
    ) : Event()
}
