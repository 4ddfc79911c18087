/*
 * Hosts the category picker screen and defines its Intent contract. The static start and
 * createIntent methods write the Param extras that CategoryPresenter.setInitialData reads.
 * pickItemAndFinish returns the choice under Param.CATEGORY, and parseIntent reads it back in the
 * caller. The presenter and the item view factory are created lazily and then reused.
 */
package ng.jiji.app.pages.pickers.category;

import android.content.Intent;
import android.util.SparseIntArray;

import ng.jiji.app.pages.pickers.tree.BaseTreePickerActivity;
import ng.jiji.base.presenter.TreePickerPresenter;
import ng.jiji.base.view.ITreePickerView;
import ng.jiji.categories.ICategoryChosenListener;
import ng.jiji.categories.entities.Category;
import ng.jiji.views.page.IPageContext;
import ng.jiji.views.recyclerview.CheckableTextViewHolder;
import ng.jiji.views.recyclerview.IItemViewHolderFactory;

import org.json.JSONArray;

public class CategoryTreePickerActivity
        extends BaseTreePickerActivity<Category, CheckableTextViewHolder> {

    /**
     * Request code passed by start; callers match it when the result arrives.
     */
    public static final int PICK_CATEGORY_REQUEST_CODE = 2915;

    private CategoryPresenter lastPresenter;
    private CategoryViewFactory lastItemView;

    @Override
    protected TreePickerPresenter<Category, ? extends ITreePickerView<Category>> presenter() {
        // Created once and cached, so repeated calls share the same presenter state.
        if (lastPresenter == null) {
            lastPresenter = new CategoryPresenter(this);
        }
        return lastPresenter;
    }

    @Override
    protected IItemViewHolderFactory<CheckableTextViewHolder, Category> itemViewFactory() {
        if (lastItemView == null) {
            lastItemView = new CategoryViewFactory(this);
        }
        return lastItemView;
    }

    @Override
    public void pickItemAndFinish(Category chosen) {
        Intent result = new Intent();
        // A null choice, or one with id <= 0 such as the root "All Categories" row, is returned as
        // Category.ALL_CATEGORIES.
        if (chosen != null && chosen.id > 0)
            result.putExtra(Param.CATEGORY, chosen);
        else
            result.putExtra(Param.CATEGORY, Category.ALL_CATEGORIES);
        setResult(RESULT_OK, result);
        finish();
    }

    public static void start(
            IPageContext context,
            int categoryId, boolean parentCategoryAllowed,
            int parentCategoryId, long advertId
    ) {
        start(context, categoryId, parentCategoryAllowed, parentCategoryId, advertId, null);
    }

    public static void start(
            IPageContext context,
            int categoryId, boolean parentCategoryAllowed,
            int parentCategoryId, long advertId, SparseIntArray counts
    ) {
        context.startActivityForResult(
            createIntent(context, categoryId, parentCategoryAllowed, parentCategoryId, advertId, counts),
            PICK_CATEGORY_REQUEST_CODE
        );
    }

    public static Intent createIntent(
            IPageContext context,
            int categoryId, boolean parentCategoryAllowed,
            int parentCategoryId, long advertId, SparseIntArray counts
    ) {
        Intent i = new Intent(context.getActivityContext(), CategoryTreePickerActivity.class);
        i.putExtra(Param.ID, categoryId);
        i.putExtra(Param.PARENT_ALLOWED, parentCategoryAllowed);
        // Only a positive advert id marks the pick as part of posting an ad, which makes the
        // presenter exclude read-only categories.
        if (advertId > 0) {
            i.putExtra(Param.FOR_POST_AD, true);
            i.putExtra(Param.POST_ADVERT_ID, advertId);
        }
        if (parentCategoryId > 0)
            i.putExtra(Param.FIXED_PARENT_ID, parentCategoryId);
        // Counts travel as a JSON string of [id, count] pairs. A SparseIntArray holding {3: 12, 0:
        // 40} is written in key order as [[0,40],[3,12]].
        if (counts != null) {
            try {
                JSONArray arr = new JSONArray();
                for (int ind = 0, size = counts.size(); ind < size; ++ind) {
                    JSONArray counter = new JSONArray();
                    counter.put(counts.keyAt(ind));
                    counter.put(counts.valueAt(ind));
                    arr.put(counter);
                }
                i.putExtra(Param.COUNTS, arr.toString());
            } catch (Exception e) {
                // A failure here drops only the counts extra; the Intent is still returned.
                e.printStackTrace();
            }
        }
        return i;
    }

    /**
     * Calls the listener only when the result carries a category. Errors are printed, and they
     * stop the listener from being called.
     */
    public static void parseIntent(Intent intent, ICategoryChosenListener listener) {
        try {
            Category category = intent.getParcelableExtra(Param.CATEGORY);
            if (category != null)
                listener.onCategoryChosen(category);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Extra keys shared with CategoryPresenter. CATEGORY and CATEGORY_IDS are public for callers
     * outside this package, and the rest are package-private.
     */
    public final static class Param {

        public final static String CATEGORY = "category";
        public final static String CATEGORY_IDS = "category_ids";

        final static String ID = "id";
        final static String PARENT_ALLOWED = "allow_choose_parent";

        final static String FOR_POST_AD = "for_post_ad";
        final static String POST_ADVERT_ID = "post_advert_id";

        final static String FLAGS = "flags";
        final static String FIXED_PARENT_ID = "fixed_parent_id";
        final static String COUNTS = "counts";
    }
}
