/*
 * Page for posting a general ad with images, using the fragment_post_ad_new layout and a
 * PostAdPresenter that is created on first use.
 */
package ng.jiji.app.pages.postad.views;

import android.content.Context;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.pages.postad.model.PostAdModel;
import ng.jiji.app.pages.postad.presenters.PostAdPresenter;
import ng.jiji.app.storage.attributes.AttributesGateway;
import ng.jiji.app.storage.attributes.AttributesModel;

public class PostAdPage extends BasePostAdWithImagesPage implements IPostAdView {

    private PostAdPresenter presenter;

    public PostAdPage() {
        super();
        layout = R.layout.fragment_post_ad_new;
    }

    /**
     * Builds the presenter lazily with its chain of API gateway, attributes model and post-ad
     * model on the application context; later calls return the same instance.
     */
    protected PostAdPresenter presenter() {
        if(presenter == null) {
            final Context context = getApplicationContext();
            final AttributesGateway gateway = new AttributesGateway(JijiApp.app().getApiService());
            final AttributesModel attributesModel = new AttributesModel(context, gateway);
            final PostAdModel model = new PostAdModel(context, attributesModel);
            presenter = new PostAdPresenter(this, model);
        }
        return presenter;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        presenter();
    }
}
