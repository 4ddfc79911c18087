package ng.jiji.app.storage.repository.base;

/**
 * How a provider's page request went: its status, the page number and whether more pages follow.
 */
public class ProviderResponse {

    public enum Status {
        SUCCESS,
        ERROR
    }

    private final Status status;
    private final int page;
    private final boolean hasMore;

    public ProviderResponse(Status status, int page, boolean hasMore) {
        this.status = status;
        this.page = page;
        this.hasMore = hasMore;
    }

    public Status getStatus() {
        return status;
    }

    public int getPage() {
        return page;
    }

    public boolean hasMore() {
        return hasMore;
    }
}
