package ng.jiji.app.pages.chat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.bl_entities.chat.ChatMessageSuggestion;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ChatSuggestionsDelegateTest {

    private final List<Object[]> ready = new ArrayList<>();

    private ChatSuggestionsDelegate delegate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new ChatSuggestionsDelegate(activity, (item, text, fields) -> ready.add(new Object[]{item, text, fields}));
    }

    @Test
    public void suggestionWithoutFieldsIsReadyAtOnce() throws Exception {
        ChatMessageSuggestion suggestion = new ChatMessageSuggestion(
                new JSONObject("{\"label\":\"Available?\",\"template\":\"Is this still available?\",\"type\":\"text\"}"));

        delegate().onQuickMessageClicked(suggestion);

        assertEquals(1, ready.size());
        assertSame(suggestion, ready.get(0)[0]);
        assertEquals("Is this still available?", ready.get(0)[1]);
        assertNull(ready.get(0)[2]);
    }

    @Test
    public void suggestionWithFieldsAsksForTheirValuesFirst() throws Exception {
        ChatMessageSuggestion offer = new ChatMessageSuggestion(new JSONObject(
                "{\"label\":\"Make an offer\",\"template\":\"I offer {price}\",\"type\":\"make_an_offer\",\"fields\":{\"price\":900}}"));

        delegate().onQuickMessageClicked(offer);
        assertEquals(0, ready.size());

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText price = findEditText(dialog.getWindow().getDecorView());
        assertEquals("900", price.getText().toString());
        price.setText("850");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, ready.size());
        assertEquals("I offer 850", ready.get(0)[1]);
        assertEquals("850", ((JSONObject) ready.get(0)[2]).getString("price"));
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
