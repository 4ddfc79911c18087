package ng.jiji.views.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose buttons may sit at any depth inside it (a plain RadioGroup sees only its
 * direct children): checking one button unchecks the others.
 */
public class DeepRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(int checkedId, RadioButton checkedButton, boolean fromUser);
    }

    private OnCheckedChangeListener listener;
    private RadioButton checkedButton;
    private boolean fromCode = false;

    private final CompoundButton.OnCheckedChangeListener buttonListener = (button, isChecked) -> {
        if (isChecked) {
            onButtonChecked((RadioButton) button, !fromCode);
        }
    };

    public DeepRadioGroup(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public DeepRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public int getCheckedRadioButtonId() {
        return checkedButton == null ? View.NO_ID : checkedButton.getId();
    }

    public void check(int id) {
        View view = findViewById(id);
        if (view instanceof RadioButton) {
            fromCode = true;
            ((RadioButton) view).setChecked(true);
            fromCode = false;
        }
    }

    public void clearCheck() {
        fromCode = true;
        if (checkedButton != null) {
            checkedButton.setChecked(false);
        }
        checkedButton = null;
        fromCode = false;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        attach(child);
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        checkedButton = null;
    }

    private void attach(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            button.setOnCheckedChangeListener(buttonListener);
            if (button.isChecked()) {
                fromCode = true;
                onButtonChecked(button, false);
                fromCode = false;
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                attach(group.getChildAt(i));
            }
        }
    }

    private void onButtonChecked(RadioButton button, boolean fromUser) {
        if (checkedButton == button) {
            return;
        }
        RadioButton previous = checkedButton;
        checkedButton = button;
        if (previous != null) {
            boolean wasFromCode = fromCode;
            fromCode = true;
            previous.setChecked(false);
            fromCode = wasFromCode;
        }
        if (listener != null) {
            listener.onCheckedChanged(button.getId(), button, fromUser);
        }
    }
}
