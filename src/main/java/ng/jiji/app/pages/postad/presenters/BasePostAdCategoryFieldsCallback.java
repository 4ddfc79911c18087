/*
 * Carries the category id and reset flag of a category-fields request, then forwards both with the
 * network response to the presenter's onCategoryFieldsResult.
 */
package ng.jiji.app.pages.postad.presenters;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;

public final class BasePostAdCategoryFieldsCallback implements INetworkRequestCallback {

    public final BasePostAdPresenter presenter;
    public final int categoryId;
    public final boolean resetValues;

    public BasePostAdCategoryFieldsCallback(
            BasePostAdPresenter presenter, int categoryId, boolean resetValues
    ) {
        this.presenter = presenter;
        this.categoryId = categoryId;
        this.resetValues = resetValues;
    }

    @Override
    public final void onResult(NetworkResponse r) {
        // The values captured at construction are handed back unchanged, alongside the response.
        presenter.onCategoryFieldsResult(categoryId, resetValues, r);
    }
}
