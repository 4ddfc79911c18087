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

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatEditText;

import ng.jiji.views.R;

/**
 * Edit text that reports focus changes and their cause to a FocusHandler, and hands focus to an
 * ancestor on Done or Back.
 */
public class EditTextFocusHandled
        extends AppCompatEditText
        implements FocusableEdit
{

    private FocusHandler mListener;
    /**
     * Set after the superclass constructor returns, so focus seen during super(...) is forgotten
     * and, with no listener yet, never reported.
     */
    private boolean hasFocus = false;

    public EditTextFocusHandled(Context context) {
        super(context);
        setup(context);
    }

    public EditTextFocusHandled(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public EditTextFocusHandled(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    void setup(Context context) {
        setHintTextColor(AppCompatResources.getColorStateList(context, R.color.hint_color_sel));

        if (Build.VERSION.SDK_INT >= 21) {
            setShowSoftInputOnFocus(true);
        }

        // Makes the keyboard offer a Done action, which onEditorAction turns into a focus loss.
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setImeActionLabel("Done", EditorInfo.IME_ACTION_DONE);
    }

    @Override
    public void onEditorAction(int actionCode) {
        super.onEditorAction(actionCode);
        if (actionCode == EditorInfo.IME_ACTION_DONE) {
            // Reported before focus moves, so the listener sees DONE_KEY_PRESSED.
            setFocused(false, FocusChangingAction.DONE_KEY_PRESSED);
            setFocusOnParentView();
        }
    }

    @Override
    public void setFocusListener(FocusHandler listener) {
        mListener = listener;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setFocused(focused, FocusChangingAction.EXTERNAL_FOCUS_REQUEST);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Reported before focus moves, so the listener sees BACK_PRESSED; the
            // onFocusChanged(false) that follows finds hasFocus already false.
            setFocused(false, FocusChangingAction.BACK_PRESSED);
            setFocusOnParentView();
        }
        return super.dispatchKeyEvent(event);
    }

    private void setFocused(boolean focused, FocusChangingAction action) {
        // Notifies only when the value flips; among calls with the same value, the first one's
        // action is reported.
        if (hasFocus != focused) {
            hasFocus = focused;
            if (mListener != null) {
                mListener.focusChanged(focused, action);
            }
        }
    }

    /**
     * Climbs at most 10 levels, stopping at the first ancestor already focusable in touch mode or
     * the content root, never onto a ScrollView; that ancestor then takes focus from this edit.
     */
    private void setFocusOnParentView() {
        ViewParent parent = getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ViewGroup parentViewGroup;
            ViewParent grandParent;
            int nested = 10;
            parentViewGroup = (ViewGroup) parent;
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
                // Keeps the container from showing a focus highlight while it holds focus.
                parentViewGroup.setDefaultFocusHighlightEnabled(false);
            }
            parentViewGroup.setFocusableInTouchMode(true);
            parentViewGroup.requestFocus();
        }
    }
}
