package ng.jiji.app.common.page.form.presenter;

import android.net.Uri;

/**
 * Receives the file picked for a form's file field.
 */
public interface IFileChosenListener {
    void onFileChosen(String fieldKey, Uri fileUri);
}
