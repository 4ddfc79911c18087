package ng.jiji.views.fields.select.multiselect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.annimon.stream.Stream;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ng.jiji.utils.texts.Strings;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.R;
import ng.jiji.views.edittext.MaterialEditText;
import ng.jiji.views.fields.AppearanceSettings;
import ng.jiji.views.fields.IFieldViewPickerDelegate;
import ng.jiji.views.fields.OnValueChangedListener;
import ng.jiji.views.fields.SimpleInputView;
import ng.jiji.views.fields.ValueState;

/**
 * Multi-select field with two modes: a summary text that opens the delegate's picker, or inline
 * checkboxes whose view ids are the option ids.
 */
public class MultiSelectInputView
        extends SimpleInputView
        implements
        IMultiSelectPickerFieldView,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Holds the current selection. showValue replaces it and each checkbox toggle updates it.
     * Listeners receive this same set, so they must copy it to keep a snapshot.
     */
    private final Set<Integer> currentValueIds = new HashSet<>();
    private OnValueChangedListener<Set<Integer>> onValuesChangedListener;
    private MaterialEditText text;
    private CharSequence label;
    @Nullable private TextView labelView;
    private boolean isBaseSelectView = true;
    private LinearLayout multiSelectContainer;
    private View loading;
    private View baseSelectContainer;

    public MultiSelectInputView(Context context) {
        super(context);
    }

    public MultiSelectInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiSelectInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int layoutRes() {
        return R.layout.view_input_multi_select;
    }

    @Override
    public void initSubviews(Context context) {
        super.initSubviews(context);
        baseSelectContainer = findViewById(R.id.base_select_container);
        // Both containers start hidden until setInlinePickModeEnabled or showValue chooses a mode.
        baseSelectContainer.setVisibility(View.GONE);
        multiSelectContainer = findViewById(R.id.multi_select_container);
        multiSelectContainer.setVisibility(View.GONE);
        labelView = findViewById(R.id.label);
        text = findViewById(R.id.text);
        loading = findViewById(R.id.loading);
    }

    @Override
    public void showPlaceholder(CharSequence placeholder) {
        text.setPlaceholderText(placeholder);
    }

    @Override
    public void showLabel(CharSequence label) {
        this.label = label;
        text.setFloatingLabelText(label);
        updateLabelView();
    }

    private void updateLabelView() {
        if (labelView != null) {
            labelView.setText(label);
        }
    }

    @Override
    public void setDelegate(IFieldViewPickerDelegate delegate) {
        text.setOnClickListener(v -> {
            if (isEnabled() && delegate != null) {
                delegate.openPicker();
            }
        });
    }

    @Override
    public void setSingleLineMode(boolean singleLine) {
        super.setSingleLineMode(singleLine);
        text.setSingleLine(singleLine);
        text.showFloatingLabel(false);
    }

    @Override
    public void showLoadingState(boolean showLoading) {
        loading.setVisibility(showLoading ? VISIBLE : GONE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        text.setEnabled(enabled);
        // Checkbox rows must follow the field's enabled state too, or they would stay tappable
        // while the field is disabled.
        for (int i = multiSelectContainer.getChildCount() - 1; i >= 0; i--) {
            multiSelectContainer.getChildAt(i).setEnabled(enabled);
        }
    }

    @Override
    public void clearValue() {
        text.setText(null);
    }

    @Override
    public void setListener(OnValueChangedListener<Set<Integer>> listener) {
        onValuesChangedListener = listener;
    }

    /**
     * labelView is used here without a null check, so the layout must provide R.id.label. The
     * separate label appears only in inline mode.
     */
    private void updateView() {
        if (isBaseSelectView) {
            baseSelectContainer.setVisibility(VISIBLE);
            multiSelectContainer.setVisibility(GONE);
            labelView.setVisibility(GONE);
        } else {
            baseSelectContainer.setVisibility(GONE);
            multiSelectContainer.setVisibility(VISIBLE);
            labelView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setInlinePickModeEnabled(boolean enabled) {
        isBaseSelectView = !enabled;
        updateView();
    }

    @Override
    public void showValue(
            @Nullable List<Pair<Integer, String>> optionList,
            @NonNull Set<Integer> selectedIds
    ) {
        // Apply the mode's visibility first; the null-list branch below may override it.
        updateView();
        currentValueIds.clear();
        currentValueIds.addAll(selectedIds);

        // With no options, fall back to an empty summary field even in inline mode.
        if (optionList == null) {
            baseSelectContainer.setVisibility(VISIBLE);
            multiSelectContainer.setVisibility(GONE);
            labelView.setVisibility(GONE);
            text.setText(null);
        } else if(isBaseSelectView) {
            // Names follow option order, not selection order, and selected ids missing from the
            // list are skipped. For example, options 1:A, 2:B, 3:C with selection {3, 1} give "A,
            // C".
            List<String> names = Stream.of(optionList)
                    .filter(it -> selectedIds.contains(it.first))
                    .map(it -> it.second)
                    .toList();
            // An empty selection sets null text rather than an empty string.
            String displayed = names.isEmpty() ? null : Strings.join(", ", names);
            text.setText(displayed, false);
        } else {
            // Rows are rebuilt on every call so they match the current option list.
            multiSelectContainer.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getContext());

            for (Pair<Integer, String> option : optionList) {
                View item = inflater
                        .inflate(R.layout.view_input_checkbox_item, multiSelectContainer, false);

                CheckBox input = item.findViewById(R.id.radio);
                input.setText(TextUtils.capitalizeWords(option.second));
                // onCheckedChanged reads the option id back from the view id, so option ids must
                // be unique within the list.
                input.setId(option.first);
                // The checked state is set before the listener is attached, so building rows does
                // not fire onCheckedChanged.
                input.setChecked(selectedIds.contains(option.first));
                input.setEnabled(isEnabled());
                input.setOnCheckedChangeListener(this);

                multiSelectContainer.addView(item);
            }
        }
    }

    /**
     * Runs on every toggle after the listener is attached, including toggles made from code, and
     * passes the shared selection set.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            currentValueIds.add(buttonView.getId());
        } else {
            currentValueIds.remove(buttonView.getId());
        }
        if (onValuesChangedListener != null) {
            onValuesChangedListener.onValueChanged(currentValueIds);
        }
    }

    @Override
    public void showFieldState(ValueState state) {
        if (text != null) {
            text.setState(state);
        }
    }

    @Override
    public void showError(CharSequence error) {
        super.showError(error);
        // A null error leaves the current text state unchanged.
        if (error != null) {
            text.setState(ValueState.INVALID);
        }
    }

    @Override
    public void setAppearanceSettings(AppearanceSettings appearanceSettings) {
        // The short filter look is applied whatever the settings say; only highlightability is
        // read from them.
        text.setShortFilterView();
        // The loading indicator is moved only when its parent is a FrameLayout; otherwise the
        // layout's position is kept.
        if (loading.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) loading.getLayoutParams();
            params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            params.rightMargin = getResources().getDimensionPixelSize(R.dimen.field_h_margin);
            loading.setLayoutParams(params);
        }
        if (appearanceSettings.isStateHighlightable()) {
            text.setHighlightableState();
        }
    }
}
