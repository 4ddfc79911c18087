package ng.jiji.datasets;

import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.bl_entities.filters.TopSelectionFilter;

/**
 * What the app knows of some categories without asking: the jobs and CV branches, and the top
 * categories that open their own page of subcategories. Category icons and top selection filters
 * are not bundled: there are none.
 */
public class CategoriesCache {

    private static final int JOBS = 47;
    private static final int CVS = 110;

    private static final int[] TOP_CATEGORIES = {
            1, 3, 4, 5, 6, 7, 8, 9, 23, 24, 27, 47, 59, 110, 140, 290
    };

    public static boolean isJob(int topCategoryId) {
        return topCategoryId == JOBS;
    }

    public static boolean isCV(int topCategoryId) {
        return topCategoryId == CVS;
    }

    public static boolean hasOwnCategoryPage(int categoryId) {
        for (int id : TOP_CATEGORIES) {
            if (id == categoryId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a category's search page is kept free of sponsored adverts; none is.
     */
    public static boolean isSponsoredAdsDisabled(String categorySlug) {
        return false;
    }

    /**
     * A new list each call, which the caller may add to.
     */
    public static List<TopSelectionFilter> getTopSelectionFilters(int categoryId) {
        return new ArrayList<>();
    }

    public static SparseIntArray getTopCategoryIcons() {
        return new SparseIntArray();
    }

    public static boolean isCategoryWithIcons(int categoryId) {
        return false;
    }

    public static SparseIntArray getIconsForCategory(int categoryId) {
        return null;
    }
}
