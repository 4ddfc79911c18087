/*
 * A page base class that owns a form view, creates it when the page attaches, and passes state
 * saving and restoring, pause, picker requests and modal activity results on to it. It also places
 * field views into layouts and gives subclasses a hook for each view that is added.
 */
package ng.jiji.app.common.page.form.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.app.common.page.form.presenter.BaseFormPresenter;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.fields.fields.IAttributedFormField;

public abstract class BaseFormPage
        extends BasePage implements IBaseFormView {

    protected BaseFormView formView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The form view is created on attach, so it already exists when the page later restores
        // state, pauses or receives results. Subclasses can supply their own form view by
        // overriding createFormView.
        formView = createFormView();
    }

    protected BaseFormView createFormView() {
        return new BaseFormView(BaseFormPage.this);
    }

    @Override
    abstract protected BaseFormPresenter<? extends IBaseFormView> presenter();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        formView.saveToState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The form view's onStop is called from onPause, not from onStop.
        formView.onStop();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        formView.loadFromState(savedInstanceState);
    }

    @Override
    public void openFieldValuePicker(BaseFormField<?> field) {
        // Requests to open a picker are ignored while the page is finishing.
        if (!isFinishing()) {
            formView.openFieldValuePicker(field);
        }
    }

    @Override
    protected void onModalActivityResult(int requestCode, int resultCode, Intent intent) {
        // The form view gets the result first, along with the presenter that will route the picked
        // value. Only results it does not handle go on to the superclass.
        if(!formView.handleActivityResult(requestCode, resultCode, intent, presenter())) {
            super.onModalActivityResult(requestCode, resultCode, intent);
        }
    }

    protected void showFieldsInLayout(List<? extends IAttributedFormField> fields, LinearLayout layout, boolean setTag) {
        // Null entries from the form view are skipped. Hiding the keyboard on touches outside the
        // fields is set up once, after every field view has been added.
        for(View v : formView.showFieldsInLayout(fields, layout, setTag)) {
            if(v != null) {
                onFieldViewAdded(v);
            }
        }
        callbacks().setupHideKeyboardOnTouchOutside(layout);
    }

    /**
     * This hook does nothing by default. Subclasses override it to adjust each field view that is
     * added.
     */
    protected void onFieldViewAdded(View view) {}
}
