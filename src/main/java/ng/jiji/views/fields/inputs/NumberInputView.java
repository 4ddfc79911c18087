package ng.jiji.views.fields.inputs;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * Number input; a decimal point is accepted only when floating point is allowed.
 */
public class NumberInputView extends TextInputView implements IInputNumberFieldView {

    public NumberInputView(Context context) {
        super(context);
    }

    public NumberInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int inputType() {
        return InputType.TYPE_CLASS_NUMBER;
    }

    @Override
    public void setAllowFloatingPoint(boolean allow) {
        text.setInputType(allow ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                : InputType.TYPE_CLASS_NUMBER);
    }
}
