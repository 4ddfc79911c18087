package ng.jiji.app.pages.blocked_user;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.common.page.form.presenter.BaseFormPresenter;
import ng.jiji.app.common.page.form.view.IBaseFormView;
import ng.jiji.app.fields.DefaultFormFieldFactory;
import ng.jiji.bl_entities.fields.AttributeFieldParams;
import ng.jiji.bl_entities.fields.IFieldValue;
import ng.jiji.bl_entities.fields.UnknownFieldValue;
import ng.jiji.bl_entities.profile.BlockedInfo;
import ng.jiji.bl_entities.response.BaseApiResponse;
import ng.jiji.fields.delegates.IFormFieldPickerDelegate;
import ng.jiji.fields.fields.AttachedFileField;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.fields.fields.IAttributedFormField;
import ng.jiji.fields.fields.MapSnapshotStream;
import ng.jiji.fields.fields.ZeroBasedStaticSelectField;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.networking.http.HttpHeader;
import ng.jiji.networking.parsers.IObjectParser;
import ng.jiji.utils.files.FileUtils;
import ng.jiji.utils.files.ImageFileContentSource;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.json.ValidationErrorParser;
import ng.jiji.views.fields.select.singleselect.ISelectPickerFieldView;

import org.json.JSONObject;

/**
 * Document submission for a blocked user, or for an email or phone change. The doc type select is
 * always the first field, followed by the fields of the chosen doc type. Submitting first uploads
 * the file, then posts the form with the returned document id.
 */
public class SubmitDocumentsPresenter extends BaseFormPresenter<SubmitDocumentsPresenter.IView> implements IFormFieldPickerDelegate {

    private BlockedSubmitFormData formData;
    private boolean isLoading = false;
    private ZeroBasedStaticSelectField<? extends ISelectPickerFieldView> docTypeField;

    private AttachedFileField fileField;
    private final List<BaseFormField<?>> allFields = new ArrayList<>();

    /**
     * Maps a file URI string to its uploaded document id. Submitting again after a rejected form
     * reuses the id instead of uploading the same file again.
     */
    private final Map<String, String> uploadedDocs = new HashMap<>();

    private String reason;

    private final Context appContext;

    public SubmitDocumentsPresenter(IView view) {
        super(view);
        appContext = view.getApplicationContext();
    }

    @Override
    protected Stream<BaseFormField<?>> getFieldsStream() {
        return Stream.of(allFields);
    }

    public void setInitialData(PageRequest request, Bundle restoredState) {

        // The reason is taken from the extra, then from BlockedInfo in the params, then defaults
        // to "blocked_user". It keys both API calls and picks the title and header.
        reason = request.getExtra();
        if (reason == null && request.getParams() != null) {
            reason = new BlockedInfo(request.getParams()).getReason();
        }
        if (reason == null) {
            reason = "blocked_user";
        }

        // Fields are rebuilt by onDocTypeChanged once form data is available.
        allFields.clear();

        if (request.getExtraData() instanceof BlockedSubmitFormData) {

            formData = (BlockedSubmitFormData) request.getExtraData();

            docTypeField = createDocTypeField();
            if (docTypeField != null) {
                if (restoredState != null) {
                    MapSnapshotStream stream = new MapSnapshotStream(JSON.wrap(restoredState));
                    getFieldsStream().forEach(stream::read);
                }
            }

        } else {

            formData = null;

        }

    }

    private ZeroBasedStaticSelectField<? extends ISelectPickerFieldView> createDocTypeField() {
        // A null result makes present() fetch the form from the API.
        if (formData == null || formData.getDocTypes() == null || formData.getDocTypeParam() == null) {
            return null;
        }

        ZeroBasedStaticSelectField<ISelectPickerFieldView> docTypeField = new ZeroBasedStaticSelectField<>(formData.getDocTypeParam());
        docTypeField.setPossibleValues(formData.getDocTypes());
        docTypeField.setPickerDelegate(this);

        // Changing the doc type rebuilds the whole field list, discarding values entered in the
        // previous type's fields.
        docTypeField.setValueChangedListener(field -> {
            int docTypeId = ((ZeroBasedStaticSelectField<?>) field).getValueId();
            onDocTypeChanged(docTypeId);
        });

        return docTypeField;
    }

    private void setLoadingState(boolean loading) {
        this.isLoading = loading;
        if (!view.isFinishing()) {
            view.showLoadingState(isLoading);
        }
    }

