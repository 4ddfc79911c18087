/*
 * Keeps the buyer's delivery purchases in a local database cache in front of a paged server
 * download, with cache freshness held in memory. The constructor fills the inherited localStorage
 * and remoteStorage fields with the two nested helpers. A single timestamp decides the cache
 * state: zero means empty, and a set time counts as fresh for ten seconds after it. Because the
 * timestamp lives only in this instance, a new provider reports EMPTY even when the database
 * already holds purchases.
 */
package ng.jiji.app.storage.repository.delivery;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import ng.jiji.app.JijiApp;
import ng.jiji.app.common.entities.delivery.PurchaseItem;
import ng.jiji.app.storage.dbs.DeliveryDB;
import ng.jiji.app.storage.repository.base.BaseRemoteCachedProvider;
import ng.jiji.app.storage.repository.base.BaseRemoteProvider;
import ng.jiji.app.storage.repository.base.IAsyncProvider;
import ng.jiji.app.storage.repository.base.IAsyncStorage;
import ng.jiji.app.storage.repository.base.ProviderResponse;
import ng.jiji.networking.base.OnFinish;
import ng.jiji.utils.interfaces.ICancellable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryPurchasesProvider extends BaseRemoteCachedProvider<PurchaseItem> {

    /**
     * Ten seconds, converted to milliseconds to match System.currentTimeMillis.
     */
    private static final long CACHE_EXPIRATION_PERIOD = TimeUnit.SECONDS.toMillis(10);

    /**
     * Time of the last FRESH mark in epoch milliseconds; zero means there is no usable cache.
     */
    private long cacheTime = 0L;

    public DeliveryPurchasesProvider(@NonNull Context context) {
        super();

        localStorage = new PurchasesCacheProvider(context);
        remoteStorage = new PurchasesRemoteProvider(context);
    }

    @NonNull
    @Override
    protected CacheState getCacheState() {
        // Example: marked FRESH at 2,000,000 ms, it reads FRESH up to and including 2,010,000 ms
        // and EXPIRED from 2,010,001 ms onward.
        if (cacheTime == 0) {
            return CacheState.EMPTY;
        } else if (System.currentTimeMillis() > (cacheTime + CACHE_EXPIRATION_PERIOD)) {
            return CacheState.EXPIRED;
        } else {
            return CacheState.FRESH;
        }
    }

    @Override
    protected void setCacheState(@NonNull CacheState state) {
        // EMPTY and EXPIRED both clear the timestamp, so a later getCacheState call returns EMPTY
        // in either case.
        switch (state) {
            case FRESH: cacheTime = System.currentTimeMillis(); break;
            case EMPTY:
            case EXPIRED: cacheTime = 0L; break;
        }
    }

    /**
     * Database-backed local side, which forwards each storage call to DeliveryDB's purchase
     * methods.
     */
    private static class PurchasesCacheProvider implements IAsyncStorage<PurchaseItem> {

        private DeliveryDB db;

        PurchasesCacheProvider(@NonNull Context context) {
            db = new DeliveryDB(context);
        }

        @Override
        public void addItems(@Nullable List<PurchaseItem> items, boolean removeOld) {
            db.addPurchases(items, removeOld);
        }

        @Override
        public void remove(PurchaseItem item) {
            db.removePurchase(item);
        }

        @Override
        public void clearItems() {
            // Clears by calling the add method with no items and removeOld set.
            db.addPurchases(null, true);
        }

        @Override
        public void getNextItems(@NonNull IAsyncProvider.ResultCallback<PurchaseItem> callback) {
            // The callback fires synchronously, inside this call, and always with a SUCCESS
            // status.
            callback.onResult(db.getAllPurchases(100), new ProviderResponse(ProviderResponse.Status.SUCCESS, 1, false));
        }
    }

    /**
     * Network side, which pulls purchase pages from the buyer purchases API and turns the JSON
     * into PurchaseItem objects.
     */
    private static class PurchasesRemoteProvider extends BaseRemoteProvider<PurchaseItem> {
        PurchasesRemoteProvider(@NonNull Context context) {
            super(context);
        }

        @Override
        protected PurchaseItem parseJSONItem(@NonNull JSONObject jsonItem) throws JSONException {
            return new PurchaseItem(jsonItem);
        }

        @Override
        protected boolean parseHasMore(JSONObject jsonObject, boolean previousValue) {
            // An absent or JSON-null has_more key keeps the earlier value; otherwise the flag in
            // the response wins.
            return jsonObject.isNull("has_more") ?
                    previousValue : jsonObject.optBoolean("has_more");
        }

        @Nullable
        @Override
        protected JSONArray parseItemsJSONArray(@NonNull JSONObject jsonResponse) {
            // Takes the first of three keys that holds an array, in this order; it returns null
            // when none of them does.
            JSONArray array = jsonResponse.optJSONArray("results");
            if(array == null) array = jsonResponse.optJSONArray("adverts");
            if(array == null) array = jsonResponse.optJSONArray("result");

            return array;
        }

        @Override
        protected ICancellable downloadMoreItems(@NonNull OnFinish onFinish) {
            // Requests the next page number and returns a handle that can cancel the download.
            return JijiApp.app().getApi().buyerPurchases(getNextPage(), onFinish);
        }
    }
}
