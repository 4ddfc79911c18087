package ng.jiji.categories.providers;

import ng.jiji.categories.entities.Category;

/**
 * Looks a category up by id; null when there is none.
 */
public interface ICategoryProvider {

    Category getCategory(int id) throws Exception;
}
