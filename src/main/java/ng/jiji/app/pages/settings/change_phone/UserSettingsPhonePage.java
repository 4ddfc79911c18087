/*
 * Shows the user's phone number with its confirmation status and walks them through changing it.
 * The page is a passive view. onViewCreated builds a UserChangePhonePresenter, gives it the page
 * request, binds the widgets and then asks it to present. The presenter then drives the screen
 * through attachPhoneFields, showState, showResultMessage and openConfirmPhone. Taps on the main
 * button and on the change-phone link go to the presenter, while the attach-document link opens
 * document submission directly. bindSubviews fills the widget fields once, and each later
 * showState call toggles them.
 */
package ng.jiji.app.pages.settings.change_phone;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.Set;

import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.app.views.bars.BarAppearance;
import ng.jiji.fields.fields.InputStringField;
import ng.jiji.utils.collections.Sets;
import ng.jiji.views.fields.inputs.PhoneInputView;
import ng.jiji.views.labels.HtmlTextView;

public class UserSettingsPhonePage extends BasePage implements UserChangePhonePresenter.IView {

    /**
     * Created in onViewCreated. showState also passes it as the links listener in the
     * PHONE_CHANGE_FAILED case, so it must exist before any state is shown.
     */
    private UserChangePhonePresenter presenter;

    private PhoneInputView currentPhoneInputView, newPhoneInputView;
    private View currentPhoneBlock, changePhoneBlock;
    private View docOnModerationBlock;
    private HtmlTextView resultMessageLabel;
    private View docIsModeratedBadge, confirmedBadge;
    private Button button;
    private View attachDocBlock;

    public UserSettingsPhonePage() {
        layout = R.layout.fragment_user_settings_phone;
    }
    @Override
    protected Set<Integer> getTopBarButtons() {
        // The top bar carries only the title and the back button.
        return Sets.newHashSet(R.id.title, R.id.back);
    }
    @Override
    protected CharSequence getTitle() {
        return "Profile settings";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The presenter gets its data before binding, but present runs only after bindSubviews.
        // Any callback it triggers into showState or attachPhoneFields then finds the widget
        // fields set rather than null.
        presenter = new UserChangePhonePresenter(this);
        presenter.setInitialData(request);
        bindSubviews(view);
        presenter.present();
    }

    private void bindSubviews(View view) {
        button = (Button) view.findViewById(R.id.main_action);
        // The page itself listens for taps on the main button, the change-phone link and the
        // attach-document block. onClick tells them apart by view id.
        button.setOnClickListener(this);

        confirmedBadge = view.findViewById(R.id.confirmed_badge);
        docIsModeratedBadge = view.findViewById(R.id.doc_on_moderation_badge);

        changePhoneBlock = view.findViewById(R.id.change_phone_block);
        currentPhoneBlock = view.findViewById(R.id.old_phone_block);

        newPhoneInputView = (PhoneInputView) view.findViewById(R.id.new_phone);

        currentPhoneInputView = (PhoneInputView) view.findViewById(R.id.current_phone);
        // Only the new phone input is ever enabled for editing. The current number is display
        // only.
        currentPhoneInputView.setViewReadOnly(true);

        view.findViewById(R.id.change_phone).setOnClickListener(this);

        resultMessageLabel = (HtmlTextView) view.findViewById(R.id.result_state_text);

        attachDocBlock = view.findViewById(R.id.attach_doc);
        attachDocBlock.setOnClickListener(UserSettingsPhonePage.this);

        docOnModerationBlock = view.findViewById(R.id.phone_doc_on_moderation_block);
    }

    @Override
    public void attachPhoneFields(InputStringField<?> oldPhoneField, InputStringField<?> newPhoneField1) {
        // Links the presenter's field models to their input views. The old number goes to the
        // read-only view and the new number to the editable one.
        newPhoneField1.attachView(newPhoneInputView);
        oldPhoneField.attachView(currentPhoneInputView);
    }

    @Override
    protected BarAppearance getBottomBarAppearance() {
        return BarAppearance.HIDDEN;
    }

    @Override
    public int getTopBarLayout() {
        return R.layout.menu_def_back;
    }

    @Override
    public void showResultMessage(CharSequence message) {
        // Made visible first because most showState cases hide this label.
        resultMessageLabel.setVisibility(View.VISIBLE);
        resultMessageLabel.setText(message);
    }

    @Override
    public void openConfirmPhone(String phone) {
        open(RequestBuilder.makeConfirmPhone(phone));
    }

