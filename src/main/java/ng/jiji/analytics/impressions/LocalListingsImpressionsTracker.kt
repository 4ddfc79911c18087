/*
 * Wraps another IListingCTRTracker so impressions from local listings, which arrive without a
 * listing id, can still be tracked. Impressions that already carry an id pass straight through.
 * The others are queued with their params until finishListing, which requests an id using the type
 * and count from setLocalListingParams, replays the queue with that id, and then finishes the
 * inner tracker. The queue and params share one lock, and the other calls delegate directly.
 */
package ng.jiji.analytics.impressions

import java.util.LinkedList
import java.util.Queue

import ng.jiji.analytics.events.Event
import ng.jiji.analytics.events.IEventsLogger
import ng.jiji.networking.base.INetworkRequestCallback
import ng.jiji.networking.base.NetworkResponse

class LocalListingsImpressionsTracker(
    private val impressionsTracker: IListingCTRTracker,
    private val listingIdProvider: IListingIdProvider,
    private val analytics: IEventsLogger
) : IListingCTRTracker {

    private val impressionsQueue: Queue<IImpressionItem> = LinkedList()

    private var listingParams: IListingParams? = null

    /**
     * lateinit: setLocalListingParams must run before a finishListing that has queued impressions,
     * or reading this throws UninitializedPropertyAccessException.
     */
    private lateinit var listingType: ListingType

    private var itemsCount = 0

    override fun onImpression(item: IImpressionItem, params: IListingParams) {
        if(params.listingId != null) {
            impressionsTracker.onImpression(item, params)
        } else {
            // no listing id yet: keep the impression until one is obtained in finishListing
            synchronized(impressionsQueue) {
                // Only the params of the latest queued impression are kept, and every replayed
                // item reuses them.
                listingParams = params
                impressionsQueue.add(item)
            }
            // A click marks the inner tracker's conditions as met, and finishListing needs that
            // before it requests an id for the queue.
            if (item.isClick) {
                impressionsTracker.setListingTrackingConditionsMet(true)
            }
        }
    }


    override fun setListingTrackingConditionsMet(isMet: Boolean) {
        impressionsTracker.setListingTrackingConditionsMet(isMet)
    }

    override fun checkListingTrackingConditionsMet(): Boolean {
        return impressionsTracker.checkListingTrackingConditionsMet()
    }

    fun setLocalListingParams(type: ListingType, count: Int) {
        this.listingType = type
        this.itemsCount = count
    }

    override fun startNewListing() {
        impressionsTracker.startNewListing()
    }

    override fun finishListing(forceFlushAllOfUntrackedImpressions: Boolean) {
        val localListingParams: IListingParams?
        val impressions: List<IImpressionItem>
        // The queue is copied and cleared under the lock, so impressions that arrive during the
        // async id request start a fresh batch.
        synchronized(impressionsQueue) {
            localListingParams = listingParams
            impressions = impressionsQueue.toList()
            impressionsQueue.clear()
        }
        if(impressions.isNotEmpty() && impressionsTracker.checkListingTrackingConditionsMet()) {
            listingIdProvider.provideListingId(
                listingType,
                itemsCount,
                object : INetworkRequestCallback<String> {
                    override fun onResult(response: NetworkResponse<String>) {
                        if (response.isSuccess) {
                            // Missing params fall back to an adsHash of 0 and a null page args and
                            // page type.
                            val newListingParams = ListingParams(
                                response.result,
                                localListingParams?.adsHash ?: 0,
                                localListingParams?.pageArgs,
                                localListingParams?.pageType
                            )
                            for (item in impressions) {
                                impressionsTracker.onImpression(item, newListingParams)
                            }
                            impressionsTracker.finishListing(forceFlushAllOfUntrackedImpressions)
                        } else {
                            // On failure the already-cleared impressions are dropped and the inner
                            // finishListing is not called; only a non-fatal event is logged.
                            analytics.log(
                                Event.NonFatal(
                                    RuntimeException(
                                        response.errorBody?.toString()
                                            ?: "failed to create listing id"
                                    )
                                )
                            )
                        }
                    }
                })
        } else {
            impressionsTracker.finishListing(forceFlushAllOfUntrackedImpressions)
        }
    }

}
