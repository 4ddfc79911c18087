package ng.jiji.fields.fields;

import android.net.Uri;

import androidx.annotation.NonNull;

import ng.jiji.bl_entities.fields.FieldType;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.IValidator;
import ng.jiji.bl_entities.fields.ValidatorNew;
import ng.jiji.fields.delegates.IFormFieldPickerDelegate;
import ng.jiji.utils.files.FileUtils;
import ng.jiji.views.fields.IFieldViewPickerDelegate;
import ng.jiji.views.fields.ValueState;
import ng.jiji.views.fields.file.IAttachedFileView;

/**
 * A file the user attaches (picked through the picker delegate). Required fails without a file;
 * the other validators check the file's name (so a file types check tests its suffix).
 */
public class AttachedFileField extends BaseFormField<IAttachedFileView> implements IFieldViewPickerDelegate {

    private IFormFieldPickerDelegate pickerDelegate;
    private FileUtils.FileUriInfo file;

    public AttachedFileField(IFieldParams attribute) {
        super(attribute);
    }

    public void setPickerDelegate(IFormFieldPickerDelegate pickerDelegate) {
        this.pickerDelegate = pickerDelegate;
    }

    @Override
    protected void setupView(@NonNull IAttachedFileView view) {
        super.setupView(view);
        view.setDelegate(this);
    }

    public void setFile(FileUtils.FileUriInfo file) {
        this.file = file;
        showValue();
    }

    public FileUtils.FileUriInfo getFile() {
        return file;
    }

    public Uri getUri() {
        return file == null ? null : file.fileUri;
    }

    @Override
    public void openPicker() {
        showFieldError(null);
        if (pickerDelegate != null) {
            pickerDelegate.openFieldValuePicker(this);
        }
    }

    @Override
    public CharSequence findFirstValidationError() {
        if (file == null) {
            return findValidator(ValidatorNew.Required.class).map(ValidatorNew::getError).orElse(null);
        }
        if (validators != null) {
            for (IValidator validator : validators) {
                if (!(validator instanceof ValidatorNew.Required) && !validator.validate(file.fileName)) {
                    return validator.getError();
                }
            }
        }
        return null;
    }

    @Override
    public void showValue() {
        withView(view -> {
            if (file == null) {
                view.clearValue();
                view.showFieldState(ValueState.UNKNOWN);
            } else {
                view.showFileDetails(file);
                view.showFieldState(ValueState.OK);
            }
        });
    }

    @Override
    public void clearValue() {
        file = null;
        showValue();
    }

    @Override
    public String userReadableValue() {
        return file == null || file.fileName == null ? "" : file.fileName;
    }

    @Override
    public FieldType getType() {
        return FieldType.FILE;
    }
}
