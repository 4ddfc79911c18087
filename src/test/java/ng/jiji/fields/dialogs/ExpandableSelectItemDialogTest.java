package ng.jiji.fields.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ng.jiji.bl_entities.fields.AttributeFieldParams;
import ng.jiji.bl_entities.fields.FieldParams;
import ng.jiji.bl_entities.fields.ValidatorNew;
import ng.jiji.fields.R;

/**
 * Nothing in the app opens this dialog yet: it is shown here on its own, as a subclass would.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpandableSelectItemDialogTest {

    private final List<String> chosen = new ArrayList<>();

    @Test
    public void showsTheItemsAndReturnsThePickedOneOnceItsDetailsAreGiven() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExpandableSelectItemDialog<String> dialog = new ExpandableSelectItemDialog<String>(
                activity, Arrays.asList("Sold elsewhere", "Other"), null) {
            @Override protected FieldParams getExpandableFieldParams() {
                return new AttributeFieldParams("details", "Details", null, null, "textarea", "str",
                        new ValidatorNew.Required("Tell us more"));
            }

            @Override protected boolean isDetailsNeeded(String item) {
                return "Other".equals(item);
            }

            @Override protected void onItemChosen(String item) {
                chosen.add(item + "|" + getPresenter().getDetails());
            }
        };
        dialog.show();
        ShadowLooper.idleMainLooper();
        assertEquals("[Sold elsewhere, Other]", titles(dialog).toString());

        // nothing chosen: the button only shows the error
        dialog.findViewById(R.id.button).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.item_error).getVisibility());
        assertTrue(dialog.isShowing());

        // "Other" opens a details area and needs it filled
        row(dialog, 1).performClick();
        EditText details = row(dialog, 1).findViewById(R.id.text);
        assertTrue(details.isShown());
        assertFalse(dialog.findViewById(R.id.button).isEnabled());
        details.setText("Buyer changed his mind");
        assertTrue(dialog.findViewById(R.id.button).isEnabled());

        dialog.findViewById(R.id.button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[Other|Buyer changed his mind]", chosen.toString());
    }

    private static View row(ExpandableSelectItemDialog<?> dialog, int index) {
        ViewGroup container = dialog.findViewById(R.id.items_container);
        return ((ViewGroup) container.getChildAt(0)).getChildAt(index);
    }

    private static List<String> titles(ExpandableSelectItemDialog<?> dialog) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            RadioButton radio = row(dialog, i).findViewById(R.id.radio);
            titles.add(radio.getText() + (radio.isChecked() ? "*" : ""));
        }
        return titles;
    }
}
