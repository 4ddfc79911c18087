/*
 * Declares a presenter tied to a page view, reading the view's application context at
 * construction, and the view contract it drives: a title, a header and details pair, two form
 * fields and a submission confirmation.
 */
package ng.jiji.app.pages.blocked_user;

import android.content.Context;

import ng.jiji.app.common.page.base.view.IBasePageView;
import ng.jiji.base.presenter.BasePresenter;
import ng.jiji.bl_entities.profile.BlockedInfo;
import ng.jiji.fields.fields.IFormField;

public class BlockedPresenter extends BasePresenter<BlockedPresenter.IView> {

    private BlockedInfo info;
    private String header;
    private String details;

    private final Context appContext;

    public BlockedPresenter(IView view) {
        super(view);
        // The view must already provide its application context, because it is read here during
        // construction.
        appContext = view.getApplicationContext();
    }

    public void present() {

    }

    public interface IView extends IBasePageView {

        void showPageTitle(String title);

        void showBlockDetails(String header, String details);

        /**
         * Both fields arrive in one call, with email first and phone second.
         */
        void showFields(IFormField emailField, IFormField phoneField);

        void showFormSuccessfullySubmitted();

    }

}
