/*
 * Field view that renders (id, label) options as radio buttons in a DeepRadioGroup and forwards
 * the checked id to an OnValueChangedListener. initSubviews binds the label and group views that
 * the other methods use, so it must run before them. showAllValues rebuilds the buttons on every
 * call and gives each button its option's id as its view id.
 */
package ng.jiji.views.fields.select.radio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import java.util.List;

import ng.jiji.views.R;
import ng.jiji.views.fields.OnValueChangedListener;
import ng.jiji.views.fields.SimpleInputView;
import ng.jiji.views.fields.ValueState;
import ng.jiji.views.layouts.DeepRadioGroup;

public class RadioGroupInputView extends SimpleInputView implements IRadioFieldView {

    private TextView labelView;
    private DeepRadioGroup group;
    private CharSequence label = null;


    public RadioGroupInputView(Context context) {
        super(context);
    }

    public RadioGroupInputView(Context context, AttributeSet set) {
        super(context, set);
    }

    public RadioGroupInputView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
    }

    @Override
    protected int layoutRes() {
        return R.layout.view_input_radio_group;
    }

    @Override
    public void initSubviews(Context context) {
        super.initSubviews(context);

        labelView = findViewById(R.id.label);
        group = findViewById(R.id.radiogroup);
    }

    @Override
    public void showLabel(CharSequence label) {
        this.label = label;
        updateLabel();
    }

    @Override
    public void showFieldState(ValueState state) {
        // do nothing
    }

    @Override
    public void setListener(@Nullable OnValueChangedListener<Integer> listener) {
        // Each call installs a new group listener. Only checkedId is forwarded; the button and
        // fromUser arguments are dropped, and a null listener turns events into no-ops.
        group.setOnCheckedChangeListener((checkedId, checkedButton, fromUser) -> {
            if (listener != null) listener.onValueChanged(checkedId);
        });
    }

    @Override
    public void showAllValues(List<Pair<Integer, String>> allOptions, int selectedId) {
        // Old buttons are removed first, so a null list leaves the group empty rather than keeping
        // the previous options.
        group.removeAllViews();
        if (allOptions == null) return;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        int margin = getResources().getDimensionPixelSize(R.dimen.input_radio_group_margin);
        for (Pair<Integer, String> option: allOptions) {
            try {
                // Inflating with attachToRoot false lets the group supply layout params without
                // adding the button yet. addView below adds it once its id, text and margin are
                // set.
                RadioButton button =
                        (RadioButton) inflater.inflate(R.layout.view_input_radio_button,
                        group, false);
                button.setText(option.second);
                // The option id becomes the view id, which is what the checked-change callback
                // reports; for example, option (7, "Yes") is reported as 7. A null id fails
                // unboxing here, and the catch skips that option.
                button.setId(option.first);
                button.setChecked(option.first == selectedId);

                // Every button, the first one included, gets the same top margin. Params are built
                // only when inflation left none, and params that are not margin params are left
                // unchanged.
                if (button.getLayoutParams() == null) {
                    LinearLayout.LayoutParams params =
                            new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                            );
                    params.topMargin = margin;
                    button.setLayoutParams(params);
                } else if (button.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) button.getLayoutParams()).topMargin = margin;
                }

                group.addView(button);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showLoadingState(boolean loading) {

    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The group is disabled separately because disabling a container does not disable its
        // children.
        group.setEnabled(enabled);
    }



    @Override
    public void clearValue() {
        group.clearCheck();
    }

    private void updateLabel() {
        labelView.setText(label);
    }

}
