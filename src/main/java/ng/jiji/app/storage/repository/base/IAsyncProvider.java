package ng.jiji.app.storage.repository.base;

import java.util.List;

/**
 * A paged source of items that answers asynchronously, one page per call.
 */
public interface IAsyncProvider<T> {

    interface ResultCallback<T> {
        /**
         * @param items the next page of items, or null on failure
         */
        void onResult(List<T> items, ProviderResponse response);
    }

    void getNextItems(ResultCallback<T> callback);
}
