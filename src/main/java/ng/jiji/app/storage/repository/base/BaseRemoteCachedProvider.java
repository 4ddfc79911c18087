package ng.jiji.app.storage.repository.base;

import java.util.List;

/**
 * A remote provider with a local cache in front of its first page: while the cache is fresh the
 * first page comes from it; otherwise it is downloaded, and what is downloaded is stored (the
 * first page replacing what the cache held).
 */
public abstract class BaseRemoteCachedProvider<T> implements IAsyncProvider<T> {

    protected enum CacheState {
        EMPTY,
        EXPIRED,
        FRESH
    }

    protected IAsyncStorage<T> localStorage;
    protected BaseRemoteProvider<T> remoteStorage;

    protected BaseRemoteCachedProvider() {
    }

    protected abstract CacheState getCacheState();

    protected abstract void setCacheState(CacheState state);

    @Override
    public void getNextItems(IAsyncProvider.ResultCallback<T> callback) {
        final boolean firstPage = remoteStorage.isFirstPage();
        if (firstPage && getCacheState() == CacheState.FRESH) {
            localStorage.getNextItems(callback);
            return;
        }
        remoteStorage.getNextItems((List<T> items, ProviderResponse response) -> {
            if (response.getStatus() == ProviderResponse.Status.SUCCESS && items != null) {
                localStorage.addItems(items, firstPage);
                if (firstPage) {
                    setCacheState(CacheState.FRESH);
                }
            }
            callback.onResult(items, response);
        });
    }

    /**
     * Forgets everything cached, so that the next request downloads the first page again.
     */
    public void resetCache() {
        localStorage.clearItems();
        setCacheState(CacheState.EMPTY);
        remoteStorage.reset();
    }
}
