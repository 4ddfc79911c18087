package ng.jiji.views.fields.file;

import ng.jiji.utils.files.FileUtils;
import ng.jiji.views.fields.IFieldView;
import ng.jiji.views.fields.IFieldViewPickerDelegate;

/** Input view for form field: attached file with optional footnotes */

public interface IAttachedFileView extends IFieldView {

    /**
     * The delegate's openPicker runs on tap. Null is accepted.
     */
    void setDelegate(IFieldViewPickerDelegate delegate);

    /**
     * Null info means no file.
     */
    void showFileDetails(FileUtils.FileUriInfo info);

    /**
     * Null or empty text hides footnotes.
     */
    void showFootnotes(String text);
}