    public void present() {
        // Without cached form data the form is fetched. Otherwise it is shown from the data saved
        // in the request. Title, header and hint are shown right away in both cases.
        if (formData == null || docTypeField == null) {
            loadForm();
        } else {
            view.showAlert(formData.getAlert(), formData.getDocTypesOnModeration());
            ensureDocTypeChosen();
        }

        view.showPageTitle(getPageTitleForReason(reason));
        view.showHeader(getHeaderForReason(reason));
        view.showHint(appContext.getString(R.string.user_blocked_hint));
    }

    /**
     * "email_change" maps to "Contact Details", "phone_change" to "Profile settings", and anything
     * else to "Document verification".
     */
    private String getPageTitleForReason(String reason) {
        if (reason == null) {
            return "Document verification";
        }
        switch (reason) {
            case "email_change":
                return "Contact Details";
            case "phone_change":
                return "Profile settings";
        }
        return "Document verification";
    }

    /**
     * Reasons other than email or phone change get no header.
     */
    private String getHeaderForReason(String reason) {
        if (reason == null) {
            return null;
        }
        switch (reason) {
            case "email_change":
                return "Attach a copy of your official ID card to change your email.";
            case "phone_change":
                return "Attach a copy of your official ID card to change your phone number.";
        }
        return null;
    }

    /**
     * A negative id means nothing is selected. Id 0 is then forced, even if it is not among the
     * possible values. An already built field list is left alone, so entered values survive
     * repeated calls from submitForm.
     */
    private void ensureDocTypeChosen() {
        int docTypeId = docTypeField.getValueId();
        if (docTypeId < 0) {
            /* if no doc type was passed from API, let's fall back on default one */
            docTypeField.setValue(new UnknownFieldValue(0));
            docTypeField.showValue();
            onDocTypeChanged(0);
        } else if (allFields.isEmpty()) {
            onDocTypeChanged(docTypeId);
        }
    }

    /**
     * The doc type field always stays at index 0. The first AttachedFileField of the new list
     * becomes the field whose URI is uploaded; a list without one leaves none.
     */
    private void onDocTypeChanged(int docTypeId) {
        fileField = null;
        allFields.clear();
        allFields.add(docTypeField);

        // This is null when the server sent no form for this id. In that case only the doc type
        // field is shown.
        List<AttributeFieldParams> fields = formData.getFormFieldParams(docTypeId);
        if (fields != null) {
            List<BaseFormField<?>> newFields = new DefaultFormFieldFactory()
                    .withPickerFields(this)
                    .createFieldsList(fields);
            for (BaseFormField<?> bf : newFields) {
                if (bf instanceof AttachedFileField) {
                    this.fileField = (AttachedFileField) bf;
                    break;
                }
            }
            allFields.addAll(newFields);
        }
        if (!view.isFinishing()) {
            view.showFields(allFields);
        }
    }

    private void loadForm() {
        // Ignores calls while a request is running, so retries cannot stack.
        if (isLoading)
            return;

        setLoadingState(true);

        JijiApp.app().getApi().getUserBlockedForm(
                reason,
                new BlockedSubmitFormData.Parser(),
                new LoadFormCallback(this));
    }

    void handleLoadFormResponse(NetworkResponse<BlockedSubmitFormData> result) {
                    setLoadingState(false);
                    if (result.isSuccess() && result.getResult() != null) {
                        this.formData = result.getResult();
                        this.docTypeField = createDocTypeField();
                        if (this.docTypeField != null) {
                            view.showAlert(formData.getAlert(), formData.getDocTypesOnModeration());
                            ensureDocTypeChosen();
                            return;
                        }
                    }
                    // Also reached when the response parsed but had no usable doc type field. The
                    // retry callback loads the form again.
                    if (view != null) {
                        view.handleError(result.getStatus(), result.getErrorBody(), v -> loadForm());
                    }
    }

    /**
     * Field values go into the bundle, and the form data goes into the request so that present()
     * can skip the reload.
     */
    public void saveToState(PageRequest request, Bundle recreationState) {
        MapSnapshotStream stream = new MapSnapshotStream(JSON.wrap(recreationState));
        getFieldsStream().forEach(stream::write);
        if (formData != null) {
            request.setExtraData(formData);
        }
    }

