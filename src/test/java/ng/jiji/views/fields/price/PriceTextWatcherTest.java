package ng.jiji.views.fields.price;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PriceTextWatcherTest {

    @Test
    public void typedPriceIsGroupedAndReported() {
        EditText edit = new EditText(ApplicationProvider.getApplicationContext());
        long[] reported = {-1};
        PriceTextWatcher watcher = new PriceTextWatcher() {
            @Override
            protected void onPriceChanged(long value) {
                reported[0] = value;
            }
        };
        edit.addTextChangedListener(watcher);

        edit.setText("1250000");
        assertEquals("1,250,000", edit.getText().toString());
        assertEquals(1250000L, reported[0]);

        edit.setText("");
        assertEquals(0L, reported[0]);
        assertEquals(0L, watcher.getPrice());
    }
}
