package ng.jiji.views.labels;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

/**
 * Text view with a checked state, which its drawables and colours can follow (state_checked).
 */
public class CheckableTextView extends AppCompatCheckedTextView {

    public CheckableTextView(Context context) {
        super(context);
    }

    public CheckableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
