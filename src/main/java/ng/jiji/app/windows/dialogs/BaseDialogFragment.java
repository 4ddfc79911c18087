package ng.jiji.app.windows.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's simple alerts: an optional title, a text, an optional icon and an OK button.
 */
public class BaseDialogFragment {

    public static AlertDialog alert(Context context, CharSequence text, int icon) {
        return alert(context, null, text, icon, null);
    }

    public static AlertDialog alert(Context context, CharSequence title, CharSequence text, int icon) {
        return alert(context, title, text, icon, null);
    }

    /**
     * @param icon a drawable resource, or 0 for none
     * @param onOk runs when OK is pressed; may be null
     */
    public static AlertDialog alert(Context context, CharSequence title, CharSequence text, int icon,
                                    DialogInterface.OnClickListener onOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, onOk);
        if (title != null) {
            builder.setTitle(title);
        }
        if (icon != 0) {
            builder.setIcon(icon);
        }
        return builder.show();
    }
}
