package ng.jiji.app.pages.search_filters;

import ng.jiji.app.pages.search_filters.view.IFilteredView;
import ng.jiji.bl_entities.search.SearchRequest;

/**
 * List of callback methods that create pages requests
 */

public interface ISearchFilterCallbacks extends IFilteredView {

    /**
     * Receives the request restored from the result intent by parseIntent.
     */
    void applyFiltersToPage(SearchRequest searchRequest);

    void openFiltersForPage();
}
