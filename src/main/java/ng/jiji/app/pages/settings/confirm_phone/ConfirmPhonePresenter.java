package ng.jiji.app.pages.settings.confirm_phone;

import android.os.Bundle;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.config.PhonePrefs;
import ng.jiji.app.fields.CustomAttributesProvider;
import ng.jiji.base.presenter.BasePresenter;
import ng.jiji.bl_entities.profile.Profile;
import ng.jiji.fields.fields.InputStringField;
import ng.jiji.fields.fields.MapSnapshotStream;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.numbers.Numbers;

import org.json.JSONObject;

/**
 * Drives the phone confirmation flow through PhoneConfirmState, using SMS codes or a confirmation
 * call. A countdown limits resending, and call status is polled once a second.
 */
public class ConfirmPhonePresenter extends BasePresenter<IConfirmPhoneView> {

	private final PhonePrefs prefs;
	private final Handler handler;

	private InputStringField<?> smsCode;

	public ConfirmPhonePresenter(IConfirmPhoneView view) {
		super(view);
		prefs = new PhonePrefs(view.getApplicationContext());
		// Handler() binds to the constructing thread's looper, so timer ticks and call-status
		// polls posted through it run on that thread.
		handler = new Handler();
	}

	private static final long SMS_RETRY_TIMEOUT_SECONDS = TimeUnit.MINUTES.toSeconds(3);
	private static final long CALL_RETRY_TIMEOUT_SECONDS = TimeUnit.MINUTES.toSeconds(5);
	private long currentTimerTimeout = SMS_RETRY_TIMEOUT_SECONDS;
	private String phone;
	private String phoneDigits;

	private PhoneConfirmState viewState;
	private boolean canResendSMS = true;
	private long callingStartTime;
	private Timer callingTimer;

	public void setInitialData(PageRequest request, Bundle savedInstanceData) {
		smsCode = new InputStringField<>(CustomAttributesProvider.strField(
				"code",
				view.getApplicationContext().getString(R.string.enter_sms_code),
				view.getApplicationContext().getString(R.string.enter_sms_code),
				CustomAttributesProvider.createRequiredValidator("This field is mandatory")
		));

		if (savedInstanceData != null && savedInstanceData.containsKey(Param.PHONE_CONFIRMATION_STATE)) {
			// The saved value is an ordinal index into values(), so it only round-trips while the
			// enum order stays the same.
			viewState = PhoneConfirmState.values()
					[savedInstanceData.getInt(Param.PHONE_CONFIRMATION_STATE, PhoneConfirmState.CONFIRM_BY_SMS_START.ordinal())];
		} else {
			// A positive request id marks arrival from posting an ad, which gets its own starting
			// state.
			boolean fromAdPost = request.getId() > 0;
			if (fromAdPost) {
				viewState = PhoneConfirmState.CONFIRM_BY_SMS_AFTER_POST_AD;
			} else {
				viewState = PhoneConfirmState.CONFIRM_BY_SMS_START;
			}
		}

		// init the phone number
		phone = request.getUserExtra();
		if (phone == null || phone.isEmpty()) { // fallback
			phone = JijiApp.app().getProfileManager().getProfile().getPhone();
		}
		phoneDigits = Numbers.extractDigits(phone);

		// Only a fresh start consults prefs; restored states and the post-ad state are kept as
		// they are.
		if(viewState == PhoneConfirmState.CONFIRM_BY_SMS_START) {
			// copy the profile's confirmation settings to prefs
			Profile profile = JijiApp.app().getProfileManager().getProfile();
			if(profile.getPhoneConfirmType() != null) {
				prefs.setPhoneAllowedConfirmTypes(phone, profile.getPhoneConfirmType());
				prefs.setCanResendSMS(profile.isPhoneConfirmCanSendSms());
			}

			// init the confirm type from preferences
			String type = prefs.getPhoneAllowedConfirmTypes(phone, "sms");
			switch (type) {
				case "call":
					viewState = PhoneConfirmState.CONFIRM_BY_CALL_START;
					break;
				case "none":
					viewState = PhoneConfirmState.CALL_LIMIT_REACHED;
					break;
				default: // "sms" or unknown
					canResendSMS = prefs.canResendSMS(true);
					if(!canResendSMS) {
						viewState = PhoneConfirmState.ENTER_SMS_CODE_OR_RETRY;
					} else {
						viewState = PhoneConfirmState.CONFIRM_BY_SMS_START;
					}
					break;
			}
		}
	}

