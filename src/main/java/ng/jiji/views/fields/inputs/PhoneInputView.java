package ng.jiji.views.fields.inputs;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

public class PhoneInputView extends TextInputView {

    public PhoneInputView(Context context) {
        super(context);
    }

    public PhoneInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int inputType() {
        return InputType.TYPE_CLASS_PHONE;
    }
}
