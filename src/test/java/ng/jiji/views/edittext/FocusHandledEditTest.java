package ng.jiji.views.edittext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.views.R;

/**
 * The edit texts report each focus change once, with its cause, and hand focus to their
 * container on Done and Back.
 */
@RunWith(RobolectricTestRunner.class)
public class FocusHandledEditTest {

    private final List<String> events = new ArrayList<>();

    private LinearLayout screen(Activity activity, EditText edit) {
        LinearLayout outer = new LinearLayout(activity);
        LinearLayout inner = new LinearLayout(activity);
        inner.addView(edit);
        outer.addView(inner);
        activity.setContentView(outer);
        return outer;
    }

    @Test
    public void editTextReportsBackAndDonePressesAsTheCause() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        EditTextFocusHandled edit = new EditTextFocusHandled(activity);
        edit.setFocusListener((hasFocus, action) -> events.add(hasFocus + " " + action));
        screen(activity, edit);

        edit.requestFocus();
        edit.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertEquals(2, events.size());
        assertEquals("true EXTERNAL_FOCUS_REQUEST", events.get(0));
        assertEquals("false BACK_PRESSED", events.get(1));
        assertTrue(!edit.hasFocus());

        edit.requestFocus();
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("false DONE_KEY_PRESSED", events.get(events.size() - 1));
        assertTrue(!edit.hasFocus());
    }

    @Test
    public void materialEditTextGivesFocusToItsContainerOnDone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        MaterialEditTextFocusHandled edit = new MaterialEditTextFocusHandled(activity);
        edit.setFocusListener((hasFocus, action) -> events.add(hasFocus + " " + action));

        screen(activity, edit);

        edit.requestFocus();
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertEquals("true EXTERNAL_FOCUS_REQUEST", events.get(0));
        assertEquals(2, events.size());
        assertEquals("false DONE_KEY_PRESSED", events.get(1));
        assertTrue(!edit.hasFocus());
        assertTrue(activity.findViewById(android.R.id.content).hasFocus());
    }
}
