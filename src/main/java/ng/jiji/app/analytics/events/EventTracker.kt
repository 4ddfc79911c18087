/*
 * Turns app Event objects into analytics records and queues them for upload. log hands each event
 * to a single background thread. There track maps the event to up to four record kinds (user,
 * view, tag and flag interaction), passes each non-null record to its own EventsManager, and then
 * forwards the event to the lazily obtained EventsLogger. Contact, call, message and offer events
 * also trigger an upload of everything pending. A flag interaction is recorded at most once per
 * flag name and value state until the session manager reports a new session, which clears both
 * dedup sets. prepare, complete, uploadAllPendingData and clearEvents fan out to all four managers
 * in the same fixed order.
 */
package ng.jiji.app.analytics.events

import android.content.Context
import dagger.Lazy
import jiji.ng.core_di.qualifier.AppContext
import ng.jiji.analytics.events.Event
import ng.jiji.analytics.events.EventsManager
import ng.jiji.analytics.events.IEventsManager
import ng.jiji.analytics.events.entities.FlagInteractionItem
import ng.jiji.analytics.events.entities.TagEventItem
import ng.jiji.analytics.events.entities.UserEventItem
import ng.jiji.analytics.events.entities.ViewEventItem
import ng.jiji.analytics.events.providers.FlagInteractionsProvider
import ng.jiji.analytics.events.providers.TagEventsProvider
import ng.jiji.analytics.events.providers.UserEventsProvider
import ng.jiji.analytics.events.providers.ViewEventsProvider
import ng.jiji.analytics.events.uploaders.FlagInteractionsUploader
import ng.jiji.analytics.events.uploaders.IUserDefaultsProvider
import ng.jiji.analytics.events.uploaders.TagEventsUploader
import ng.jiji.analytics.events.uploaders.UserEventsUploader
import ng.jiji.analytics.events.uploaders.ViewEventsUploader
import ng.jiji.analytics.utms.UTM
import ng.jiji.app.api.Api
import ng.jiji.app.config.identity.IDeviceIDProvider
import ng.jiji.app.sessions.ISessionManager
import ng.jiji.utils.logging.Logger
import java.lang.System.currentTimeMillis
import java.util.Collections
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The primary constructor takes ready-made managers so they can be supplied directly; the injected
 * constructor below builds the default ones.
 */
