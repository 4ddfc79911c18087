/*
 * Form view for the post-advert page that opens the region and category tree pickers from the
 * fields' current values. The category picker also receives the advert id, which BasePostAdPage
 * sets after present().
 */
package ng.jiji.app.pages.postad.views;

import ng.jiji.app.common.page.form.view.BaseFormView;
import ng.jiji.app.pages.pickers.category.CategoryTreePickerActivity;
import ng.jiji.app.pages.pickers.region.RegionTreePickerActivity;
import ng.jiji.fields.fields.CategoryField;
import ng.jiji.fields.fields.RegionField;
import ng.jiji.views.page.IPageContext;

class PostAdFormView extends BaseFormView {

    /**
     * Stays 0 until setAdvertId is called.
     */
    private long advertId;

    PostAdFormView(IPageContext context) {
        super(context);
    }

    public void setAdvertId(long advertId) {
        this.advertId = advertId;
    }

    @Override
    protected void openRegionPicker(RegionField field) {
        // Passes the current region, the field's category id and whether parent regions may be
        // chosen; the last two arguments are null.
        RegionTreePickerActivity.start(
                context,
                field.getValue(),
                field.getCategoryId(),
                field.isParentAllowed(),
                null,
                null);
    }

    @Override
    protected void openCategoryPicker(CategoryField field) {
        // The field value is unboxed here, so it must be non-null when the picker opens; the fixed
        // parent category and the advert id are passed along.
        CategoryTreePickerActivity.start(
                context,
                field.getValue().intValue(),
                false,
                field.getFixedParentCategoryId(),
                advertId);
    }
}
