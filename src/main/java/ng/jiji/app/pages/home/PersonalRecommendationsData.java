/*
 * Holds one parsed recommendations response in final fields: the recommendation list (null when
 * the response had no pages array), the status string, and whether more results are available.
 */
package ng.jiji.app.pages.home;

import java.util.List;

class PersonalRecommendationsData {

    private final List<PersonalRecommendation> recommendations;
    private final String status;
    private final boolean hasMore;

    PersonalRecommendationsData(List<PersonalRecommendation> recommendations, String status, boolean hasMore) {
        this.recommendations = recommendations;
        this.status = status;
        this.hasMore = hasMore;
    }

    public String getStatus() {
        return status;
    }

    public List<PersonalRecommendation> getRecommendations() {
        return recommendations;
    }

    public boolean hasMore() {
        return hasMore;
    }
}
