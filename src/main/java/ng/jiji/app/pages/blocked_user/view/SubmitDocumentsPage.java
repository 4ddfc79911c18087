/*
 * Shows the page a blocked account uses to fill in a form and submit documents, driven by
 * SubmitDocumentsPresenter through the IView methods the page implements. onViewCreated gives the
 * presenter the navigation request and any saved state, binds the views, and then calls present(),
 * after which the presenter can update the page through show* calls. File fields open a system
 * chooser once storage permissions are ensured, and the chosen Uri goes back to the presenter. A
 * successful submit shows a dialog, and closing it returns to home with history cleared.
 */
package ng.jiji.app.pages.blocked_user.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.annimon.stream.Stream;

import java.util.List;

import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.form.view.BaseFormPage;
import ng.jiji.app.common.page.form.view.BaseFormView;
import ng.jiji.app.fields.DefaultFieldViewFactory;
import ng.jiji.app.navigation.NavigationParams;
import ng.jiji.app.pages.blocked_user.SubmitDocumentsPresenter;
import ng.jiji.app.views.bars.BarAppearance;
import ng.jiji.app.windows.SmallDialogs;
import ng.jiji.bl_entities.fields.IFieldValue;
import ng.jiji.fields.fields.IAttributedFormField;
import ng.jiji.utils.files.FileUtils;
import ng.jiji.utils.texts.Strings;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.fields.IFieldView;
import ng.jiji.views.fields.file.AttachedFileView;
import ng.jiji.views.layouts.FormLayout;

