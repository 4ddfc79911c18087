/*
 * Presenter for changing the password: it owns three string fields, validates them locally and
 * posts their values to the API. present binds the fields to the view and then fetches whether the
 * current password is required. If it is not, that field is dropped from the shared fields set, so
 * later validation, state saving and submission skip it. On submit it validates every field in the
 * set and writes them into a JSON body. It then maps either per-field server errors back onto the
 * fields, or a status of ok onto the success message.
 */
package ng.jiji.app.pages.settings.change_password;

import android.os.Bundle;

import com.annimon.stream.Stream;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.fields.CustomAttributesProvider;
import ng.jiji.base.presenter.BasePresenter;
import ng.jiji.bl_entities.fields.AttributeFieldParams;
import ng.jiji.bl_entities.fields.IValidator;
import ng.jiji.fields.fields.InputStringField;
import ng.jiji.fields.fields.MapSnapshotStream;
import ng.jiji.networking.http.HttpHeader;
import ng.jiji.networking.parsers.IObjectParser;
import ng.jiji.utils.collections.Sets;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.json.ValidationErrorParser;

import org.json.JSONObject;

class UserSettingsChangePasswordPresenter extends BasePresenter<IChangePasswordView> {

	/**
	 * Not final: it is set to null when the server says the current password is not needed.
	 */
	private InputStringField<?> oldPassword;
	private final InputStringField<?> newPassword;
	private final InputStringField<?> newPasswordRetype;

	private final Set<InputStringField<?>> fields;

	/**
	 * Each flag becomes true the first time its field's custom validator runs. Until the other
	 * field has been validated too, a field skips the match check, so a half-filled form is not
	 * flagged early.
	 */
	private boolean newPasswordRetypeEdited = false;
	private boolean newPasswordEdited = false;


	UserSettingsChangePasswordPresenter(IChangePasswordView view) {
		super(view);
		oldPassword = new InputStringField<>(
				new AttributeFieldParams(0, 0, "curr_pwd", "str", "Current password", "input", "Enter your current password", null,
				com.annimon.stream.Stream.of(
						CustomAttributesProvider.createRequiredValidator(),
						CustomAttributesProvider.createMinLengthValidator(6)
				).toList(), null, null, null));
		newPassword = new InputStringField<>(
				new AttributeFieldParams(0, 0, "pwd", "str", "New password", "input", "Enter new password", null,
				com.annimon.stream.Stream.of(
						CustomAttributesProvider.createRequiredValidator(),
						CustomAttributesProvider.createMinLengthValidator(6)
				).toList(), null, null, null)
		).withCustomValidator(new IValidator() {
			@Override
			public boolean validate(Object value) {
				newPasswordEdited = true;

				if (!newPasswordRetypeEdited) {
					return true;
				} else {
					// Compares with the retype field's current readable value, so "secret1"
					// against "secret2" fails with the match error.
					return value != null && value.equals(newPasswordRetype.userReadableValue());
				}
			}

			@Override
			public String getError() {
				return "Passwords should match";
			}
		});

		newPasswordRetype = new InputStringField<>(
				new AttributeFieldParams(0, 0, "pwd1", "str", "Retype password", "input", "Retype new password", null,
				com.annimon.stream.Stream.of(
						CustomAttributesProvider.createRequiredValidator(),
						CustomAttributesProvider.createMinLengthValidator(6)
				).toList(), null, null, null)
		).withCustomValidator(new IValidator() {
			@Override
			public boolean validate(Object value) {
				newPasswordRetypeEdited = true;

				if (!newPasswordEdited) {
					return true;
				} else {
					return value != null && value.equals(newPassword.userReadableValue());
				}
			}


			@Override
			public String getError() {
				return "Passwords should match";
			}
		});

		// The same set drives validation, state saving and the request body, so removing a field
		// here leaves it out of all three.
		fields = Sets.newHashSet(oldPassword, newPassword, newPasswordRetype);
	}


