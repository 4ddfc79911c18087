/*
 * Page for creating or editing a CV, built on the shared post-ad page with images and driven by a
 * lazily created PostCVPresenter. Whether the presenter reports a newly begun advert decides the
 * title, the send button label, the clear button's visibility and the success message. A pending
 * job to apply to adds an apply step to the button label.
 */
package ng.jiji.app.pages.postad.views;

import android.content.Context;
import android.view.View;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.pages.postad.model.PostAdModel;
import ng.jiji.app.pages.postad.model.PostAdResponse;
import ng.jiji.app.pages.postad.presenters.PostCVPresenter;
import ng.jiji.app.storage.attributes.AttributesGateway;
import ng.jiji.app.storage.attributes.AttributesModel;
import ng.jiji.views.fields.IFieldView;

public class PostCVPage extends BasePostAdWithImagesPage implements IPostCVAdView {

    private PostCVPresenter presenter;

    public PostCVPage() {
        super();
        layout = R.layout.fragment_post_cv_new;
    }

    /**
     * Same lazy chain as the general post-ad page, but the presenter is a PostCVPresenter; later
     * calls return the same instance.
     */
    protected PostCVPresenter presenter() {
        if(presenter == null) {
            final Context context = getApplicationContext();
            final AttributesGateway gateway = new AttributesGateway(JijiApp.app().getApiService());
            final AttributesModel attributesModel = new AttributesModel(context, gateway);
            final PostAdModel model = new PostAdModel(context, attributesModel);
            presenter = new PostCVPresenter(this, model);
        }
        return presenter;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        presenter();
    }

    @Override
    public void setFieldsEnabled(boolean enabled, boolean recursive) {
        super.setFieldsEnabled(enabled, recursive);
        if(recursive) {
            for (int i = userFieldsContainer.getChildCount() - 1; i >= 0; i--) {
                View v = userFieldsContainer.getChildAt(i);
                if (v instanceof IFieldView) {
                    ((IFieldView) v).setViewEnabled(enabled);
                    v.setAlpha(1f);
                }
            }
            for (int i = headersContainer.getChildCount() - 1; i >= 0; i--) {
                View v = headersContainer.getChildAt(i);
                v.setAlpha(1f);
            }
        }
    }

    @Override
    public void showAdvertPosted(int advertId, PostAdResponse posted) {
        if(presenter().isBegunAdvert())
            showInstantMessage(1000, R.string.cv_created);
        else
            showInstantMessage(1000, R.string.cv_edited_successfully);
    }

    /**
     * Before the presenter exists this returns the create title, because the edit title needs a
     * non-null presenter.
     */
    protected CharSequence getTitle() {
        return presenter != null && !presenter().isBegunAdvert() ? "Edit Your CV" : "Create Quick CV";
    }

    @Override
    public void setupButtonsAndBars() {
        final String sendButtonText;
        if (presenter().getJobToApply() != null) {
            if(presenter().isBegunAdvert())
                sendButtonText = "Create CV & Apply";
            else
                sendButtonText = "Edit CV & Apply";
        } else {
            if(presenter().isBegunAdvert())
                sendButtonText = "Create CV";
            else
                sendButtonText = "Edit CV";
        }
        // Clear is shown only for a new CV; the null checks allow either button to be absent.
        if(clearButton != null) clearButton.setVisibility(presenter().isBegunAdvert() ? View.VISIBLE : View.GONE);
        if(postAdButton != null) postAdButton.setText(sendButtonText);
        callbacks().topbar().setTitle(getTitle());
    }

}