    public void submitForm() {
        if (!validateForm())
            return;

        // Runs after validation so that a fallback doc type and its fields exist before the file
        // field is checked.
        ensureDocTypeChosen();

        if (fileField == null) {
            if (!isFinishing()) {
                view.showInstantMessage(2000, "This document type is currently not supported. Please try another type or wait for the app update.");
            }
            return;
        }

        Uri docFileUri = fileField.getUri();
        if (docFileUri == null) {
            fileField.showFieldError("Please attach required document");
            return;
        }

        // A second tap while a request is running is ignored, but field errors above are still
        // shown.
        if (isLoading)
            return;

        this.isLoading = true;
        view.callbacks().progressShow(R.string.loading);

        String uploadedDocId = uploadedDocs.get(docFileUri.toString());
        if (uploadedDocId != null) {
            /* doc already uploaded */
            postForm(uploadedDocId);
        } else {
            postDocumentFile(docFileUri);
        }
    }

    private void postDocumentFile(Uri uri) {

        ImageFileContentSource source = new ImageFileContentSource(appContext, uri);
        JijiApp.app().getApi().uploadUserBlockedDoc(
                source,
                new UploadDocResponse.Parser(),
                new PostDocumentFileCallback(this, uri));
    }

    void handlePostDocumentFileResponse(Uri uri, NetworkResponse<UploadDocResponse> result) {
                    // postForm sets the flag again immediately on success.
                    isLoading = false;
                    if (result.isSuccess() && result.getResult() != null) {
                        if (result.getResult().isStatusOk()) {
                            String uploadedImageId = result.getResult().getRemoteDocId();
                            uploadedDocs.put(uri.toString(), result.getResult().getRemoteDocId());
                            postForm(uploadedImageId);
                        } else {
                            view.callbacks().progressHide();
                            boolean wasShown = false;
                            if (result.getResult().getValidationErrors() != null && !result.getResult().getValidationErrors().isEmpty()) {
                                wasShown = showValidationErrors(result.getResult().getValidationErrors());
                            }
                            // A server alert wins. The generic connection message appears only
                            // when neither an alert nor any field error was shown.
                            if (result.getResult().getAlert() != null) {
                                view.showInstantMessage(2000, result.getResult().getAlert());
                            } else if (!wasShown) {
                                view.showInstantMessage(2000, R.string.no_conn_try_again);
                            }
                        }
                    } else {
                        if (!isFinishing()) {
                            view.callbacks().progressHide();
                            view.handleError(result.getStatus(), result.getErrorBody());
                        }
                    }
    }

