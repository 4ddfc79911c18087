package ng.jiji.categories.providers;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.Set;

import ng.jiji.categories.entities.Category;
import ng.jiji.utils.interfaces.ITreeItemProvider;

/**
 * The category tree and what is known of each category. Ids of 0 or less are no category.
 */
public interface ICategoriesProvider extends ICategoryProvider, ITreeItemProvider<Category> {

    /**
     * Category id to its parent's id, for the given ids.
     */
    Map<Integer, Integer> findParentCategoryIds(Set<Integer> ids) throws Exception;

    List<Category> getChildCategories(int parentCategoryId, boolean includeGrands) throws Exception;

    String getCategoryTitle(int categoryId) throws Exception;

    String getCategorySlug(int id) throws Exception;

    float getCategoryTargetPrice(int categoryId) throws Exception;

    int getParentCategoryId(int id) throws Exception;

    /**
     * The root of the category's branch (the category itself for a root).
     */
    int getTopCategoryId(int id) throws Exception;

    int getCategoryId(String slug) throws Exception;

    boolean isValidCategoryId(int categoryId) throws Exception;

    /**
     * The categories where adverts cannot be posted; null when unknown.
     */
    Set<Integer> getReadOnlyCategoryIds(Context context);
}
