/*
 * Declares a search that returns the categories matching a text.
 */
package ng.jiji.app.pages.pickers.category;

import java.util.List;

import ng.jiji.categories.entities.Category;

interface ICategoryModel {

    List<? extends Category> searchCategories(String search);

}