	public void saveTempState(Bundle tempState) {
		tempState.putInt(Param.PHONE_CONFIRMATION_STATE, viewState.ordinal());
	}

	public void present() {
		if(phone == null) {
			view.callbacks().getRouter().goBack();
			return;
		}

		view.showPhone(phone);
		view.attachFields(smsCode);
	}

	public void onViewResumed() {
		setState(viewState);
	}

	private void setState(PhoneConfirmState state) {
		this.viewState = state;
		// viewState is updated even while finishing, so saveTempState still records the latest
		// state.
		if (isFinishing()) return;

		switch (state) {
			case CONFIRM_SUCCESS:
				try {
					JijiApp.app().getProfileManager().getProfile().setPhoneConfirmCanSendSms(true);
					JijiApp.app().getProfileManager().getProfile().setPhoneConfirmType(null);
					JijiApp.app().getProfileManager().setPhoneNeedConfirm(null);
					// A failure in any of these updates is only logged; the timer is still stopped
					// and success is still shown.
					view.callbacks().getRouter().clearHistory(); // the user can't go back anymore
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stopTimer();
				break;
			case CALLING:
			case ENTER_SMS_CODE:
				startTimer();
				break;
			// Leaves the running countdown untouched, so a wrong code doesn't restart the resend
			// timer.
			case INVALID_SMS_CODE_AGAIN:
				break;
			default:
				stopTimer();
				break;
		}

		view.showState(state);
	}

	public void actionButtonClicked() {
		switch (viewState) {
			case CONFIRM_SUCCESS:
				view.leavePage();
				break;

			case ENTER_SMS_CODE:
			case INVALID_SMS_CODE_AGAIN:
			case ENTER_SMS_CODE_OR_RETRY:
			case INVALID_SMS_CODE_AGAIN_OR_RETRY:
				sendSMSCode();
				break;

			case CONFIRM_BY_SMS_START:
			case CONFIRM_BY_SMS_AFTER_POST_AD:
			case SMS_CONFIRMATION_FAILED_REQUEST_SMS:
				requestSMSWithCode();
				break;

			case CONFIRM_BY_CALL_START:
			case CALL_FAILED_RETRY:
			case SMS_CONFIRMATION_FAILED_REQUEST_CALL:
				requestPhoneCall();
				break;

			case CALL_LIMIT_REACHED: {
				requestManagersHelp();
			}
			break;
		}
	}

	private void requestManagersHelp() {
		view.requestManagersHelp();
	}

	public void retryButtonClicked() {
		if (canResendSMS) {
			setState(PhoneConfirmState.SMS_CONFIRMATION_FAILED_REQUEST_SMS);
		} else {
			setState(PhoneConfirmState.SMS_CONFIRMATION_FAILED_REQUEST_CALL);
		}
	}

	private void requestSMSWithCode() {
		view.setLoadingState(true);
		JijiApp.app().getApi().requestSMStoConfirmPhone(phoneDigits, (response, status) -> {
			if (!isFinishing()) {
				view.setLoadingState(false);
			}
			// A null response only clears loading; the state stays unchanged.
			if (response == null) return;

			String result = JSON.optString(response, "status");
			if (response.has("can_resend")) {
				// A negative can_resend, or none at all, forbids resending and uses the 3-minute
				// countdown. Otherwise the value is taken as the countdown in seconds.
				long can_resend_time = response.optLong("can_resend", -1);
				if(can_resend_time < 0) {
					canResendSMS = false;
					currentTimerTimeout = SMS_RETRY_TIMEOUT_SECONDS; // default to some possible timeout
				} else {
					canResendSMS = true;
					currentTimerTimeout = can_resend_time;
				}
				prefs.setCanResendSMS(canResendSMS);
			} else {
				canResendSMS = false;
				currentTimerTimeout = SMS_RETRY_TIMEOUT_SECONDS; // default to some possible timeout
			}

			if ("ok".equals(result)) {
				// sms has been sent
				setState(PhoneConfirmState.ENTER_SMS_CODE);
				prefs.setPhoneAllowedConfirmTypes(phone, "sms");
			} else {
				// When handleError returns true it has dealt with the response, and nothing below
				// runs.
				if (handleError(status, response)) return;
				// error. sms has not been sent

				if (canResendSMS) {
					setState(PhoneConfirmState.ENTER_SMS_CODE);
				} else {
					setState(PhoneConfirmState.SMS_CONFIRMATION_FAILED_REQUEST_CALL);
				}

				// After any failed SMS request the phone is switched to call confirmation and
				// resend is disabled in prefs, whatever canResendSMS now holds.
				prefs.setPhoneAllowedConfirmTypes(phone, "call");
				prefs.setCanResendSMS(false);

				if (!response.isNull("message") && !isFinishing()) {
					view.showInstantMessage(1000,
							JSON.optString(response, "message"));
				}
			}
		});
	}

	private void sendSMSCode() {
		if(!smsCode.validateValue()) {
			return;
		}

		JSONObject reqData = new JSONObject();
		new MapSnapshotStream(JSON.wrap(reqData)).write(smsCode);

		view.setLoadingState(true);
		JijiApp.app().getApi().verifySMSCodeToConfirmPhone(phoneDigits, reqData, (result, status) -> {
			if (!isFinishing()) {
				view.setLoadingState(false);
			}
			if (handleError(status, result)) return;

			if (!result.isNull("can_resend")) {
				// can send SMS next time?
				canResendSMS = result.optBoolean("can_resend");
				prefs.setCanResendSMS(canResendSMS);
			}

			String resultStr = JSON.optString(result, "status");
			if ("ok".equals(resultStr)) {
				setState(PhoneConfirmState.CONFIRM_SUCCESS);
				if (!result.isNull("message")) {
					view.showSuccessMessage(JSON.optString(result, "message"));
				}
			} else {
				String msg = JSON.optString(result, "message");
				// A missing rest_of_attempts counts as 1, so the user may try again.
				if (result.optInt("rest_of_attempts", 1) > 0) {
					switch (viewState) {
						case ENTER_SMS_CODE_OR_RETRY:
						case INVALID_SMS_CODE_AGAIN_OR_RETRY:
							setState(PhoneConfirmState.INVALID_SMS_CODE_AGAIN_OR_RETRY);
							break;
						default:
							setState(PhoneConfirmState.INVALID_SMS_CODE_AGAIN);
							break;
					}
					if(msg == null) {
						// default error
						msg = this.view.getApplicationContext().getString(R.string.sms_code_invalid_retry);
					}
					view.showError(msg);
				} else { // need to retry later using SMS or with a call
					if (msg != null) {
						view.showInstantMessage(2000, msg);
					}
					if (canResendSMS) {
						setState(PhoneConfirmState.SMS_CONFIRMATION_FAILED_REQUEST_SMS);
					} else {
						setState(PhoneConfirmState.SMS_CONFIRMATION_FAILED_REQUEST_CALL);
					}
				}
			}
		});
	}

	private void requestPhoneCall() {
		view.setLoadingState(true);
		JijiApp.app().getApi().requestCallToConfirmPhone(phoneDigits, (result, status) -> {
			if (!isFinishing()) {
				view.setLoadingState(false);
			}
			if(handleError(status, result)) return;

			String code = JSON.optString(result, "status");
			if ("ok".equals(code)) {
				// call request was successfully sent
				currentTimerTimeout = CALL_RETRY_TIMEOUT_SECONDS;
				setState(PhoneConfirmState.CALLING);
				checkCallStatus();
			} else {
				if (result.optBoolean("limit_reached", false)) {
					setState(PhoneConfirmState.CALL_LIMIT_REACHED);
				} else if (!result.isNull("message")) {
					view.showInstantMessage(1000,
							JSON.optString(result, "message"));
				}
			}
		});
	}

	private void checkCallStatus() {
		// Polling ends as soon as the state leaves CALLING, for example when the countdown expires
		// or the result arrives.
		if (viewState != PhoneConfirmState.CALLING) {
			return;
		}

		JijiApp.app().getApi().checkCallStatusToConfirmPhone(phoneDigits, (result, status) -> {
			// handleError is given the result before the null check.
			if(handleError(status, result)) return;
			if (result == null) {
				return;
			}

			String phoneCallStatus = JSON.optString(result, "action");
			String statusCode = JSON.optString(result, "status");

			// successfully finished
			if ("ok".equals(statusCode) && "finished".equals(phoneCallStatus)) {
				setState(PhoneConfirmState.CONFIRM_SUCCESS);
			} else if (result.optBoolean("limit_reached", false)) {
				setState(PhoneConfirmState.CALL_LIMIT_REACHED);
				if (!result.isNull("message")) {
					view.showInstantMessage(1000,
							JSON.optString(result, "message"));
				}
			} else if (CallStatus.IN_PROGRESS.equals(phoneCallStatus)) {
				// checking the status again after a while
				handler.postDelayed(() -> checkCallStatus(), 1000);
			} else if (CallStatus.FAILED.equals(phoneCallStatus)) {
				if (!result.isNull("message")) {
					view.showInstantMessage(1000,
							JSON.optString(result, "message"));
				}
				setState(PhoneConfirmState.CALL_FAILED_RETRY);
			}
		});
	}

	@Override
	public boolean isFinishing() {
		return view == null || view.isFinishing();
	}

	private void stopTimer() {
		if (callingTimer != null) {
			callingTimer.cancel();
			callingTimer = null;
		}
	}

	/**
	 * Restarts the countdown from zero. After a 1 s delay it ticks every second on the Timer
	 * thread and hands the elapsed time to the handler's thread.
	 */
	private void startTimer() {
		stopTimer();
		callingStartTime = System.nanoTime();

		callingTimer = new Timer(false);
		callingTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (isFinishing()) {
					try {
						// The timer cancels itself once the view is finishing, so no ticks reach a
						// closed screen.
						callingTimer.cancel();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return;
				}

				// nanoTime is monotonic, and integer division floors, so 2.9 s counts as 2.
				final long passedSeconds
						= (System.nanoTime() - callingStartTime) / 1000000000L;

				handler.post(() -> updateTimerTime(passedSeconds));
			}
		}, 1000, 1000);
	}

	private void updateTimerTime(long passedSeconds) {

		// On expiry, CALLING becomes CALL_FAILED_RETRY and the SMS code states become
		// ENTER_SMS_CODE_OR_RETRY; both stop the timer through setState. Other states only skip
		// the display.
		if (passedSeconds >= currentTimerTimeout) {
			switch (viewState) {
				case CALLING:
					setState(PhoneConfirmState.CALL_FAILED_RETRY);
					break;
				case ENTER_SMS_CODE:
				case INVALID_SMS_CODE_AGAIN:
					setState(PhoneConfirmState.ENTER_SMS_CODE_OR_RETRY);
					break;
			}
			return;
		}

		// Example: timeout 180, passed 55, gives 125 remaining, shown as "02:05". Minutes aren't
		// capped at 59.
		final long remainedSeconds = currentTimerTimeout - passedSeconds;
		long seconds = remainedSeconds % 60;
		long minutes = (remainedSeconds - seconds) / 60;

		final String timerText = (minutes < 10 ? "0" : "") + minutes
				+ ":" + (seconds < 10 ? "0" : "") + seconds;

		view.showTimer(viewState, timerText);
	}

	public void sendManagersHelpRequest(JSONObject params) {
		view.setLoadingState(true);
		JijiApp.app().getApi().requestHelp(params, (result, status) -> {
			if (!isFinishing()) {
				view.setLoadingState(false);
			}

			if (handleError(status, result)) {
				return;
			}

			try {
				// A missing status counts as success.
				final String resultMessage = JSON.optString(result, "status", "ok");
				if (resultMessage.equalsIgnoreCase("ok")) {
					view.showInstantMessage(1000, R.string.manager_request_sent);
				} else {
					// A missing "result" makes getString throw; that is caught and logged, and no
					// message is shown.
					view.showInstantMessage(1000, result.getString("result"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	private static final class Param {
		private static final String PHONE_CONFIRMATION_STATE = "phone_confirmation_state";
	}

	/**
	 * Values of the "action" field in call-status responses.
	 */
	private static final class CallStatus {
		static final String IN_PROGRESS = "in_progress";
		static final String FINISHED = "finished";
		static final String FAILED = "failed";
	}
}
