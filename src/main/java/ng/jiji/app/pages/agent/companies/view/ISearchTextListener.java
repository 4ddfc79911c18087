package ng.jiji.app.pages.agent.companies.view;

/**
 * Gets the text of a search bar when the user starts the search.
 */
public interface ISearchTextListener {

    void search(String text);
}
