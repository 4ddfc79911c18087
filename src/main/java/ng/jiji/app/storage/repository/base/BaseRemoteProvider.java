package ng.jiji.app.storage.repository.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.networking.base.OnFinish;
import ng.jiji.utils.interfaces.ICancellable;
import ng.jiji.utils.interfaces.Status;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages of items downloaded from the API, numbered from 1. Subclasses say how to download a page
 * and how to read the items out of the response.
 */
public abstract class BaseRemoteProvider<T> implements IAsyncProvider<T> {

    protected final Context appContext;
    private int nextPage = 1;
    private boolean hasMore = true;

    protected BaseRemoteProvider(Context context) {
        this.appContext = context.getApplicationContext();
    }

    protected abstract T parseJSONItem(JSONObject jsonItem) throws JSONException;

    protected abstract boolean parseHasMore(JSONObject jsonObject, boolean previousValue);

    protected abstract JSONArray parseItemsJSONArray(JSONObject jsonResponse);

    protected abstract ICancellable downloadMoreItems(OnFinish onFinish);

    protected int getNextPage() {
        return nextPage;
    }

    public boolean isFirstPage() {
        return nextPage == 1;
    }

    /**
     * Starts again from the first page.
     */
    public void reset() {
        nextPage = 1;
        hasMore = true;
    }

    /**
     * Items that fail to parse are left out of the page.
     */
    @Override
    public void getNextItems(IAsyncProvider.ResultCallback<T> callback) {
        final int page = nextPage;
        downloadMoreItems((response, status) -> {
            if (status != Status.S_OK || response == null) {
                callback.onResult(null, new ProviderResponse(ProviderResponse.Status.ERROR, page, hasMore));
                return;
            }
            List<T> items = new ArrayList<>();
            JSONArray array = parseItemsJSONArray(response);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.optJSONObject(i);
                    if (json == null) {
                        continue;
                    }
                    try {
                        items.add(parseJSONItem(json));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            hasMore = parseHasMore(response, hasMore && !items.isEmpty());
            nextPage = page + 1;
            callback.onResult(items, new ProviderResponse(ProviderResponse.Status.SUCCESS, page, hasMore));
        });
    }
}
