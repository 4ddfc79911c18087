package ng.jiji.bl_entities.opinion;

import java.util.List;

import ng.jiji.bl_entities.response.BaseApiResponse;

/**
 * One page of opinions: the list, and the URL of the next page when there is more.
 */
public class OpinionsListResponse extends BaseApiResponse {

    private List<OpinionItem> opinionsList;
    private String nextUrl;
    private boolean hasMore;

    public List<OpinionItem> getOpinionsList() {
        return opinionsList;
    }

    void setOpinionsList(List<OpinionItem> opinionsList) {
        this.opinionsList = opinionsList;
    }

    public String getNextUrl() {
        return nextUrl;
    }

    void setNextUrl(String nextUrl) {
        this.nextUrl = nextUrl;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
