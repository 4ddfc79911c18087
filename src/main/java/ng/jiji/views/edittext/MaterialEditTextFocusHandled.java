/*
 * Text field that reports focus changes, with their cause, to one FocusHandler. The Done key and
 * the Back key first report a loss of focus and then hand focus to an ancestor view. When the
 * framework's onFocusChanged follows, it reports the same change as an external request.
 * updateFocus drops any report that matches the last state sent, so each switch reaches the
 * listener once, tagged with the cause that came first.
 */
package ng.jiji.views.edittext;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.ScrollView;

public class MaterialEditTextFocusHandled extends MaterialEditText implements FocusableEdit {

    public MaterialEditTextFocusHandled(Context context) {
        super(context);
        setup();
    }

    public MaterialEditTextFocusHandled(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public MaterialEditTextFocusHandled(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private boolean prevHasFocus = false;
    private FocusHandler focusListener;

    /**
     * Runs at the end of every constructor. It shows the soft keyboard on focus on API 21 and up
     * and labels the keyboard action key as Done.
     */
    void setup() {
        if (Build.VERSION.SDK_INT >= 21) {
            setShowSoftInputOnFocus(true);
        }
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setImeActionLabel("Done", EditorInfo.IME_ACTION_DONE);
    }

    @Override
    public void setFocusListener(FocusHandler listener) {
        focusListener = listener;
    }

    /**
     * Any focus gain, including a tap, is reported as EXTERNAL_FOCUS_REQUEST; a loss after Done or
     * Back arrives here already sent and is dropped.
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateFocus(focused, FocusChangingAction.EXTERNAL_FOCUS_REQUEST);
    }

    @Override
    public void onEditorAction(int actionCode) {
        super.onEditorAction(actionCode);
        if(actionCode == EditorInfo.IME_ACTION_DONE) {
            // Reported before focus moves, so the listener sees DONE_KEY_PRESSED.
            updateFocus(false, FocusChangingAction.DONE_KEY_PRESSED);
            setFocusOnParentView();
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Reported before focus moves, so the listener sees BACK_PRESSED.
            updateFocus(false, FocusChangingAction.BACK_PRESSED);
            setFocusOnParentView();
        }
        // The key event still goes to the superclass, and its result is returned.
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * prevHasFocus holds the last state sent. After Done sends (false, DONE_KEY_PRESSED), the
     * following onFocusChanged(false) finds prevHasFocus already false and sends nothing.
     */
    private void updateFocus(boolean focused, FocusChangingAction action) {
        if (prevHasFocus != focused) {
            prevHasFocus = focused;
            if (focusListener != null) {
                focusListener.focusChanged(focused, action);
            }
        }
    }

    /**
     * Takes focus off this field by focusing an ancestor; does nothing when the parent is not a
     * ViewGroup.
     */
    private void setFocusOnParentView() {
        ViewParent parent = getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ViewGroup parentViewGroup;
            ViewParent grandParent;
            int nested = 10;
            parentViewGroup = (ViewGroup) parent;
            // Climbs at most 10 levels and never steps into a ScrollView. It stops at the first
            // ancestor already focusable in touch mode or at the android.R.id.content view. For
            // field, LinearLayout, ScrollView the loop never runs, so the LinearLayout takes
            // focus.
            while (nested > 0
                    && (grandParent = parentViewGroup.getParent()) != null
                    && grandParent instanceof ViewGroup
                    && !(grandParent instanceof ScrollView))
            {
                parentViewGroup = (ViewGroup) grandParent;
                --nested;
                if (parentViewGroup.isFocusableInTouchMode()
                        || parentViewGroup.getId() == android.R.id.content)
                {
                    break;
                }
            }
            if (Build.VERSION.SDK_INT >= 26) {
                // Keeps the ancestor from drawing the default focus highlight on API 26 and up.
                parentViewGroup.setDefaultFocusHighlightEnabled(false);
            }
            parentViewGroup.setFocusableInTouchMode(true);
            parentViewGroup.requestFocus();
        }
    }
}
