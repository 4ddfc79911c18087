/*
 * Presenter for a dialog in which the user asks an ad's seller to call back. The constructor
 * builds a required name field with a minimum of 3 and a phone field, prefilled from the current
 * profile. setInitialData must supply the ad before present or requestSellerCallBack, since both
 * use it. requestSellerCallBack validates both fields, writes them into a JSON body and sends it.
 * The reply either maps server "errors" back onto the fields, goes to the view's error handler, or
 * closes the dialog with a message.
 */
package ng.jiji.app.pages.advert.presenters;

import android.content.Context;

import com.annimon.stream.Stream;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.fields.CustomAttributesProvider;
import ng.jiji.app.pages.advert.interfaces.IRequestSellerCallbackView;
import ng.jiji.base.presenter.BasePresenter;
import ng.jiji.bl_entities.ad.Ad;
import ng.jiji.bl_entities.fields.FieldParams;
import ng.jiji.bl_entities.fields.ValidatorNew;
import ng.jiji.bl_entities.profile.Profile;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.fields.fields.InputStringField;
import ng.jiji.fields.fields.MapSnapshotStream;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.json.ValidationErrorParser;

import org.json.JSONObject;

public class RequestSellerCallBackDialogPresenter<IView extends IRequestSellerCallbackView> extends BasePresenter<IView> {

    private Ad ad;

    private final InputStringField<?> nameField;
    private final InputStringField<?> phoneField;

    /**
     * Server validation errors are spread over this list in showValidationErrors; it comes from
     * Arrays.asList, so its size is fixed.
     */
    private final List<InputStringField<?>> fields;

    RequestSellerCallBackDialogPresenter(IView view) {
        super(view);

        Context context = view.getApplicationContext();

        String fieldTitle = context.getString(R.string.name_field_title);
        String inputHint = context.getString(R.string.name_field_title);

        // The number 3 is used both in the error text and in the Min validator; change the two
        // together.
        String minValidationError = context.getString(R.string.min_validation_error, 3);
        FieldParams attr = CustomAttributesProvider.strField("name", fieldTitle, inputHint,
                CustomAttributesProvider.createRequiredValidator(),
                new ValidatorNew.Min(minValidationError, 3)
                );
        nameField = new InputStringField<>(attr);

        FieldParams phone = CustomAttributesProvider.createPhoneAttribute("phone", null);
        phoneField = new InputStringField<>(phone);

        fields = Arrays.asList(nameField, phoneField);

        // If there is no profile, or its name or phone is null or empty, the matching field keeps
        // its default value.
        Profile profile = JijiApp.app().getProfileManager().getProfile();
        String userName = profile == null ? null : profile.getFullUserName();
        String userPhone = profile == null ? null : profile.getPhone();

        if(userName != null && !userName.isEmpty())
            nameField.setValue(userName);
        if(userPhone != null && !userPhone.isEmpty())
            phoneField.setValue(userPhone);
    }

    public  void  setInitialData(Ad ad){
        this.ad=ad;
    }

    public  void present(){
        // The view can be gone after detach, so the dialog is shown only while the view exists.
        if (view!= null){
            view.showRequestToCallBackDialog(ad.getTitle(), this);
        }
    }

    public void requestSellerCallBack() {

        // Both fields are validated in separate statements rather than one short-circuit &&, so
        // each one shows its own error even when the other fails.
        boolean isNameValid = nameField.validateValue();
        boolean isPhoneValid = phoneField.validateValue();

        if(isNameValid && isPhoneValid) {
            try {

                // Progress shows before the request and is hidden in the response callback.
                view.callbacks().progressShow(R.string.loading);
                JSONObject params = new JSONObject();
                // The snapshot stream wraps params, so each write puts that field's value into the
                // JSON body sent below.
                MapSnapshotStream stream = new MapSnapshotStream(JSON.wrap(params));
                stream.write(nameField);
                stream.write(phoneField);

                JijiApp.app().getApi().advertRequestCall(ad.getId(), params, (result, status) -> {

                    // The response can arrive after the screen is closing; in that case it is
                    // ignored.
                    if(view == null || view.isFinishing())
                        return;

                    // progressHide is guarded so that a failure there still lets the response be
                    // handled.
                    try {
                        view.callbacks().progressHide();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Server field errors keep the dialog open. For example,
                    // {"errors":{"phone":...}} becomes the map entry "phone" to its parsed
                    // message, which the phone field then reads.
                    if(result != null && result.has("errors")) {
                        JSONObject errors = result.optJSONObject("errors");

                        Map<String, String> fieldErrors = new HashMap<>();
                        Stream.of(errors.keys()).forEach(key ->
                                fieldErrors.put(key, ValidationErrorParser.parse(errors.opt(key)))
                        );

                        showValidationErrors(fieldErrors);
                        return;
                    }

                    // If the view handles the status as an error, the dialog stays as it is.
                    if(view.handleError(status, result))
                        return;

                    // Any other reply closes the dialog, but a message appears only when status is
                    // "ok"; an empty or missing message falls back to the default text.
                    view.dismissRequestToCallBackDialog();
                    if(result != null && "ok".equals(JSON.optString(result, "status"))) {
                        String message = JSON.optString(result, "message");

                        if(message == null || message.isEmpty())
                            message = "Your request has been successfully sent!";
                        view.showInstantMessage(1000, message);
                    }
                });

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void showValidationErrors(Map<String, String> fieldErrors) {
        // Each field picks its own error out of the map, if one is there.
        Stream.of(fields).forEach(field -> field.readValidationError(fieldErrors));
    }

    /**
     * Exposed so the view can bind the dialog's inputs to these fields.
     */
    public BaseFormField<?> getNameField() {
        return nameField;
    }

    public BaseFormField<?> getPhoneField() {
        return phoneField;
    }

}
