/*
 * Keeps the seller's delivery orders in a local database cache in front of a paged server
 * download, with cache freshness held in memory. The constructor fills the inherited localStorage
 * and remoteStorage fields with the two nested helpers. Freshness comes from one timestamp: zero
 * means empty, and a set time stays fresh for ten seconds. Because the timestamp lives only in
 * this instance, a new provider reports EMPTY even when the database already holds orders.
 */
package ng.jiji.app.storage.repository.delivery;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import ng.jiji.app.JijiApp;
import ng.jiji.app.common.entities.delivery.OrderItem;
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

public class DeliveryOrdersProvider extends BaseRemoteCachedProvider<OrderItem> {

    /**
     * Ten seconds, in milliseconds, which is the unit System.currentTimeMillis uses.
     */
    private static final long CACHE_EXPIRATION_PERIOD = TimeUnit.SECONDS.toMillis(10);

    /**
     * Time of the last FRESH mark in epoch milliseconds; zero is the marker for no usable cache.
     */
    private long cacheTime = 0L;

    public DeliveryOrdersProvider(@NonNull Context context) {
        super();

        localStorage = new OrdersCacheProvider(context);
        remoteStorage = new OrdersRemoteProvider(context);
    }

    @NonNull
    @Override
    protected CacheState getCacheState() {
        // Example: marked FRESH at 1,000,000 ms, it stays FRESH through 1,010,000 ms, because the
        // comparison is strictly greater, and turns EXPIRED from 1,010,001 ms.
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
        // EMPTY and EXPIRED both reset the timestamp to zero, so after either one getCacheState
        // reports EMPTY, not EXPIRED.
        switch (state) {
            case FRESH: cacheTime = System.currentTimeMillis(); break;
            case EMPTY:
            case EXPIRED: cacheTime = 0L; break;
        }
    }

    /**
     * Database-backed local side, which passes each storage call straight to DeliveryDB's order
     * methods.
     */
    private static class OrdersCacheProvider implements IAsyncStorage<OrderItem> {

        private DeliveryDB db;

        OrdersCacheProvider(@NonNull Context context) {
            db = new DeliveryDB(context);
        }

        @Override
        public void addItems(@Nullable List<OrderItem> items, boolean removeOld) {
            db.addOrders(items, removeOld);
        }

        @Override
        public void remove(OrderItem item) {
            db.removeOrder(item);
        }

        @Override
        public void clearItems() {
            // Clears through the add path, passing no new items with removeOld set.
            db.addOrders(null, true);
        }

        @Override
        public void getNextItems(@NonNull IAsyncProvider.ResultCallback<OrderItem> callback) {
            // Answers synchronously, before this method returns, and always with a SUCCESS status.
            callback.onResult(db.getAllOrders(100), new ProviderResponse(ProviderResponse.Status.SUCCESS, 1, false));
        }
    }

    /**
     * Network side, which pulls order pages from the seller orders API and turns the JSON into
     * OrderItem objects.
     */
    private static class OrdersRemoteProvider extends BaseRemoteProvider<OrderItem> {
        OrdersRemoteProvider(@NonNull Context context) {
            super(context);
        }

        @Override
        protected OrderItem parseJSONItem(@NonNull JSONObject jsonItem) throws JSONException {
            return new OrderItem(jsonItem);
        }

        @Override
        protected boolean parseHasMore(@Nullable JSONObject jsonObject, boolean previousValue) {
            // When the response is null, or the key is absent or JSON null, the earlier has-more
            // value is kept.
            if(jsonObject != null && !jsonObject.isNull("has_more"))
                return jsonObject.optBoolean("has_more");
            else return previousValue;
        }

        @Nullable
        @Override
        protected JSONArray parseItemsJSONArray(@NonNull JSONObject jsonResponse) {
            // Tries three keys in turn and takes the first one that holds an array; optJSONArray
            // gives null for a missing or non-array value, so the result is null when none match.
            JSONArray array = jsonResponse.optJSONArray("results");
            if(array == null) array = jsonResponse.optJSONArray("adverts");
            if(array == null) array = jsonResponse.optJSONArray("result");

            return array;
        }

        @Override
        protected ICancellable downloadMoreItems(@NonNull OnFinish onFinish) {
            // Asks for the page after the last one loaded and returns a handle that can cancel the
            // request.
            return JijiApp.app().getApi().sellerOrders(getNextPage(), onFinish);
        }
    }
}
