package ng.jiji.app.views.searchbar;

import java.util.Map;

/**
 * A page whose search bar starts searches through SearchBar.DefaultSearchListener: it keeps the
 * query in its state and gives the params the suggestions are limited to (null for none).
 */
public interface ISearchRequestPage {

    void saveQueryToPageState(String query);

    Map<String, String> extractSearchParams();
}