	/**
	 * request is not read; field values are restored only from a non-null saved bundle.
	 */
	public void setInitialData(PageRequest request, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			MapSnapshotStream snapshot = new MapSnapshotStream(JSON.wrap(savedInstanceState));
			snapshot.readList(fields);
		}
	}

	void present() {
		view.showFields(oldPassword, newPassword, newPasswordRetype);

		// Fields are shown first so the form is usable while settings load; the response may hide
		// the current password and bind the fields again.
		loadChangePasswordSettings();
	}


	private void loadChangePasswordSettings() {
		view.callbacks().progressShow(R.string.loading);

		JijiApp.app().getApi().loadChangePasswordSettings(new ChangePasswordSettings.Parser(), response -> {
			// Responses that arrive after the page is closing are ignored; hiding progress is
			// wrapped so an exception there does not stop the handler.
			if (isFinishing()) return;
			try { view.callbacks().progressHide(); }
			catch (Exception e) { e.printStackTrace(); }

			if (response.isSuccess() && response.getResult() != null) {
				// On a failed or empty response the current-password field stays in place.
				if (!response.getResult().isOldPasswordRequired()) {
					fields.remove(oldPassword);
					oldPassword = null;
					view.hideOldPassword();
				}
				view.showFields(oldPassword, newPassword, newPasswordRetype);
			}
		});
	}

	void saveToState(Bundle outState) {
		MapSnapshotStream snapshot = new MapSnapshotStream(JSON.wrap(outState));
		snapshot.writeList(fields);
	}


	void changePassword() {
		if (!validateFields()) return;

		// This local name shadows the fields set; this.fields is what gets written into the
		// request JSON.
		JSONObject fields = new JSONObject();
		MapSnapshotStream snapshot = new MapSnapshotStream(JSON.wrap(fields));
		snapshot.writeList(this.fields);

		view.showProgress(R.string.loading);

		JijiApp.app().getApi().profileChangeCurrentPassword(fields, (response, status) -> {
			if (isFinishing()) return;
			view.hideProgress();

			// An errors object takes priority: each key maps to a parsed message, and the handler
			// returns without checking for success.
			if (response != null && response.has("errors")) {
				JSONObject errors = response.optJSONObject("errors");
				if (errors != null) {
					Map<String, String> result = new HashMap<>();
					Stream.of(errors.keys()).forEach(key ->
							result.put(key, ValidationErrorParser.parse(errors.opt(key))));

					showValidationErrors(result);
				}
				return;
			}

			// Generic error handling from the base presenter; a true return stops any further
			// processing.
			if (handleError(status, response)) return;

			// Success needs status ok; the server's message is shown, with a default text when it
			// is absent.
			if (response != null && "ok".equals(JSON.optString(response, "status"))) {
				final String msg = JSON.optString(response, "message", "Your password has been changed successfully!");
				view.showPasswordChanged(msg);
			}

		});
	}

	private void showValidationErrors(Map<String, String> errors) {
		// Each field reads its own error from the map, and the fields that report one are passed
		// on for scrolling.
		List<InputStringField<?>> invalidFields = Stream.of(fields)
				.filter(field -> field.readValidationError(errors))
				.toList();

		view.showInvalidFields(invalidFields);
	}

	private boolean validateFields() {

		// The filter calls validateValue on every field in the set, not only up to the first that
		// fails.
		List<InputStringField<?>> invalidFields = Stream.of(fields)
				.filter(field -> !field.validateValue())
				.toList();

		if (!invalidFields.isEmpty()) {
			view.showInvalidFields(invalidFields);
			return false;
		} else {
			return true;
		}
	}

	@Override
	public boolean isFinishing() { return view == null || view.isFinishing(); }

	private static class ChangePasswordSettings {

		private final boolean oldPasswordRequired;

		ChangePasswordSettings(boolean oldPasswordRequired) {
			this.oldPasswordRequired = oldPasswordRequired;
		}

		boolean isOldPasswordRequired() { return oldPasswordRequired; }

		private static class Parser implements IObjectParser<ChangePasswordSettings> {
			@Override
			public ChangePasswordSettings parse(String json, List<HttpHeader> headers) throws Exception {
				// A missing pwd key defaults to true, which keeps the current-password field
				// required.
				return new ChangePasswordSettings(new JSONObject(json).optBoolean("pwd", true));
			}
		}
	}

}
