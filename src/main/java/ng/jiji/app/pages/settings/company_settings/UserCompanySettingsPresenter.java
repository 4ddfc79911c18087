package ng.jiji.app.pages.settings.company_settings;

import android.net.Uri;
import android.os.Bundle;

import com.annimon.stream.Stream;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.BaseActionApiResponseParser;
import ng.jiji.app.api.PageRequest;
import ng.jiji.base.presenter.BasePresenter;
import ng.jiji.bl_entities.response.BaseActionApiResponse;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.fields.fields.CheckBoxField;
import ng.jiji.fields.fields.MapSnapshotStream;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.files.ImageFileContentSource;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.json.ValidationErrorParser;

import org.json.JSONObject;

/**
 * Owns the form state. It also listens to the delivery checkbox to show or hide the dependent
 * fields.
 */
public class UserCompanySettingsPresenter
        extends BasePresenter<IUserCompanySettingsView>
        implements CheckBoxField.ICheckBoxFieldListener {

    private UserCompanySettingsForm form;

    public UserCompanySettingsPresenter(IUserCompanySettingsView view) {
        super(view);
    }

    public void setInitialData(PageRequest request, Bundle savedState) {
        form = new UserCompanySettingsForm(this);
        // Saved state takes priority over request params. All fields, including the delivery ones,
        // are read.
        new MapSnapshotStream(savedState != null ? JSON.wrap(savedState) : JSON.wrap(request.getParams()))
                .readList(form.getFields(true).toList());
    }

    public void present() {
        showFields(false);
    }

    private void showFields(boolean animate) {
        view.showFields(form.getFields(true).toList(), animate);
        // Hiding is applied after binding, so visibility follows the checkbox value just loaded.
        boolean deliveryEnabled = isDeliveryEnabled();
        form.getDeliveryDependentFields().forEach(dependent -> dependent.setViewHidden(!deliveryEnabled));
    }

    public void saveToState(Bundle outState) {
        // While delivery is off, fee and estimate are not saved and keep their defaults after a
        // restore.
        new MapSnapshotStream(JSON.wrap(outState)).writeList(form.getFields(isDeliveryEnabled()).toList());
    }

    private boolean isDeliveryEnabled() {
        return form.getDeliveryEnabledField().getValue();
    }

    public void reloadDataFromServer() {
        view.setLoadingState(true);
        JijiApp.app().getProfileManager().getCompanySettings(false, (data, status) -> {
            // The response is dropped if the view has gone away.
            if (isFinishing()) {
                return;
            }
            view.setLoadingState(false);
            if (view.handleError(status, data)) {
                // the error has already been shown by the view
            } else if (data != null) {
                // Server data overwrites every field, including unsaved edits, before the rebuild.
                new MapSnapshotStream(JSON.wrap(data)).readList(form.getFields(true).toList());
                showFields(true);
            }
        });
    }

    @Override
    public boolean isFinishing() {
        // A detached (null) view counts as finishing, so late callbacks do nothing.
        return this.view == null || this.view.isFinishing();
    }

    public void submitForm() {
        // Nothing is sent if local validation fails.
        if (!validate()) {
            return;
        }
        JSONObject dataToSend;
        try {
            JSONObject settings = new JSONObject();
            new MapSnapshotStream(JSON.wrap(settings)).writeList(form.getFields(isDeliveryEnabled()).toList());
            // Payload shape: {"settings": {field name: value, ...}}.
            dataToSend = new JSONObject()
                    .put("settings", settings);
        } catch (Exception x) {
            // If building the payload throws, nothing is sent and no message is shown.
            return;
        }
        view.setLoadingState(true);
        JijiApp.app().getApi().userSaveCompanySettings(dataToSend, (r, s) -> {
            if (isFinishing()) {
                return;
            }
            view.setLoadingState(false);
            if (view.handleError(s, r)) {
                // the error has already been shown by the view
            } else if (r != null && "ok".equals(JSON.optString(r, "status"))) {
                String msg = JSON.optString(r, "result", "Company settings have been saved successfully!");
                view.showInstantMessage(1000, msg);
            } else {
                // Otherwise "result" is read as a map from field name to error, with each value
                // parsed into one string.
                JSONObject errors = r == null ? null : r.optJSONObject("result");
                if (errors != null && errors.length() > 0) {
                    Map<String, String> list = new HashMap<>();
                    for (Iterator<String> i = errors.keys(); i.hasNext(); ) {
                        String key = i.next();
                        list.put(key, ValidationErrorParser.parse(errors.opt(key)));
                    }
                    showValidationErrors(list);
                } else {
                    view.showInstantMessage(1000, R.string.unknown_error_retry_later);
                    JijiApp.app().getEventsManager()
                            .log(new Event.UnrecognizedValidationFieldsError(
                                    "company_settings", Collections.singletonList(errors == null ? "_" : errors.toString())));
                }
            }
        });

    }

    private boolean validate() {
        // Only fields relevant to the current delivery choice are checked.
        List<? extends BaseFormField<?>> invalidFields = form.getFields(isDeliveryEnabled())
                .filter(bf -> !bf.validateValue())
                .toList();
        if (invalidFields.isEmpty()) {
            return true;
        } else {
            JijiApp.app().getEventsManager()
                    .log(new Event.ValidationFieldsError("company_settings", true,
                            Stream.of(invalidFields).map(bf -> bf.getName()).toList()));
            view.showInvalidFields(invalidFields);
            return false;
        }
    }

    private void showValidationErrors(Map<String, String> errors) {
        List<? extends BaseFormField<?>> invalidFields = form.setRemoteValidationErrors(errors);
        // The server reported errors, but none of them named a known field.
        if (invalidFields.isEmpty()) {
            JijiApp.app().getEventsManager()
                    .log(new Event.UnrecognizedValidationFieldsError("company_settings", errors.keySet()));
            view.showMessage("Company settings", "Unrecognized validation error. We're already working on it. Probably, you should update Jiji app.");
        } else {
            JijiApp.app().getEventsManager()
                    .log(new Event.ValidationFieldsError("company_settings", false, errors.keySet()));
            view.showInvalidFields(invalidFields);
        }
    }

    @Override
    public void onCheckboxCheckedChanged(CheckBoxField field, boolean isChecked) {
        form.getDeliveryDependentFields()
                .forEach(dependentField -> dependentField.setViewHidden(!isChecked));
    }

    public void uploadRegistrationNumberDocument(Uri file) {
        view.callbacks().progressShow(R.string.loading);
        // The document name sent must match the field name. On success, the reload fetches the
        // form again.
        JijiApp.app().getApi().uploadCompanyDocument("registration_number",
                new ImageFileContentSource(view.getApplicationContext(), file),
                new BaseActionApiResponseParser(), new UserCompanySettingsRegistrationDocumentCallback(this));
    }

    void handleRegistrationNumberDocumentResult(NetworkResponse<?> response) {
                    if (!this.isFinishing()) {
                        view.callbacks().progressHide();
                    }
                    if (response.isSuccess() && response.getResult() != null) {
                        if (((BaseActionApiResponse) response.getResult()).isStatusOk() && !this.isFinishing()) {
                            view.showInstantMessage(2000,
                                    view.getApplicationContext().getString(R.string.document_uploaded_successfully));
                            reloadDataFromServer();
                        }
                    } else {
                        if (!this.isFinishing()) {
                            view.handleError(response.getStatus(), response.getErrorBody());
                        }
                    }
    }

    public void uploadPinNumberDocument(Uri file) {
        view.callbacks().progressShow(R.string.loading);
        JijiApp.app().getApi().uploadCompanyDocument("pin_number",
                new ImageFileContentSource(view.getApplicationContext(), file),
                new BaseActionApiResponseParser(), new UserCompanySettingsPinDocumentCallback(this));
    }

    void handlePinNumberDocumentResult(NetworkResponse<?> response) {
                    if (!this.isFinishing()) {
                        view.callbacks().progressHide();
                    }
                    if (response.isSuccess() && response.getResult() != null) {
                        if (((BaseActionApiResponse) response.getResult()).isStatusOk() && !this.isFinishing()) {
                            view.showInstantMessage(2000,
                                    view.getApplicationContext().getString(R.string.document_uploaded_successfully));
                            reloadDataFromServer();
                        }
                    } else {
                        if (!this.isFinishing()) {
                            view.handleError(response.getStatus(), response.getErrorBody());
                        }
                    }
    }
}
