package ng.jiji.app.analytics.events

import android.content.Context
import android.os.Bundle

import com.appsflyer.AppsFlyerLib
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.math.BigDecimal
import java.util.Currency

import javax.inject.Inject
import javax.inject.Singleton

import jiji.ng.core_di.qualifier.AppContext

import ng.jiji.analytics.events.Event
import ng.jiji.app.api.Api
import ng.jiji.app.config.ConfigProvider
import ng.jiji.app.net.cookies.ICookieStore
import ng.jiji.app.pages.lists.dynamic_ads.DynamicAdListParser
import ng.jiji.app.sessions.ISessionManager
import ng.jiji.bl_entities.ad.IAdInfo
import ng.jiji.bl_entities.ad_list.BaseAdList
import ng.jiji.categories.providers.ICategoriesProvider
import ng.jiji.networking.base.INetworkRequestCallback
import ng.jiji.networking.base.NetworkResponse
import ng.jiji.utils.threads.Threads

import org.json.JSONArray
import org.json.JSONObject

/**
 * Forwards app events to Facebook, AppsFlyer and Crashlytics, and limits some Facebook events to
 * once per ad per session.
 */
@Singleton
class EventsLogger @Inject constructor(
        @AppContext private val appContext: Context,
        private val cookieStore: ICookieStore,
        private val fbLogger: AppEventsLogger,
        private val afLogger: AppsFlyerLib,
        private val categoriesProvider: ICategoriesProvider,
        private val configProvider: ConfigProvider,
        private val api: Api,
        sessionManager: ISessionManager
) : ISessionManager.Observer {
    /**
     * The three fields below are per-session state, cleared in sessionManagerOnNewSession.
     */
    private var postAdTracked = false
    private val viewedAds = HashSet<Long>()
    /**
     * Holds plain ids for the once-per-ad purchase event and negated ids for the add-to-cart
     * event, so both share one set without colliding.
     */
    private val contactedAds = HashSet<Long>()

    private val context get() = appContext

    fun log(event: Event) {
        when (event) {
            is Event.ViewedAdvert -> {
                // Facebook SDK
                if (advertFBTrackingAllowed(event.ad) && viewedAds.add(event.ad.adID)) {
                    fbLogger.logEvent(
                            "fb_mobile_content_view",
                            event.ad.categoryTargetPrice,
                            getFBParams(event.ad,
                                    Param.CURRENCY, Param.TARGET_PRICE, Param.TYPE, Param.GUID_OR_ID,
                                    Param.NAME, Param.CATEGORY
                            )
                    )
                }
                // AppsFlyer
                afLogger.trackEvent(
                        context,
                        "af_content_view",
                        mapOf(
                                "af_content_type"
                                        to event.ad.categoryId,
                                "af_content_id"
                                        to event.ad.adID,
                                "af_currency"
                                        to "USD",
                                "af_price"
                                        to event.ad.priceAmount
                        )
                )
            }
            is Event.ShowContact -> {
                // Facebook SDK
                if (advertFBTrackingAllowed(event.ad) && contactedAds.add(-event.ad.adID)) {
                    fbLogger.logEvent(
                            "fb_mobile_add_to_cart",
                            event.ad.categoryTargetPrice,
                            getFBParams(event.ad,
                                    Param.CURRENCY, Param.TARGET_PRICE, Param.TYPE, Param.GUID_OR_ID,
                                    Param.NAME, Param.CATEGORY
                            )
                    )
                }
                // Whichever contact event comes first for an ad (show, message, call, CV) sends
                // the single purchase event for the session.
                if (contactedAds.add(event.ad.adID)) {
                    trackFBPurchase(event.ad, event)
                }
                // AppsFlyer
                afLogger.trackEvent(
                        context,
                        "af_add_to_cart",
                        mapOf(
                                "af_content_type"
                                        to getCategorySlug(event.ad),
                                "af_content_id"
                                        to event.ad.adID,
                                "af_currency"
                                        to "USD",
                                "af_price"
                                        to event.ad.priceAmount,
                                "af_revenue"
                                        to 0.3,
                                "af_quantity"
                                        to 1,
                                "af_receipt_id"
                                        to receiptID
                        )
                )
            }
            is Event.SendMessage -> {
                // The id is claimed before the possibly asynchronous load so repeat events don't
                // start a second load.
                if (contactedAds.add(event.adID)) {
                    withAdvert(event.adID, event.ad) { advert ->
                        if (advert != null) {
                            trackFBPurchase(advert, event)
                        } else {
                            // The advert could not be loaded, so the claim is released and a later
                            // event for this ad can try again.
                            contactedAds.remove(event.adID)
                        }
                    }
                }
            }
            is Event.CallContact -> {
                if (contactedAds.add(event.ad.adID)) trackFBPurchase(event.ad, event)
            }
            is Event.AppliedCV -> {
                if (contactedAds.add(event.job.adID)) trackFBPurchase(event.job, event)
            }
            is Event.CompletedPostingAdvert -> {
                // The Facebook achievement is sent once per session, but the AppsFlyer checkout
                // below goes out on every completed posting.
                if (!postAdTracked) {
                    postAdTracked = true
                    fbLogger.logEvent(
                            "fb_mobile_achievement_unlocked",
                            getFBParams(event.ad,
                                    Param.NAME, Param.CATEGORY
                            )
                    )
                }
                afLogger.trackEvent(
                        context,
                        "af_initiated_checkout",
                        mapOf(
                                "af_content_type"
                                        to getCategorySlug(event.ad),
                                "af_content_id"
                                        to event.ad.adID,
                                "af_revenue"
                                        to 1,
                                "af_currency"
                                        to "USD",
                                "af_quantity"
                                        to 1,
                                "af_payment_info_available"
                                        to false
                        )
                )
            }
            is Event.Search -> {
                val params = Bundle()
                // Surrounding whitespace is trimmed so the same query isn't reported as different
                // strings.
                params.putString("fb_search_string", event.request.text.trim())
                fbLogger.logEvent("fb_mobile_search", params)
            }
            is Event.ViewedAdsList -> {
                afLogger.trackEvent(
                        context,
                        "af_list_view",
                        mapOf(
                                "af_content_list"
                                        to event.ids,
                                "af_content_type"
                                        to event.type,
                                "af_currency"
                                        to "USD"
                        )
                )
            }
            is Event.NonFatal -> {
                // Recorded in Crashlytics and also printed to the local log.
                FirebaseCrashlytics.getInstance().recordException(event.exception)
                event.exception.printStackTrace()
            }
            else -> {}
        }
    }

    /**
     * An empty uid gives a receipt like "_1234567890123", so receipts stay distinct by time alone.
     */
    private val receiptID get() =
        "${cookieStore.uid ?: ""}_${System.currentTimeMillis()}"

    /**
     * Tracking is allowed when trackingParams is null; only an explicit true flag turns it off.
     */
    private fun advertFBTrackingAllowed(ad: IAdInfo) =
            ad.trackingParams?.isFBEventsDisabled != true

    private fun getCategorySlug(ad: IAdInfo): String? {
        return try {
            // Ids of zero or below skip the lookup. A provider exception is logged and turned into
            // null, so logging never throws here.
            if (ad.categoryId > 0) categoriesProvider.getCategorySlug(ad.categoryId) else null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun getCategoryTitle(ad: IAdInfo): String? {
        return try {
            if (ad.categoryId > 0) categoriesProvider.getCategoryTitle(ad.categoryId) else null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Builds one Facebook parameter bundle. Keys are written in the order given, so ID and
     * GUID_OR_ID overwrite each other's "fb_content_id".
     */
    private fun getFBParams(ad: IAdInfo, vararg params: Param): Bundle =
            Bundle().apply {
                for (param in params) {
                    when (param) {
                        Param.ID -> putLong("fb_content_id", ad.adID)
                        // The GUID is preferred, and the numeric id as text is used only when the
                        // GUID is null.
                        Param.GUID_OR_ID -> putString("fb_content_id", ad.adGUID ?: ad.adID.toString())
                        // A missing title becomes an empty string instead of omitting the key.
                        Param.CATEGORY -> putString("content_category", getCategoryTitle(ad).orEmpty())
                        Param.TARGET_PRICE -> {
                            val categoryPrice = ad.categoryTargetPrice
                            // The same target price goes into both the summed value and the plain
                            // value.
                            putDouble("_valueToSum", categoryPrice)
                            putDouble("value", categoryPrice)
                        }
                        Param.CURRENCY -> putString("fb_currency", countryCurrencyAbbr)
                        Param.RECEIPT_ID -> putString("fb_order_id", receiptID)
                        Param.TYPE -> putString("fb_content_type", "product")
                        Param.NAME -> putString("content_name", ad.title)
                        Param.CONTENT -> putString("fb_content", JSONArray().apply{
                            put(JSONObject()
                                    .put("id", ad.adID)
                                    .put("quantity", 1)
                                    .put("title", ad.title)
                                    .put("category", getCategorySlug(ad)))
                        }.toString())
                        Param.REGISTRATION_METHOD -> putString("fb_registration_method", getCategorySlug(ad))
                    }
                }
            }

    /**
     * A new session resets all dedup state, so each ad can be reported again.
     */
    override fun sessionManagerOnNewSession(manager: ISessionManager, timestamp: Long) {
        contactedAds.clear()
        viewedAds.clear()
        postAdTracked = false
    }

    private val countryCurrencyAbbr get() = configProvider.prefs.currencyAbbr

    /**
     * Falls back to NGN when no currency is configured. Currency.getInstance throws on an unknown
     * code.
     */
    private val countryCurrency: Currency
        get() = Currency.getInstance(countryCurrencyAbbr ?: "NGN")

    private fun getCategoryTargetPrice(ad: IAdInfo): Double {
        try {
            if (ad.categoryId > 0) {
                return categoriesProvider.getCategoryTargetPrice(ad.categoryId).toDouble()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This fallback is used when there is no category or the lookup fails. It comes from a
        // float, so the value is about 0.0099999998, not exactly 0.01.
        return 0.01f.toDouble()
    }

    private val IAdInfo.categoryTargetPrice @JvmName("adCategoryTargetPrice") get() = getCategoryTargetPrice(this)

    // Loads the advert when only its id is known; the task gets null if it can't be loaded
    private fun withAdvert(adId: Long, ad: IAdInfo?, task: (IAdInfo?) -> Unit) {
        if (ad != null) task(ad) else {
            // On the main thread the load runs through a callback so it doesn't block. Elsewhere
            // it runs synchronously and the task runs before this returns.
            if (Threads.isMainThread()) {
                api.getAdItem(adId, DynamicAdListParser(0, 0),
                        object : INetworkRequestCallback<BaseAdList> {
                            override fun onResult(response: NetworkResponse<BaseAdList>) {
                                // Only the first item is used. A failed response or an empty list
                                // gives null.
                                task(if (response.isSuccess && response.result.items.isNotEmpty())
                                    response.result.items[0] else null)
                            }
                        })
            } else {
                val response = api.getAdItem(adId, DynamicAdListParser(0, 0))
                task(if (response.isSuccess && response.result.items.isNotEmpty())
                    response.result.items[0] else null)
            }
        }
    }

    private fun trackFBPurchase(ad: IAdInfo, event: Event) {
        // Tracking is checked again here because SendMessage, CallContact and AppliedCV reach this
        // without their own check.
        if (!advertFBTrackingAllowed(ad)) return
        val params = getFBParams(ad, Param.TYPE, Param.GUID_OR_ID, Param.NAME, Param.CATEGORY)
        // The numbers are fixed codes for each contact kind, and -1 is used for any other event.
        params.putInt("conversion_type",
                when (event) {
                    is Event.ShowContact,
                    is Event.ShowContactUser ->  0
                    is Event.SendMessage -> 1
                    is Event.AppliedCV -> 2
                    is Event.CallContact,
                    is Event.CallContactUser -> 3
                    is Event.RequestedCallback -> 5
                    else -> -1
                }
        )
        // The amount is the ad's own price in the configured country currency, unlike the
        // AppsFlyer events, which label prices as USD.
        fbLogger.logPurchase(
                BigDecimal.valueOf(ad.priceAmount),
                countryCurrency,
                params
        )
    }

    fun setUserParams(email: String? = null,
                      firstName: String? = null,
                      lastName: String? = null,
                      phone: String? = null,
                      gender: String? = null) {
        // Only email, names, phone and gender are supplied, and every other position is passed as
        // null.
        AppEventsLogger.setUserData(
                email,
                firstName,
                lastName,
                phone,
                null,
                gender,
                null,
                null,
                null,
                null
        )
    }

    private enum class Param {
        ID, GUID_OR_ID, CATEGORY, TARGET_PRICE, CURRENCY, RECEIPT_ID, TYPE, NAME, REGISTRATION_METHOD, CONTENT
    }

    /**
     * Registering here means every new session resets this singleton's dedup state.
     */
    init {
        sessionManager.addObserver(this)
    }
}
