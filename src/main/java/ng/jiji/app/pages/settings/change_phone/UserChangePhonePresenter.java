package ng.jiji.app.pages.settings.change_phone;

import android.net.Uri;

import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.common.page.base.view.IBasePageView;
import ng.jiji.app.fields.CustomAttributesProvider;
import ng.jiji.base.presenter.BasePresenter;
import ng.jiji.bl_entities.fields.ValidatorNew;
import ng.jiji.bl_entities.profile.Profile;
import ng.jiji.bl_entities.profile.ProfileStatus;
import ng.jiji.fields.fields.InputStringField;
import ng.jiji.fields.fields.MapSnapshotStream;
import ng.jiji.utils.collections.Lists;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.fields.inputs.PhoneInputView;

import org.json.JSONObject;

/**
 * Drives the phone change screen through ChangePhoneState. Confirmed numbers go through a change
 * request and status polling. Unconfirmed numbers are saved directly with profileEdit.
 */
class UserChangePhonePresenter extends BasePresenter<UserChangePhonePresenter.IView> implements TextUtils.ILinkClickListener {

    private InputStringField<PhoneInputView> newPhoneField, currentPhoneField;
    private ChangePhoneState state;
    private Profile profile;

    UserChangePhonePresenter(IView view) {
        super(view);
    }

    /**
     * Must run before present(), which reads profile and the fields built here. The current field
     * starts with the profile phone, or null when there is no profile.
     */
    void setInitialData(PageRequest request) {
        profile = JijiApp.app().getProfileManager().getProfile();
        newPhoneField = new InputStringField<PhoneInputView>(
            CustomAttributesProvider.createPhoneAttribute("new_phone",
                "New phone number (digits only)",
                "New phone number (digits only)",
                Lists.newArrayList(
                    new ValidatorNew[]{new ValidatorNew.Required("Please enter new phone number")}
                )
            )
        );

        currentPhoneField = new InputStringField<PhoneInputView>(
            CustomAttributesProvider.createPhoneAttribute("phone",
                "Your phone number",
                "Your phone number",
                Collections.emptyList()
            )
        );

        final String oldPhone = profile == null ? null : profile.getPhone();
        currentPhoneField.setValue(oldPhone);
    }

    /**
     * A document on review takes priority over a confirmed number. The view must already be bound,
     * because showState and attachPhoneFields touch its views.
     */
    void present() {
        // Without a profile the number counts as unconfirmed.
        if (profile != null && profile.isPhoneDocOnReview()) {
            setState(ChangePhoneState.INITIAL_DOC_ON_MODERATION);
        } else if (profile != null && profile.isPhoneConfirmed()) {
            setState(ChangePhoneState.INITIAL_CONFIRMED);
        } else {
            setState(ChangePhoneState.INITIAL_UNCONFIRMED);
        }
        view.attachPhoneFields(currentPhoneField, newPhoneField);
    }