    @Override
    public void showState(ChangePhoneState state) {
        // Each case sets only the views it names, and any view it skips keeps whatever the
        // previous state left. For example, going from INITIAL_CONFIRMED to ENTER_NEW_PHONE leaves
        // the confirmed badge and the result label as they were. Adding or reordering states
        // therefore means checking every view in each case.
        switch (state) {
            case INITIAL_DOC_ON_MODERATION: {
                button.setVisibility(View.GONE);
                docIsModeratedBadge.setVisibility(View.VISIBLE);
                docOnModerationBlock.setVisibility(View.VISIBLE);
                confirmedBadge.setVisibility(View.GONE);
                currentPhoneBlock.setVisibility(View.VISIBLE);
                changePhoneBlock.setVisibility(View.GONE);
                resultMessageLabel.setVisibility(View.GONE);
                attachDocBlock.setVisibility(View.GONE);
            } break;
            case INITIAL_CONFIRMED: {
                button.setVisibility(View.GONE);
                docOnModerationBlock.setVisibility(View.GONE);
                docIsModeratedBadge.setVisibility(View.GONE);
                confirmedBadge.setVisibility(View.VISIBLE);
                currentPhoneBlock.setVisibility(View.VISIBLE);
                changePhoneBlock.setVisibility(View.GONE);
                resultMessageLabel.setVisibility(View.GONE);
                attachDocBlock.setVisibility(View.GONE);
            } break;
            case INITIAL_UNCONFIRMED: {
                button.setText(R.string.action_confirm_number);
                button.setVisibility(View.VISIBLE);
                button.setEnabled(true);
                docOnModerationBlock.setVisibility(View.GONE);
                docIsModeratedBadge.setVisibility(View.GONE);
                confirmedBadge.setVisibility(View.GONE);
                currentPhoneBlock.setVisibility(View.VISIBLE);
                changePhoneBlock.setVisibility(View.GONE);
                resultMessageLabel.setVisibility(View.GONE);
                attachDocBlock.setVisibility(View.GONE);
            } break;
            // Unlike PHONE_CHANGE_DIRECT_ENTER_PHONE, this path shows the attach-document block
            // and leaves the result label untouched.
            case ENTER_NEW_PHONE: {
                button.setText(R.string.action_continue);
                button.setVisibility(View.VISIBLE);
                button.setEnabled(true);
                currentPhoneBlock.setVisibility(View.GONE);
                changePhoneBlock.setVisibility(View.VISIBLE);
                newPhoneInputView.setEnabled(true);
                newPhoneInputView.focusInput();
                attachDocBlock.setVisibility(View.VISIBLE);
            } break;
            case PHONE_CHANGE_DIRECT_ENTER_PHONE: {
                button.setText(R.string.action_continue);
                button.setVisibility(View.VISIBLE);
                button.setEnabled(true);
                currentPhoneBlock.setVisibility(View.GONE);
                changePhoneBlock.setVisibility(View.VISIBLE);
                newPhoneInputView.setEnabled(true);
                newPhoneInputView.focusInput();
                resultMessageLabel.setVisibility(View.GONE);
                attachDocBlock.setVisibility(View.GONE);
            } break;
            case PHONE_CHANGE_REQUEST: {
                button.setText(R.string.action_continue);
                // The button stays visible but disabled, and the new number input is locked, so
                // neither can be used while in this state.
                button.setEnabled(false);
                button.setVisibility(View.VISIBLE);
                currentPhoneBlock.setVisibility(View.GONE);
                changePhoneBlock.setVisibility(View.VISIBLE);
                newPhoneInputView.setEnabled(false);
                resultMessageLabel.setVisibility(View.GONE);
            } break;
            // These three states share one layout: no action button, and the change block is shown
            // with its input locked.
            case OBSERVING_CALLING_STATE:
            case CONFIRM_BY_EMAIL:
            case PHONE_CHANGE_BLOCKED: {
                button.setVisibility(View.GONE);
                currentPhoneBlock.setVisibility(View.GONE);
                changePhoneBlock.setVisibility(View.VISIBLE);
                newPhoneInputView.setEnabled(false);
            } break;
            case PHONE_CHANGE_REQUEST_SUPPORT: {
                button.setVisibility(View.GONE);
                currentPhoneBlock.setVisibility(View.GONE);
                changePhoneBlock.setVisibility(View.VISIBLE);
                newPhoneInputView.setEnabled(false);

                resultMessageLabel.setVisibility(View.VISIBLE);
                resultMessageLabel.setText(R.string.phone_change_support_requested);
            } break;
            case PHONE_CHANGE_FAILED: {
                currentPhoneBlock.setVisibility(View.GONE);

                resultMessageLabel.setVisibility(View.VISIBLE);
                // The listener is set before the linked text, so taps on links inside the failure
                // message reach the presenter.
                resultMessageLabel.setLinksListener(presenter);
                resultMessageLabel.setTextWithLinks(getString(R.string.phone_change_failed));

                // The main button is reused as retry. Its tap still goes to actionButtonPressed,
                // so the presenter decides what retry means.
                button.setText(R.string.retry);
                button.setVisibility(View.VISIBLE);
                button.setEnabled(true);

                newPhoneInputView.setEnabled(false);
            } break;
            // Returns to the current phone block, which now reflects the updated number through
            // the attached old phone field.
            case PHONE_CHANGE_CONFIRMED: {
                currentPhoneBlock.setVisibility(View.VISIBLE);
                changePhoneBlock.setVisibility(View.GONE);
                newPhoneInputView.setEnabled(false);

                resultMessageLabel.setVisibility(View.VISIBLE);
                resultMessageLabel.setText(R.string.phone_number_updated);
                attachDocBlock.setVisibility(View.GONE);
            } break;
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every tap, including taps passed on to the base class.
        callbacks.hideSoftKeyboard();

        if (v.getId() == R.id.attach_doc) {
            // The "phone_change" key tells the document submission page what the documents are
            // for. The presenter is not told about this navigation.
            open(RequestBuilder.makeSubmitDocuments("phone_change"));
        } else if (v.getId() == R.id.main_action) {
            presenter.actionButtonPressed();
        } else if (v.getId() == R.id.change_phone) {
            presenter.startChangePhoneFlow();
        } else {
            // Any other id falls through to the base page's own click handling.
            super.onClick(v);
        }
    }

    @Override
    public String getPageName() {
        return "PhoneSettings";
    }
}
