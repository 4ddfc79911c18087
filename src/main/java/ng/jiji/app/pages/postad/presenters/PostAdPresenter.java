/*
 * Binds the premium post-ad presenter to the IPostAdView view type and adds no behaviour of its
 * own.
 */
package ng.jiji.app.pages.postad.presenters;

import ng.jiji.app.pages.postad.model.IPostAdModel;
import ng.jiji.app.pages.postad.views.IPostAdView;

public class PostAdPresenter extends BasePostAdPremiumPresenter<IPostAdView> {

    public PostAdPresenter(IPostAdView view, IPostAdModel model) {
        super(view, model);
    }
}