    /**
     * Setting the same state again is allowed and reruns that state's actions.
     * OBSERVING_CALLING_STATE relies on this to poll again.
     */
    void setState(ChangePhoneState newState) {
        // Compared before assigning, so repeating a state keeps the call timer and its start time
        // running.
        boolean stateDidChange = (newState != state);
        state = newState;
        if (stateDidChange) {
            stopCallingStateObserverIfAny();
        }
        // The view lays out the state before the messages below are shown. The initial states hide
        // the result label there, so the phone tip must come after.
        view.showState(newState);

        switch (state) {
            case PHONE_CHANGE_DIRECT_SEND_REQUEST: {
                directSaveNewPhone();
            } break;
            case PHONE_CHANGE_DIRECT_ENTER_PHONE: {
            } break;
            case PHONE_CHANGE_REQUEST: {
                requestPhoneChange();
            } break;
            case OBSERVING_CALLING_STATE: {
                if (stateDidChange) {
                    startCallingStateObserver();
                }
                // Each entry schedules one status check 5000 ms later. That check re-enters this
                // state on error or "pending", which keeps polling until another state is reached.
                getHandler().postDelayed(this::getPhoneChangeStatus, 5000);
                // Refreshes the elapsed time at once, because the timer's first tick comes only
                // after 1000 ms.
                displayCallTimer();
            } break;
            case ENTER_NEW_PHONE: {
                // Empty string when the profile has no phone.
                final String phone = profile.getPhone("");
                final String text = view.getApplicationContext().getString(R.string.old_number_call_needed_to_change_phone_tmpl,
                    phone);
                view.showResultMessage(text);
            } break;
            case PHONE_CHANGE_REQUEST_SUPPORT: {
            } break;
            case PHONE_CHANGE_CONFIRMED: {
                MapSnapshotStream request = new MapSnapshotStream(JSON.wrap(new JSONObject()));
                request.write(newPhoneField);
                // The current block is visible again in this state, now showing the new number.
                currentPhoneField.setValue(newPhoneField.userReadableValue());
            } break;
            case PHONE_CHANGE_BLOCKED: {
                final String supportEmail = JijiApp.app().getConfigProvider().getPrefs().getSupportEmail();
                final String text = String.format(view.getApplicationContext().getString(R.string.phone_change_denied),
                    supportEmail);
                view.showResultMessage(text);
            } break;
            case CONFIRM_BY_EMAIL: {
                // Falls back to the literal text when the profile has no email.
                final String email = profile.getEmail("Your email");
                view.showResultMessage(view.getApplicationContext().getString(R.string.we_could_not_call_you, email));
            } break;
            case INITIAL_CONFIRMED:
            case INITIAL_DOC_ON_MODERATION:
            case INITIAL_UNCONFIRMED: {
                if (profile != null && profile.getPhoneTip() != null && !profile.getPhoneTip().isEmpty()) {
                    view.showResultMessage(profile.getPhoneTip());
                }
            }
        }
    }