@Singleton
class EventTracker(
    private val sessionManager: ISessionManager,
    private val deviceProvider: IDeviceIDProvider,
    private val userEventsManager: EventsManager<UserEventItem>,
    private val viewEventsManager: EventsManager<ViewEventItem>,
    private val tagEventsManager: EventsManager<TagEventItem>,
    private val flagInteractionsManager: EventsManager<FlagInteractionItem>,
    private val logger: Lazy<EventsLogger>
) : IEventsManager {
    /**
     * A single thread means track calls run one at a time, in the order log was called, so record
     * building and flag dedup checks for two events never overlap.
     */
    private val executor: Executor = Executors.newSingleThreadExecutor()

    /**
     * Holds the flag names already recorded with value true in the current session; add returning
     * false is what suppresses repeats. The set is synchronized because the new-session observer
     * clears it from the session manager's notifying thread, while track adds to it from the
     * executor thread.
     */
    private val activeFlagInteractions: MutableSet<String> =
        Collections.synchronizedSet(HashSet<String>())
    /**
     * Same as above for interactions whose value is anything but true, so a flag can be recorded
     * once as active and once as inactive per session.
     */
    private val inactiveFlagInteractions: MutableSet<String> =
        Collections.synchronizedSet(HashSet<String>())

    /**
     * Builds one EventsManager per record kind, each pairing a Context-backed provider with an Api
     * uploader; only the user and view uploaders receive the user-defaults provider.
     */
    @Inject
    constructor(
        @AppContext context: Context,
        sessionManager: ISessionManager,
        deviceProvider: IDeviceIDProvider,
        eventsLogger: Lazy<EventsLogger>,
        api: Api,
        userDefaultsProvider: IUserDefaultsProvider
    ) : this(
        sessionManager,
        deviceProvider,
        EventsManager(UserEventsProvider(context), UserEventsUploader(api, userDefaultsProvider)),
        EventsManager(ViewEventsProvider(context), ViewEventsUploader(api, userDefaultsProvider)),
        EventsManager(TagEventsProvider(context), TagEventsUploader(api)),
        EventsManager(FlagInteractionsProvider(context), FlagInteractionsUploader(api)),
        eventsLogger
    )

    init {
        // Both dedup sets are reset on every new session, so after it the first true and the first
        // non-true interaction of each flag are recorded again.
        sessionManager.addObserver(object : ISessionManager.Observer {
            override fun sessionManagerOnNewSession(manager: ISessionManager, sessionId: Long) {
                activeFlagInteractions.clear()
                inactiveFlagInteractions.clear()
            }
        })
    }

    /**
     * A push notification carries the UTMs of the push itself; every other event gets the
     * session's current UTMs, looked up when the record is built on the executor thread.
     */
    private fun getUTMs(event: Event): Map<UTM, String?>? {
        return if (event is Event.PushNotified) event.UTMs else sessionManager.getUTMs()
    }

    /**
     * Returns the user-event name, or null when the event is not a user event, in which case
     * userEventItem skips it. A deeplink custom event supplies its own name, and a premium
     * purchase becomes buy_tops when isTop is set and buy_boost otherwise.
     */
    private fun userEventName(event: Event): String? {
        return when {
            event is Event.FirstLaunch -> "install"
            event is Event.NoCookies -> "no_cookies"
            event is Event.NewSession -> "new_session"
            event is Event.OpenedApp -> "activated_app"
            event is Event.ClosedApp -> "deactivated_app"
            event is Event.ShowContact -> "show_contact_advert"
            event is Event.CallContact -> "call_contact_advert"
            event is Event.SendMessage -> "sent_message"
            event is Event.MadeOffer -> "make_an_offer"
            event is Event.ViewedAdvert -> "page_view"
            event is Event.ShowContactUser -> "show_contact_seller"
            event is Event.CallContactUser -> "call_contact_seller"
            event is Event.StartedPostingAdvert -> "post_ad_started"
            event is Event.CompletedPostingAdvert -> "post_ad_completed"
            event is Event.AppliedCV -> "apply"
            event is Event.PurchasedPremiumServices -> if (event.isTop) "buy_tops" else "buy_boost"
            event is Event.RechargeBalance -> "recharge_balance"
            event is Event.PushNotified -> "push_notify"
            event is Event.PushDisabled -> "push_disabled"
            event is Event.PushDuplicate -> "push_duplicate"
            event is Event.PushOpened -> "open_app"
            event is Event.PushDismissed -> "push_dismiss"
            event is Event.DeeplinkCustomUserEvent -> event.name
            event is Event.Logout -> "logout"
            event is Event.ShowRequestedCallbackContact -> "seller_call_back_contact_view"
            else -> null
        }
    }

    /**
     * Parameters for the user record; events without a branch here, such as NewSession or Logout,
     * are sent with null parameters. Advert events share the advertParams keys, and seller-contact
     * events carry only user_id.
     */
    private fun userEventParameters(event: Event): Map<String, Any>? {
        return when {
            event is Event.ShowContact -> advertParams(
                event.ad.adID,
                event.referral,
                event.position,
                event.ad.xListingID
            )
            event is Event.CallContact -> advertParams(
                event.ad.adID,
                event.referral,
                event.position,
                event.ad.xListingID
            )
            event is Event.ViewedAdvert -> advertParams(
                event.ad.adID,
                event.referral,
                event.position,
                event.ad.xListingID
            )
            event is Event.AppliedCV -> advertParams(
                event.job.adID,
                event.referral,
                event.position,
                event.job.xListingID
            )
            event is Event.ShowContactUser -> userParams(event.userID)
            event is Event.CallContactUser -> userParams(event.userID)
            event is Event.StartedPostingAdvert -> advertParams(event.adID)
            event is Event.CompletedPostingAdvert -> advertParams(event.ad.adID)
            // The ad object may be absent for messages; the listing id key is then left out.
            event is Event.SendMessage -> advertParams(event.adID, listingId = event.ad?.xListingID)
            event is Event.MadeOffer -> advertParams(event.adID, event.referral, event.position, event.ad?.xListingID)
            event is Event.ShowRequestedCallbackContact -> advertParams(event.ad.adID)
            else -> null
        }
    }

    /**
     * Only non-null optional values become keys, so advertParams(42) yields just advert_id=42,
     * while advertParams(42, "search", "3") adds advert_referral and advert_position but no
     * advert_listing_id.
     */
    private fun advertParams(
        advertId: Long,
        referral: String? = null,
        position: String? = null,
        listingId: String? = null
    ): MutableMap<String, Any> = HashMap<String, Any>().apply {
        this["advert_id"] = advertId
        referral?.let { this["advert_referral"] = it }
        position?.let { this["advert_position"] = it }
        listingId?.let { this["advert_listing_id"] = it }
    }

    private fun userParams(userId: Int): Map<String, Any> = hashMapOf("user_id" to userId)

    /**
     * Builds a user record only when userEventName knows the event. The timestamp is truncated to
     * whole seconds, so 1700000000999 ms becomes 1700000000. Time, reachability and device ids are
     * read when the executor builds the record, not at the moment log was called.
     */
    private fun userEventItem(event: Event): UserEventItem? = userEventName(event)?.let { name ->
        UserEventItem(
            null,
            TimeUnit.MILLISECONDS.toSeconds(currentTimeMillis()),
            deviceProvider.isNetworkReachable,
            userEventParameters(event),
            deviceProvider.deviceAndroidId,
            deviceProvider.deviceAdvertisingId,
            getUTMs(event),
            name
        )
    }

    /**
     * Only ViewedScreen produces a view record; its own parameters map, screen and previous screen
     * are passed through unchanged.
     */
    private fun viewEventItem(event: Event): ViewEventItem? = when (event) {
        is Event.ViewedScreen -> ViewEventItem(
            null,
            TimeUnit.MILLISECONDS.toSeconds(currentTimeMillis()),
            deviceProvider.isNetworkReachable,
            event.parameters,
            deviceProvider.deviceAndroidId,
            deviceProvider.deviceAdvertisingId,
            getUTMs(event),
            event.screen,
            event.previousScreen
        )
        else -> null
    }

    /**
     * Only FlagInteraction produces a flag record; unlike the other kinds, it carries no device
     * ids or UTMs. Dedup happens later in track, not here.
     */
    private fun flagInteractionItem(event: Event): FlagInteractionItem? = when (event) {
        is Event.FlagInteraction -> FlagInteractionItem(
            null,
            TimeUnit.MILLISECONDS.toSeconds(currentTimeMillis()),
            deviceProvider.isNetworkReachable,
            event.flagName,
            event.flagValue
        )
        else -> null
    }

    /**
     * Tag name for the event, or null to skip tag recording. An interaction with origin "list"
     * becomes "top_list_item_choose", and a SimpleTagEvent uses its own event string.
     */
    private fun tagEventName(event: Event): String? = when {
        event is Event.InitiatedPremiumServices -> "premium_service"
        event is Event.PurchasedPremiumServices -> "success_premium_service"
        event is Event.RechargeBalance -> "success_recharge_balance"
        event is Event.InteractedPremiumServices -> String.format(
            "top_%s_item_choose",
            event.origin
        )
        // Both notification events share this name; they are told apart by param1 in
        // tagEventParameters.
        event is Event.OpenedNotifications || event is Event.OpenedHotdealNotification -> "notification"
        event is Event.RefreshedAdsList -> "refresh_list"
        event is Event.ExtendedSearchConfirmed -> "search_extend_clicked"
        // TerminatedApp has no branch in tagEventParameters, so it is recorded with both
        // parameters null.
        event is Event.TerminatedApp -> "process_killed"
        event is Event.ValidationFieldsError -> "validation_error"
        event is Event.PostAdImageError -> "image_error"
        event is Event.PostAdImageUploadStats -> "image_upload_stat"
        event is Event.AppFirstLaunchPresentation -> "app_demo"
        event is Event.AppFeaturePresentation -> "feature_demo"
        event is Event.RegionAutoLookup -> "region_lookup"
        event is Event.UnrecognizedValidationFieldsError -> "unrecognized_validation_error"
        event is Event.UnrecognizedFieldsError -> "unrecognized_fields"
        event is Event.NewDomainSucceeded -> "retry_gtm_domain"
        event is Event.DeviceRating -> "device_rating"
        event is Event.PushSettingsChanged -> "push_settings"
        event is Event.ShowRequestedCallbackContact -> "request_seller"
        event is Event.Attribution -> "appsflyer"
        event is Event.Deeplink -> "deep_link"
        event is Event.SimpleTagEvent -> event.event
        else -> null
    }

    /**
     * Returns param1 and param2 for the tag record; an event named in tagEventName but missing
     * here falls through to null to null.
     */
    private fun tagEventParameters(event: Event): Pair<String?, String?> {
        // blank parameters are sent as "0"
        fun nonBlankPair(p1: String, p2: String): Pair<String?, String?> =
            (if (p1.isBlank()) "0" else p1) to (if (p2.isBlank()) "0" else p2)

        // Passes both values through unchanged; unlike nonBlankPair, blank values are not
        // replaced.
        fun packageOriginPair(packageItem: String, origin: String): Pair<String?, String?> = packageItem to origin

        // Joins entries as key=value with & between them, in the map's iteration order and without
        // escaping. {a=1, b=2} gives "a=1&b=2", an empty map gives an empty string, and a null map
        // gives null.
        fun Map<String, String>?.toQueryString(): String? = this?.let { params ->
            with(StringBuffer()) {
                params.forEach { entry ->
                    if (length > 0) {
                        append("&")
                    }
                    append("${entry.key}=${entry.value}")
                }
                toString()
            }
        }

        return when {
            event is Event.InitiatedPremiumServices -> packageOriginPair(
                event.packageItem,
                event.origin
            )
            event is Event.PurchasedPremiumServices -> packageOriginPair(
                event.packageItem,
                event.origin
            )
            event is Event.RechargeBalance -> packageOriginPair(event.buyUrl, event.origin)
            event is Event.InteractedPremiumServices -> event.interaction to event.extra
            event is Event.OpenedNotifications -> "go_to_section" to "0"
            // param1 embeds the push's utmContent as an integer, so 15 gives notify_15; param2 is
            // the current time in seconds at track time.
            event is Event.OpenedHotdealNotification -> {
                String.format("notify_%d", event.utmContent) to TimeUnit.MILLISECONDS.toSeconds(
                    System.currentTimeMillis()
                ).toString()
            }
            event is Event.RefreshedAdsList -> event.type to event.countBefore.toString()
            event is Event.ExtendedSearchConfirmed -> event.countBefore.toString() to event.countAfter.toString()
            // param1 combines page and connectivity, so page post while offline gives
            // post_offline; param2 is the field names joined by commas, so [title, price] gives
            // title,price.
            event is Event.ValidationFieldsError -> "${event.pageName}_${if (event.offline) "offline" else "online"}" to event.fields.joinToString(
                ","
            )
            event is Event.PostAdImageError -> event.reason to event.detail
            event is Event.PostAdImageUploadStats -> event.result to event.detail
            event is Event.UnrecognizedValidationFieldsError -> event.pageName to event.fields.joinToString(
                ","
            )
            event is Event.UnrecognizedFieldsError -> event.pageName to event.fields.joinToString(
                ","
            )
            event is Event.NewDomainSucceeded -> event.domain to event.error
            event is Event.DeviceRating -> event.rating.toString() to event.device
            event is Event.PushSettingsChanged -> event.newConfigurationID to event.configurationID
            event is Event.ShowRequestedCallbackContact -> "show_contact" to "send"
            // When an attribution error is present it replaces the query string, so failed
            // attributions send the error text and successful ones send their params.
            event is Event.Attribution -> event.name to (event.error
                ?: event.params.toQueryString())
            event is Event.AppFirstLaunchPresentation -> event.action to event.page
            event is Event.AppFeaturePresentation -> event.feature to event.page
            event is Event.RegionAutoLookup -> event.action to event.data
            event is Event.Deeplink -> event.uri.toString() to event.source
            // Only generic tag events get blank values replaced by "0", so ("", "x") becomes ("0",
            // "x").
            event is Event.SimpleTagEvent -> nonBlankPair(event.param1, event.param2)
            else -> null to null
        }
    }

    /**
     * Builds a tag record only when tagEventName returns a name; parameters are computed only in
     * that case.
     */
    private fun tagEventItem(event: Event): TagEventItem? = tagEventName(event)?.let { name ->
        val (param1, param2) = tagEventParameters(event)
        TagEventItem(
            null,
            TimeUnit.MILLISECONDS.toSeconds(currentTimeMillis()),
            deviceProvider.isNetworkReachable,
            deviceProvider.deviceAndroidId,
            deviceProvider.deviceAdvertisingId,
            getUTMs(event),
            name,
            param1,
            param2
        )
    }

    /**
     * Runs synchronously on the caller's thread, not on the executor, calling the four managers in
     * fixed order.
     */
    override fun prepare() {
        userEventsManager.prepare()
        viewEventsManager.prepare()
        tagEventsManager.prepare()
        flagInteractionsManager.prepare()
    }

    override fun complete() {
        userEventsManager.complete()
        viewEventsManager.complete()
        tagEventsManager.complete()
        flagInteractionsManager.complete()
    }

    /**
     * Runs only on the executor thread. One event can fill several kinds; a premium purchase, for
     * example, yields both a buy_tops or buy_boost user record and a success_premium_service tag
     * record.
     */
    private fun track(event: Event) {
        userEventItem(event)?.let { userEventsManager.logEvent(it) }
        viewEventItem(event)?.let { viewEventsManager.logEvent(it) }
        tagEventItem(event)?.let { tagEventsManager.logEvent(it) }
        flagInteractionItem(event)?.let { item ->
            if (item.flagValue == true) {
                if (activeFlagInteractions.add(item.flagName)) {
                    flagInteractionsManager.logEvent(item)
                }
            } else {
                if (inactiveFlagInteractions.add(item.flagName)) {
                    flagInteractionsManager.logEvent(item)
                }
            }
        }

        // The event reaches EventsLogger whether or not any record was built; the first get
        // creates the logger, and later calls reuse it.
        logger.get().log(event)
        Logger.verbose("analytics", String.format("Logged event: %s", event.toString()))

        // The upload starts after this event's records are logged, so they are included. It runs
        // on the executor thread, so later queued events wait until it returns.
        if (isImmediateEvent(event)) {
            uploadAllPendingData()
        }
    }

    /**
     * Whether to immediately upload an event.
     */
    private fun isImmediateEvent(event: Event) : Boolean = when {
        event is Event.ShowContact -> true
        event is Event.ShowContactUser -> true
        event is Event.CallContact -> true
        event is Event.CallContactUser -> true
        event is Event.SendMessage -> true
        event is Event.MadeOffer -> true
        else -> false
    }

    /**
     * Returns immediately; the records are built later, so timestamps and reachability reflect
     * when the executor reaches the event.
     */
    override fun log(event: Event) {
        executor.execute { track(event) }
    }

    /**
     * Also called from track for immediate events; when called directly, it runs on the caller's
     * thread, outside the executor.
     */
    override fun uploadAllPendingData() {
        userEventsManager.uploadAllPendingData()
        viewEventsManager.uploadAllPendingData()
        tagEventsManager.uploadAllPendingData()
        flagInteractionsManager.uploadAllPendingData()
    }

    /**
     * Not part of IEventsManager. It clears the four managers on the caller's thread and leaves
     * the flag dedup sets untouched, so flags already seen stay suppressed for the session.
     */
    fun clearEvents() {
        userEventsManager.clearEvents()
        viewEventsManager.clearEvents()
        tagEventsManager.clearEvents()
        flagInteractionsManager.clearEvents()
    }

    /**
     * First and last names are lowercased with Locale.US so the result does not depend on the
     * device locale; email, phone and gender pass through as given. Runs on the caller's thread.
     */
    override fun setUserParams(
        email: String?,
        firstName: String?,
        lastName: String?,
        phone: String?,
        gender: String?
    ) {
        logger.get().setUserParams(
            email,
            firstName?.lowercase(Locale.US),
            lastName?.lowercase(Locale.US),
            phone,
            gender
        )
    }
}
