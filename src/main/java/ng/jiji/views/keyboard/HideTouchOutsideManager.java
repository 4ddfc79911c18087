package ng.jiji.views.keyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Hides the soft keyboard when the user touches anything but an edit text.
 */
public class HideTouchOutsideManager {

    private final Activity activity;

    public HideTouchOutsideManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Hooks every view of the tree that is not an edit text.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void hideKeyboardOnTouchSubviews(View view) {
        if (view == null) return;
        if (!(view instanceof EditText)) {
            view.setOnTouchListener((v, event) -> {
                hideKeyboard();
                return false;
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                hideKeyboardOnTouchSubviews(group.getChildAt(i));
            }
        }
    }

    public void hideKeyboard() {
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