    private void postForm(String uploadedDocId) {
        isLoading = true;
        final JSONObject postData = new JSONObject();
        MapSnapshotStream stream = new MapSnapshotStream(JSON.wrap(postData));
        // The file and doc type fields are left out because their posted values are the uploaded
        // document id and the numeric doc type id, not their own serialized values.
        getFieldsStream()
                .filterNot(f -> f == fileField)
                .filterNot(f -> f == docTypeField)
                .forEach(stream::write);
        try {
            // putOpt skips a null value, so a missing document id leaves its key out.
            postData.putOpt(fileField.getName(), uploadedDocId);
            postData.putOpt(docTypeField.getName(), docTypeField.getValueId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        JijiApp.app().getApi().postUserBlockedForm(
                reason,
                postData,
                new BlockedUserPostFormResponse.Parser(),
                new PostFormCallback(this));
    }

    void handlePostFormResponse(NetworkResponse<BlockedUserPostFormResponse> result) {
                    isLoading = false;
                    // Once the page is finishing, the view is not touched.
                    if (isFinishing())
                        return;
                    try {
                        view.callbacks().progressHide();
                    } catch (Exception e) {
                        /* ignore */
                    }
                    if (result.isSuccess() && result.getResult() != null) {
                        if (!result.getResult().isStatusOk()) {
                            boolean wasShown = false;
                            if (result.getResult().getValidationErrors() != null && !result.getResult().getValidationErrors().isEmpty()) {
                                wasShown = showValidationErrors(result.getResult().getValidationErrors());
                            }
                            if (result.getResult().getAlert() != null) {
                                view.showInstantMessage(2000, result.getResult().getAlert());
                            } else if (!wasShown) {
                                view.showInstantMessage(2000, R.string.no_conn_try_again);
                            }
                        } else {
                            // On success, the chosen doc type joins the moderation list shown in
                            // the alert.
                            formData.getDocTypesOnModeration().add(docTypeField.getValue());
                            view.showAlert(null, formData.getDocTypesOnModeration());
                            view.showFormSuccessfullySubmitted(result.getResult().getAlert());
                        }
                    } else {
                        view.handleError(result.getStatus(), result.getErrorBody());
                    }
    }

    private boolean showValidationErrors(Map<String, String> validationErrors) {
        // count() consumes the whole stream, so every field gets the chance to take its error. The
        // result is true if at least one field showed one.
        return getFieldsStream()
                .filter(f -> f.readValidationError(validationErrors))
                .count() > 0;
    }

    private boolean validateForm() {
        // Every field is validated and shows its own error, not only the first invalid one.
        return getFieldsStream()
                .filterNot(BaseFormField::validateValue)
                .count() == 0;
    }

    @Override
    public boolean isFinishing() {
        return view == null || view.isFinishing();
    }

    public void setAttachedFileUri(Uri uri){
        FileUtils.FileUriInfo fileInfo = FileUtils.getFileInfo(appContext, uri);
        fileField.setFile(fileInfo);
    }

    public interface IView extends IBaseFormView {

        void showPageTitle(String title);

        void showHint(String hint);

        void showHeader(CharSequence text);

        void showFields(List<? extends IAttributedFormField> fields);

        void showAlert(String alert, List<IFieldValue> docTypesOnModeration);

        void showLoadingState(boolean isLoading);

        void showFormSuccessfullySubmitted(String alert);

    }

    /**
     * On a failed status with a "result" object, each key becomes a field error and "message"
     * becomes the alert. Otherwise the alert is "message", or else "result" read as a string.
     */
    static class BlockedUserPostFormResponse extends BaseApiResponse {

        private String alert;
        private Map<String, String> errors;

        BlockedUserPostFormResponse(JSONObject json) {
            super(json);

            if (!isStatusOk()) {
                JSONObject errorsObject = json.optJSONObject("result");
                if (errorsObject != null) {

                    errors = new HashMap<>();
                    Iterator<String> keys = errorsObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        errors.put(key, ValidationErrorParser.parse(errorsObject.opt(key)));
                    }

                    alert = JSON.optString(json, "message");
                    return;
                }
            }

            if (json.has("message")) {
                alert = JSON.optString(json, "message");
            } else if (json.has("result")) {
                alert = JSON.optString(json, "result");
            }
        }

        String getAlert() {
            return alert;
        }

        Map<String, String> getValidationErrors() {
            return errors;
        }

        private static class Parser implements IObjectParser<BlockedUserPostFormResponse> {

            @Override
            public BlockedUserPostFormResponse parse(String response, List<HttpHeader> headers) throws Exception {
                return new BlockedUserPostFormResponse(new JSONObject(response));
            }

        }

    }

    public static class UploadDocResponse extends BaseApiResponse {

        private Map<String, String> errors;
        private String alert;
        private String remoteDocId;

        public UploadDocResponse(JSONObject json) {
            super(json);

            if (!isStatusOk()) {
                JSONObject result = json.optJSONObject("result");
                if (result != null) {

                    this.errors = new HashMap<>();

                    Iterator<String> errorsObject = result.keys();
                    while (errorsObject.hasNext()) {
                        String key = errorsObject.next();
                        errors.put(key, ValidationErrorParser.parse(result.opt(key)));
                    }

                    alert = JSON.optString(json, "message");

                    return;
                }
            } else {
                // The document id is read from "image", and only when the status is ok.
                this.remoteDocId = JSON.optString(json, "image");
            }

            if (json.has("message")) {
                alert = JSON.optString(json, "message");
            } else if (json.has("result")) {
                alert = JSON.optString(json, "result");
            }

        }

        String getAlert() {
            return alert;
        }

        Map<String, String> getValidationErrors() {
            return errors;
        }

        String getRemoteDocId() {
            return remoteDocId;
        }

        private static class Parser implements IObjectParser<UploadDocResponse> {

            @Override
            public UploadDocResponse parse(String response, List<HttpHeader> headers) throws Exception {
                return new UploadDocResponse(new JSONObject(response));
            }

        }

    }

    @Override
    public void openFieldValuePicker(BaseFormField<?> field) {
        ((IView) view).openFieldValuePicker(field);
    }
}
