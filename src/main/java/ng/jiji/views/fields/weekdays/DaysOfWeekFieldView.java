package ng.jiji.views.fields.weekdays;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import ng.jiji.views.R;
import ng.jiji.views.fields.SimpleInputView;
import ng.jiji.views.fields.ValueState;

/**
 * Seven day toggles, Monday to Sunday, under the field label.
 */
public class DaysOfWeekFieldView extends SimpleInputView implements IDaysOfWeekFieldView {

    private static final String[] DAYS = {"Mo", "Tu", "We", "Th", "Fr", "Sa", "Su"};

    private TextView labelView;
    private CheckBox[] boxes;
    private IDaysOfWeekListener listener;
    /**
     * Set while values are shown from code, so only the user's taps are reported.
     */
    private boolean showing;

    public DaysOfWeekFieldView(Context context) {
        super(context);
    }

    public DaysOfWeekFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int layoutRes() {
        return R.layout.view_input_days_of_week;
    }

    @Override
    public void initSubviews(Context context) {
        super.initSubviews(context);
        labelView = findViewById(R.id.label);
        LinearLayout row = findViewById(R.id.days);
        boxes = new CheckBox[DAYS.length];
        for (int i = 0; i < DAYS.length; i++) {
            final int day = i;
            CheckBox box = new CheckBox(context);
            box.setText(DAYS[i]);
            box.setGravity(Gravity.CENTER);
            box.setOnCheckedChangeListener((b, checked) -> {
                if (!showing && listener != null) {
                    listener.dayOfWeekChosen(day, checked);
                }
            });
            row.addView(box, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            boxes[i] = box;
        }
    }

    @Override
    public void setListener(IDaysOfWeekListener listener) {
        this.listener = listener;
    }

    @Override
    public void showValue(boolean[] days) {
        showing = true;
        for (int i = 0; i < boxes.length; i++) {
            boxes[i].setChecked(days != null && i < days.length && days[i]);
        }
        showing = false;
    }

    @Override
    public void showLabel(CharSequence label) {
        labelView.setText(label);
    }

    @Override
    public void showFieldState(ValueState state) {
    }

    @Override
    public void clearValue() {
        showValue(null);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (CheckBox box : boxes) {
            box.setEnabled(enabled);
        }
    }
}
