/*
 * Holds an optional numeric from/to range, edited through a slider when both limits are known and
 * close together, and through a picker when a picker delegate was given. Values arriving from
 * setValue, the slider or a copy go through ignoreRangeEdgeValues, which turns a bound equal to
 * zero or to its limit into null, meaning unset. setRangeLimits swaps in new limits and slider
 * bounds but keeps the chosen values.
 */
package ng.jiji.fields.fields;

import androidx.core.util.Pair;

import ng.jiji.bl_entities.fields.FieldType;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.IFilterRange;
import ng.jiji.bl_entities.filters.FilterRange;
import ng.jiji.fields.delegates.IFormFieldPickerDelegate;
import ng.jiji.utils.numbers.Numbers;
import ng.jiji.views.fields.IFieldView;
import ng.jiji.views.fields.IFieldViewPickerDelegate;
import ng.jiji.views.fields.inputs.INumbersRangeView;
import ng.jiji.views.fields.ranges.ISliderListener;
import ng.jiji.views.fields.select.singleselect.ISelectPickerFieldView;

public class NumbersRangeField extends BaseFormField<INumbersRangeView> implements
        IValueHolder<Pair<Number, Number>>, ISliderListener, IFieldViewPickerDelegate {

    private Number from;
    private Number to;
    /**
     * Range limits; either may be null, in which case no slider is shown.
     */
    private IFilterRange min;
    private IFilterRange max;
    private final IFormFieldPickerDelegate pickerDelegate;

    public NumbersRangeField(IFieldParams attribute, IFilterRange min, IFilterRange max) {
        super(attribute);
        this.min = min;
        this.max = max;
        pickerDelegate = null;
    }

    public NumbersRangeField(IFieldParams attribute, IFilterRange min, IFilterRange max,
            IFormFieldPickerDelegate pickerDelegate) {
        super(attribute);
        this.min = min;
        this.max = max;
        this.pickerDelegate = pickerDelegate;
    }

    private NumbersRangeField(NumbersRangeField source) {
        super(source);
        max = source.max;
        min = source.min;
        from = source.from;
        to = source.to;
        pickerDelegate = source.pickerDelegate;
        // The copy shares limits and delegate and normalizes the copied bounds again.
        ignoreRangeEdgeValues();
    }

    public NumbersRangeField copy() {
        return new NumbersRangeField(this);
    }

    @Override
    protected void setupView(INumbersRangeView view) {
        super.setupView(view);
        view.setListener(this);
        if (view instanceof ISelectPickerFieldView) {
            ((ISelectPickerFieldView) view).setDelegate(this);
        }
        // The slider appears only when the span is 1 to 999, e.g. limits 0..500 show it, while
        // 0..5000 or equal limits hide it.
        final boolean sliderVisible = min != null && max != null &&
                max.getValue() - min.getValue() < 1000 && max.getValue() - min.getValue() > 0;
        view.setSliderVisible(sliderVisible);
        if (sliderVisible) {
            view.setSliderLimits(min == null ? 0 : min.getValue(), max == null ? 0 : max.getValue());
        }
    }

    @Override
    public String userReadableValue() {
        // Both bounds unset give an empty string; one unset bound leaves its side blank, e.g. from
        // 100 and no upper bound gives "100-".
        if (from == null && to == null) {
            return "";
        }
        return new StringBuilder().append(from == null ? "" : Numbers.toString(from))
                .append("-")
                .append(to == null ? "" : Numbers.toString(to))
                .toString();
    }

    @Override
    public void showValue() {
        withView(view -> view.showValues(from, to));
    }

    @Override
    public void clearValue() {
        from = null;
        to = null;
        withView(IFieldView::clearValue);
    }

    @Override
    public FieldType getType() {
        return FieldType.NUMBER_RANGE;
    }

    @Override
    public void setValue(Pair<Number, Number> value) {
        // The pair itself must not be null; its elements may be.
        from = value.first;
        to = value.second;
        ignoreRangeEdgeValues();
    }

    /**
     * Comparison goes through longValue, so fractions are dropped first: with min 10, a from of 10
     * becomes null and 11 stays; zero always counts as unset, even inside the limits.
     */
    private void ignoreRangeEdgeValues() {
        if (from != null) {
            if (from.longValue() == 0) {
                from = null;
            } else if (min != null && min.getValue() == from.longValue()) {
                from = null;
            }
        }
        if (to != null) {
            if (to.longValue() == 0) {
                to = null;
            } else if (max != null && max.getValue() == to.longValue()) {
                to = null;
            }
        }
    }

    public void setRangeLimits(long min, long max) {
        // The chosen bounds stay, also outside the new limits (those of the adverts found).
        // Limits are narrowed to int for the range objects and the slider.
        this.min = new FilterRange(this.min, (int) min);
        this.max = new FilterRange(this.max, (int) max);
        withView(view -> view.setSliderLimits((int) min, (int) max));
    }

    @Override
    public Pair<Number, Number> getValue() {
        // A new pair on each call; null elements mean the bound is unset.
        return new Pair<>(from, to);
    }

    Pair<IFilterRange, IFilterRange> getRangeParams() {
        return new Pair<>(min, max);
    }

    @Override
    public void onValuesChanged(int fromValue, int toValue) {
        // Slider ints are normalized before listeners are notified, so a thumb moved to a limit
        // reports null for that side.
        from = fromValue;
        to = toValue;
        ignoreRangeEdgeValues();
        notifyFieldValueChanged();
    }

    @Override
    public void openPicker() {
        // Does nothing for fields built without a picker delegate.
        if (pickerDelegate != null) {
            pickerDelegate.openFieldValuePicker(this);
        }
    }

    @Override
    public CharSequence findFirstValidationError() {
        // This field never reports a validation error.
        return null;
    }
}
