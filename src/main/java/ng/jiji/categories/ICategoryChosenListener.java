package ng.jiji.categories;

import ng.jiji.categories.entities.Category;

/**
 * Told of the category the user picked.
 */
public interface ICategoryChosenListener {

    void onCategoryChosen(Category category);
}
