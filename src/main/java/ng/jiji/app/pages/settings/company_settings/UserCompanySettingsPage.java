/*
 * Android page that hosts the company settings form and hands its logic to a presenter created in
 * onCreate. onViewCreated gives the presenter the request and saved state, finds the swipe layout,
 * save button and field container, then calls present; the view methods below are how output comes
 * back. Document fields get a delegate that requests storage permissions and opens a content
 * chooser, and the picked file returns through onModalActivityResult to the presenter for upload.
 * Save clicks, pull-to-refresh and state saving are also forwarded to the presenter.
 */
package ng.jiji.app.pages.settings.company_settings;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.annimon.stream.Stream;

import java.util.List;
import java.util.Set;

import ng.jiji.app.R;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.app.fields.DefaultFieldViewFactory;
import ng.jiji.app.views.bars.BarAppearance;
import ng.jiji.app.windows.dialogs.BaseDialogFragment;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.fields.fields.IAttributedFormField;
import ng.jiji.utils.collections.Sets;
import ng.jiji.utils.files.FileUtils;
import ng.jiji.views.animations.AnimUtils;
import ng.jiji.views.fields.IFieldView;
import ng.jiji.views.fields.file.AttachedDocumentView;

public class UserCompanySettingsPage
        extends BasePage
        implements IUserCompanySettingsView, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Distinct request codes let onModalActivityResult tell which document a picked file belongs
     * to.
     */
    private static final int REQUEST_REG_NUMBER_CHOOSER = 12345;
    private static final int REQUEST_PIN_NUMBER_CHOOSER = 12346;

    private UserCompanySettingsPresenter presenter;

    private SwipeRefreshLayout swipe;
    private LinearLayout fieldsContainer;

    /**
     * Only sets the layout resource; views are looked up later in initSubviews.
     */
    public UserCompanySettingsPage() {
        layout = R.layout.fragment_user_settings_company;
    }

    @Override
    public String getPageName() {
        return "CompanySettings";
    }

    @Override
    protected CharSequence getTitle() {
        return "Company details";
    }

    /**
     * Top bar shows title, save and back; save is handled in onClick together with the in-page
     * save_settings button.
     */
    @Override
    protected Set<Integer> getTopBarButtons() {
        return Sets.newHashSet(
                R.id.title,
                R.id.save,
                R.id.back
        );
    }

    @Override
    protected BarAppearance getBottomBarAppearance() {
        return BarAppearance.HIDDEN;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it already exists when onViewCreated calls it.
        presenter = new UserCompanySettingsPresenter(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: subviews must be found before present, because showFields writes into
        // fieldsContainer and setLoadingState uses swipe, and both would hit null fields if called
        // earlier.
        presenter.setInitialData(request, savedInstanceState);
        initSubviews(view);
        presenter.present();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        presenter.saveToState(outState);
        super.onSaveInstanceState(outState);
    }

    private void initSubviews(View view) {

        swipe = view.findViewById(R.id.swipe);
        swipe.setOnRefreshListener(this);
        swipe.setColorSchemeColors(getResources().getColor(R.color.green));

        view.findViewById(R.id.save_settings).setOnClickListener(this);

        fieldsContainer = view.findViewById(R.id.form_fields);
    }

    @Override
    public int getTopBarLayout() {
        return R.layout.menu_back_save;
    }

    @Override
    public void showFields(List<? extends BaseFormField<?>> fields, boolean animate) {
        // Clears the container first, so a repeated call replaces the form rather than appending
        // to it.
        fieldsContainer.removeAllViews();
        // Factory subclass: for fields whose input type is "document", the default view is cast to
        // AttachedDocumentView and given a delegate that starts the permission and chooser flow
        // for that field; other input types get the default view.
        List fieldViews = new DefaultFieldViewFactory(getContext()) {
            @Override
            protected IFieldView createFieldView(IAttributedFormField formField) {
                if (formField.getAttribute().getInputType().equals("document")) {
                    AttachedDocumentView view = (AttachedDocumentView) super.createFieldView(formField);
                    view.setDelegate(() -> requestPermissionsAndChooseFile(formField));
                    return view;
                } else {
                    return super.createFieldView(formField);
                }
            }
        }.createAndBindFieldViews(fields);
        int hMargin = getResources().getDimensionPixelSize(R.dimen.field_h_margin);
        int vMargin = getResources().getDimensionPixelSize(R.dimen.field_v_margin);
        // Null views from the factory are skipped; each other view gets full width, wrapped
        // height, and top, left and right margins from dimension resources.
        for (View fieldView : (List<View>) fieldViews) {
            if (fieldView == null) continue;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            lp.topMargin = vMargin;
            lp.leftMargin = hMargin;
            lp.rightMargin = hMargin;
            fieldView.setLayoutParams(lp);
            fieldsContainer.addView(fieldView);
        }
        if (animate) {
            AnimUtils.animateBlocksLoaded(fieldViews);
        }
        callbacks.setupHideKeyboardOnTouchOutside(fieldsContainer);
    }

    private void requestPermissionsAndChooseFile(IAttributedFormField formField) {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // If ensurePermissionsGranted returns true, the chooser opens at once; otherwise the
        // callback opens it after the permission request completes, unless the page is finishing
        // by then.
        if (this.ensurePermissionsGranted(permissions, 1155, (requestCode, results) -> {
            if (UserCompanySettingsPage.this.isFinishing()) {
                return;
            } else {
                chooseFile(formField);
            }
        })) {
            chooseFile(formField);
        }
    }

    private void chooseFile(IAttributedFormField formField) {
        Intent target = FileUtils.createGetContentIntent();
        // Only the registration_number field uses the registration request code; every other
        // document field, the PIN field here, uses the PIN code.
        if (formField.getAttribute().getName().equals("registration_number")) {
            Intent intent = Intent.createChooser(target, "Select your National ID");
            startActivityForResult(intent, REQUEST_REG_NUMBER_CHOOSER);
        } else {
            Intent intent = Intent.createChooser(target, "Select your PIN");
            startActivityForResult(intent, REQUEST_PIN_NUMBER_CHOOSER);
        }
    }

    @Override
    public void onModalActivityResult(int requestCode, int resultCode, Intent data) {
        // For the two document codes, results other than RESULT_OK are ignored; any other request
        // code goes to the base page.
        if (requestCode == REQUEST_REG_NUMBER_CHOOSER) {
            if (resultCode == Activity.RESULT_OK) {
                presenter.uploadRegistrationNumberDocument(data.getData());
            }
        } else if (requestCode == REQUEST_PIN_NUMBER_CHOOSER) {
            if (resultCode == Activity.RESULT_OK) {
                presenter.uploadPinNumberDocument(data.getData());
            }
        } else {
            super.onModalActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void showInvalidFields(List<? extends BaseFormField<?>> invalid) {
        // The stream runs only for the scrollIntoView side effect; the field it finds is
        // discarded.
        Stream.of(invalid)
                .filter(BaseFormField::scrollIntoView) // stops at the first field that could be scrolled to
                .findFirst();
    }

    @Override
    public void showMessage(String title, String message) {
        BaseDialogFragment
                .alert(getContext(), title, message, 0);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any click is handled; both the top-bar save and the
        // in-page save_settings button submit the form.
        callbacks.hideSoftKeyboard();
        int id = v.getId();
        if (id == R.id.save || id == R.id.save_settings) {
            presenter.submitForm();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onRefresh() {
        presenter.reloadDataFromServer();
    }

    @Override
    public void setLoadingState(boolean yes) {
        // Hiding also ends the pull-to-refresh spinner started by onRefresh; any exception thrown
        // here is printed and not rethrown.
        try {
            if (yes) {
                callbacks.progressShow(R.string.loading);
            } else {
                callbacks.progressHide();
                swipe.setRefreshing(false);
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
    }
}
