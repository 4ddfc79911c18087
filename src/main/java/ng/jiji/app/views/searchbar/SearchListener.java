package ng.jiji.app.views.searchbar;

import java.util.Map;

/**
 * Receives what the search bar asks for: a search for the typed or picked text, a redirect to
 * the page of an autocomplete item, and the page's search params for the suggestions (null for
 * none).
 */
public interface SearchListener {

    void onSearchRequest(String query);

    void onPageRedirect(String url, String title, String text);

    Map<String, String> extractParams();
}