    /**
     * Path for unconfirmed numbers. Sends {"settings": {"phone": <new>}} through profileEdit
     * without call confirmation.
     */
    private void directSaveNewPhone() {
        // An invalid value returns to the input state instead of sending.
        if (!newPhoneField.validateValue()) {
            setState(ChangePhoneState.PHONE_CHANGE_DIRECT_ENTER_PHONE);
            return;
        }

        final JSONObject settings = JSON.obj(
            "phone", newPhoneField.getValue()
        );
        final JSONObject request = new JSONObject();
        try {
            request.put("settings", settings);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        JijiApp.app().getApi().profileEdit(request, (response, status) -> {
            // Success needs S_OK, a response body and status "ok". A missing status counts as
            // "error".
            final boolean ok = status == Status.S_OK && response != null &&
                JSON.optString(response, "status", "error").equals("ok");
            // The local fields and ProfileManager are updated before handleError runs.
            if (ok) {
                currentPhoneField.setValue(newPhoneField.getValue());
                currentPhoneField.showValue();

                JijiApp.app().getProfileManager().setNewPhone(newPhoneField.getValue());
            }

            if (handleError(status, response)) {
                return;
            }
            // Any result that handleError does not consume returns to INITIAL_UNCONFIRMED.
            setState(ChangePhoneState.INITIAL_UNCONFIRMED);
        });
    }

    /**
     * Runs from a delayed post, so the page may already be closing. The callback checks again for
     * the same reason.
     */
    private void getPhoneChangeStatus() {
        if (isFinishing()) {
            return;
        }

        JijiApp.app().getApi().getPhoneChangeStatus((response, status) -> {
            if (isFinishing()) {
                return;
            }
            // A failed check keeps observing, which schedules the next poll.
            if (status == Status.S_ERROR || response == null) {
                setState(ChangePhoneState.OBSERVING_CALLING_STATE);
                return;
            }
            parseConfirmationInfo(response);
        });
    }
    /**
     * Reached from the /support link in the failure message. The new phone field is written into
     * the request body.
     */
    void requestSupportPhoneChange() {
        try {
            JSONObject request = new JSONObject();
            MapSnapshotStream stream = new MapSnapshotStream(JSON.wrap(request));
            stream.write(newPhoneField);

            view.callbacks().progressShow(R.string.sending_request);
            JijiApp.app().getApi().requestPhoneChangeBySupport(request, (response, status) -> {
                // The progress is hidden only while the page is alive. handleError runs either
                // way.
                if (!isFinishing()) {
                    try {
                        view.callbacks().progressHide();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (handleError(status, response)) {
                    return;
                }
                // Only S_OK moves on. Any other status that handleError left unhandled keeps the
                // current state.
                if (status == Status.S_OK) {
                    setState(ChangePhoneState.PHONE_CHANGE_REQUEST_SUPPORT);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private long callingStartTime;
    private Timer callingTimer;
    /**
     * Non-daemon Timer that ticks every 1000 ms after a 1000 ms delay and cancels itself once the
     * presenter is finishing. A cancelled Timer cannot be reused, so each start makes a new one.
     */
    private void startCallingStateObserver() {
        callingStartTime = System.nanoTime();

        callingTimer = new Timer(false);
        callingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isFinishing()) {
                    try {
                        callingTimer.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                // Runs on the timer thread, so the UI update is posted to the handler.
                handler.postDelayed(() -> displayCallTimer(), 1L);
            }
        }, 1000, 1000);
    }
    private void displayCallTimer() {
        // Whole seconds from the monotonic nanoTime. For example, 125 s gives seconds 5 and
        // minutes 2, shown as "02:05". Minutes are not capped, so 6000 s shows "100:00".
        final long deltaTime = (System.nanoTime() - callingStartTime) / 1_000_000_000L;
        final long seconds = deltaTime % 60;
        final long minutes = (deltaTime - seconds) / 60;

        // Shows an empty number rather than "null" in the message.
        final String phone = currentPhoneField.getValue() == null ? "" : currentPhoneField.getValue();

        view.showResultMessage(view.getApplicationContext().getString(R.string.we_are_calling_you, phone,
            (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds));
    }
    /**
     * A missing or unknown confirmation_type is treated as "phone". A missing or unknown status is
     * treated as "pending".
     */
    private void parseConfirmationInfo(JSONObject response) {
        final String type = JSON.optString(response, "confirmation_type", "phone");
        switch (type) {
            case "phone":
            default: {
                final String status = JSON.optString(response, "status", "pending");
                switch (status) {
                    case "pending":
                    default: {
                        // Re-entering OBSERVING_CALLING_STATE schedules the next poll.
                        setState(ChangePhoneState.OBSERVING_CALLING_STATE);
                    }; break;
                    case "blocked": {
                        setState(ChangePhoneState.PHONE_CHANGE_BLOCKED);
                    }; break;
                    case "failed": {
                        setState(ChangePhoneState.PHONE_CHANGE_FAILED);
                    }; break;
                    case "confirmed": {
                        // refresh the session; if that fails, commit the new phone to the local profile
                        view.callbacks().progressShow(R.string.loading);
                        JijiApp.app().getProfileManager().checkSession(view.callbacks(), (response2, status2) -> {
                            if (!isFinishing()) {
                                try {
                                    view.callbacks().progressHide();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            final boolean ok = status2 == Status.S_OK && response2 != null &&
                                "ok".equals(JSON.optString(response2, "status"));
                            if (!ok) {
                                handleError(status2, response2);
                                profile.setPhone(newPhoneField.userReadableValue());
                                profile.setPhoneConfirmType(null);
                                profile.setPhoneConfirmCanSendSms(true);
                                JijiApp.app().getProfileManager().setNewPhone(newPhoneField.userReadableValue());
                                JijiApp.app().getProfileManager().setUserStatus(ProfileStatus.UNKNOWN.getKey());
                            }

                            // PHONE_CHANGE_CONFIRMED is reached whether or not the session check
                            // succeeded.
                            if (!isFinishing()) {
                                setState(ChangePhoneState.PHONE_CHANGE_CONFIRMED);
                            }
                        });
                    }; break;
                }
            } break;
            case "email": {
                setState(ChangePhoneState.CONFIRM_BY_EMAIL);
            } break;
        }
    }

    /**
     * Path for confirmed numbers. An invalid value stays on ENTER_NEW_PHONE without sending.
     */
    private void requestPhoneChange() {
        if (!newPhoneField.validateValue()) {
            setState(ChangePhoneState.ENTER_NEW_PHONE);
            return;
        }

        JSONObject request = new JSONObject();
        MapSnapshotStream stream = new MapSnapshotStream(JSON.wrap(request));
        stream.write(newPhoneField);

        JijiApp.app().getApi().requestPhoneChange(request, (response, status) -> {
           // handleError or a null response returns to input. The button and input disabled during
           // PHONE_CHANGE_REQUEST are enabled again there.
           if (handleError(status, response) || response == null) {
               setState(ChangePhoneState.ENTER_NEW_PHONE);
               return;
           }

           // A missing status counts as "ok", so the body goes on to parseConfirmationInfo.
           final String responseStatus = JSON.optString(response, "status", "ok");
           if (responseStatus.equals("error")) {
               // The state is set first because ENTER_NEW_PHONE shows its own message. The error
               // text must replace it.
               setState(ChangePhoneState.ENTER_NEW_PHONE);
               view.showResultMessage(JSON.optString(response, "error_message", "Unknown error"));
           } else {
               parseConfirmationInfo(response);
           }
        });
    }

    /**
     * The field is cleared after cancel, so a second call does nothing.
     */
    private void stopCallingStateObserverIfAny() {
        if (callingTimer != null) {
            callingTimer.cancel();
            callingTimer = null;
        }
    }

    /**
     * Only these four states react to the main button. Other states ignore it, and most of them
     * hide the button.
     */
    public void actionButtonPressed() {
        switch (state) {
            case ENTER_NEW_PHONE: {
                setState(ChangePhoneState.PHONE_CHANGE_REQUEST);
            } break;
            case PHONE_CHANGE_DIRECT_ENTER_PHONE: {
                setState(ChangePhoneState.PHONE_CHANGE_DIRECT_SEND_REQUEST);
            } break;
            case PHONE_CHANGE_FAILED: {
                setState(ChangePhoneState.ENTER_NEW_PHONE);
            } break;
            case INITIAL_UNCONFIRMED: {
                // Opens the confirm page with the number shown as current.
                view.openConfirmPhone(currentPhoneField.getValue());
            }
        }
    }
    /**
     * An unconfirmed number is changed directly. A confirmed one goes through the request and
     * confirmation flow.
     */
    public void startChangePhoneFlow() {
        if (profile == null || !profile.isPhoneConfirmed()) {
            setState(ChangePhoneState.PHONE_CHANGE_DIRECT_ENTER_PHONE);
        } else {
            setState(ChangePhoneState.ENTER_NEW_PHONE);
        }
    }

    /**
     * Only the /support path acts. Other paths are ignored, and any exception is only printed.
     */
    @Override
    public void onLinkClicked(String url) {
        try {
            Uri uri = Uri.parse(url);
            String action = uri.getPath();

            switch (action){
                case "/support":
                    requestSupportPhoneChange();
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the page. These methods touch views bound in onViewCreated.
     */
    interface IView extends IBasePageView {
        void attachPhoneFields(InputStringField<?> oldPhoneField, InputStringField<?> newPhoneField);
        void showResultMessage(CharSequence input);
        void openConfirmPhone(String phone);
        void showState(ChangePhoneState state);
    }
}