@SuppressWarnings("all")
public class SubmitDocumentsPage extends BaseFormPage implements
        View.OnClickListener, SubmitDocumentsPresenter.IView,
        TextUtils.ILinkClickListener {

    /**
     * onModalActivityResult matches this code to recognise the file chooser's result; any other
     * request code goes to the superclass.
     */
    private static final int REQUEST_CHOOSER = 12345;

    private SubmitDocumentsPresenter presenter;

    private FormLayout formLayout;
    private LinearLayout fieldsContainer;
    private TextView alertView;
    private TextView moderatedDocsInfo;
    private TextView hintView;
    private View submit;

    /**
     * Selects the layout resource through the inherited layout field.
     */
    public SubmitDocumentsPage() {
        layout = R.layout.fragment_submit_documents;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is also created lazily in presenter(), so whichever runs first builds it
        // and both then share one instance.
        if (presenter == null) {
            presenter = new SubmitDocumentsPresenter(this);
        }
    }


    @Override
    protected BarAppearance getBottomBarAppearance() {
        return BarAppearance.HIDDEN;
    }


    @Override
    protected SubmitDocumentsPresenter presenter() {
        if (presenter == null) {
            presenter = new SubmitDocumentsPresenter(this);
        }
        return presenter;
    }


    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        // Order matters: the presenter receives its data before present() runs, and initSubviews
        // must bind the views first because show* methods such as showAlert and showLoadingState
        // use them without null checks.
        presenter.setInitialData(request, savedInstanceState);
        initSubviews(rootView);
        presenter.present();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the presenter write its state into the bundle, which setInitialData receives again
        // when the page is recreated.
        presenter.saveToState(request, outState);
    }


    private void initSubviews(View rootView) {
        formLayout = rootView.findViewById(R.id.form_header);
        fieldsContainer = rootView.findViewById(R.id.fields_panel);
        alertView = rootView.findViewById(R.id.alert);
        // The alert and submit views share this page's onClick, which dispatches on the view id.
        alertView.setOnClickListener(this);
        moderatedDocsInfo = rootView.findViewById(R.id.moderated_docs);
        hintView = rootView.findViewById(R.id.hint);
        submit = rootView.findViewById(R.id.submit);
        submit.setOnClickListener(this);
    }

    //region Overridden callbacks

    @Override
    public void showHeader(CharSequence header) {
        // A null or empty header leaves the current label unchanged, and the formLayout check
        // covers calls made before initSubviews.
        if (formLayout != null && header != null && header.length() > 0) {
            formLayout.setLabel(header);
            formLayout.setLabelBold(false);
            formLayout.setLabelTextSizePX(
                    getResources().getDimensionPixelSize(R.dimen.text6));
        }
    }

    @Override
    public void showHint(final String hint) {
        // Links inside the HTML hint are routed to onLinkClicked through this listener.
        TextUtils.setTextViewHTMLWithLinks(hintView, hint, this);
    }

    @Override
    protected BaseFormView createFormView() {
        return new BaseFormView(this, presenter, new DefaultFieldViewFactory(getContext()) {

            @Override
            protected IFieldView createFieldView(String type, String fieldName) {
                // Only fields of type "file" get a custom view. Its delegate and its root click
                // both reach requestPermissionsAndChooseFile; the root click goes through onClick
                // via the R.id.file id.
                if ("file".equals(type)) {
                    AttachedFileView view = new AttachedFileView(SubmitDocumentsPage.this.getContext());
                    view.setDelegate(() -> requestPermissionsAndChooseFile());
                    view.getRootView().setId(R.id.file);
                    view.getRootView().setOnClickListener(SubmitDocumentsPage.this);
                    return view;
                } else {
                    return super.createFieldView(type, fieldName);
                }
            }
        });
    }


    @Override
    public void showFields(List<? extends IAttributedFormField> fields) {
        showFieldsInLayout(fields, fieldsContainer, false);
        callbacks.setupHideKeyboardOnTouchOutside(fieldsContainer);
    }


    @Override
    public void showPageTitle(final String title) {
        callbacks.topbar().setTitle(title);
    }


    @Override
    public void showLoadingState(boolean isLoading) {
        // The submit button stays disabled while loading, so it cannot start another submit during
        // a running request.
        submit.setEnabled(!isLoading);
        if (isLoading) {
            callbacks.progressShow(R.string.loading);
        } else {
            callbacks.progressHide();
        }
    }


    @Override
    public void showAlert(final String message, final List<IFieldValue> docsOnModeration) {
        if (message != null && !message.isEmpty()) {
            alertView.setVisibility(View.VISIBLE);
            alertView.setText(message);
        } else {
            alertView.setVisibility(View.GONE);
        }

        // For documents named A and B, the first "·" comes from the format string and the join
        // adds the rest, so the text renders "Documents on moderation:" followed by bold lines
        // "·A" and "·B".
        if (docsOnModeration != null && !docsOnModeration.isEmpty()) {
            moderatedDocsInfo.setVisibility(View.VISIBLE);
            moderatedDocsInfo.setText(TextUtils.htmlFormat(
                    "Documents on moderation:<br> <b>·%s</b>",
                    Strings.join("</b><br> <b>·",
                            Stream.of(docsOnModeration)
                                    .map(IFieldValue::getName)
                                    .toList())
            ));
        } else {
            moderatedDocsInfo.setVisibility(View.GONE);
        }
    }


    @Override
    public void showFormSuccessfullySubmitted(final String message) {
        View view = getLayoutInflater().inflate(R.layout.dialog_blocked_user_submit_success, null, false);
        TextView textView = view.findViewById(R.id.text);
        // Only a null message falls back to the default text; an empty string is shown as it is.
        textView.setText(message == null ? "The request has been successfully submitted. Your document is on review." : message);
        Dialog dialog = SmallDialogs.showDialogWithCustomView(getContext(), view);
        view.findViewById(R.id.but_ok).setOnClickListener(v -> {
            dialog.dismiss();
        });
        view.findViewById(R.id.but_cancel).setOnClickListener(v -> dialog.dismiss());
        // Every way of closing the dialog, whether OK, cancel or another dismissal, ends in this
        // listener, which opens home and clears navigation history.
        dialog.setOnDismissListener(i -> getRouter().openWithAnim(RequestBuilder.makeHome(), NavigationParams.CLEAR_HISTORY()));
    }


    @Override
    public void onClick(View v) {
        // A failure to hide the keyboard is printed and ignored, so the click is still handled
        // below.
        try {
            callbacks.hideSoftKeyboard();
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (v.getId()) {
            case R.id.alert:
                // Tapping the alert only hides it.
                v.setVisibility(View.GONE);
                break;
            case R.id.submit:
                presenter.submitForm();
                break;
            case R.id.file:
                requestPermissionsAndChooseFile();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void requestPermissionsAndChooseFile() {
        // When this call returns true the chooser opens at once. Otherwise the callback opens it
        // after the request with code 1155, unless the page is finishing by then.
        if (ensurePermissionsGranted(new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, 1155, (requestCode, isGranted) -> {
            if (isFinishing()) {
                return;
            }
            chooseFile();
        })) {
            chooseFile();
        }
    }

    private void chooseFile() {
        // Wraps the get-content intent from FileUtils in a system chooser titled "Select a file";
        // the pick comes back through onModalActivityResult.
        startActivityForResult(
                Intent.createChooser(FileUtils.createGetContentIntent(), "Select a file"),
                REQUEST_CHOOSER);
    }

    @Override
    public void onModalActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CHOOSER) {
            if (resultCode == Activity.RESULT_OK) {
                // Only a RESULT_OK pick forwards the chosen Uri to the presenter; a cancelled
                // chooser leaves the presenter untouched.
                presenter.setAttachedFileUri(data.getData());
            }
        } else {
            super.onModalActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onLinkClicked(String link) {
        // A link from the hint opens as a web site request titled with the app name.
        open(RequestBuilder.makeWebSite(link, getString(R.string.app_name)));
    }

    //endregion




    @Override
    protected CharSequence getTitle() {
        return "Account is blocked";
    }

    @Override
    public String getPageName() {
        // The page name is a fixed string, separate from the title that getTitle returns.
        return "Blocked";
    }

}
