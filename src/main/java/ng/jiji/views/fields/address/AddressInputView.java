package ng.jiji.views.fields.address;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.TextView;

import ng.jiji.views.R;
import ng.jiji.views.edittext.MaterialEditText;
import ng.jiji.views.fields.EditTextInputView;

/**
 * Address field: the typed address goes to the listener; a point, once known, is shown as
 * coordinates under it.
 */
public class AddressInputView extends EditTextInputView<MaterialEditText> implements IAddressFieldView, TextWatcher {

    protected TextView location;
    private OnMapChangedListener listener;
    private boolean showing;

    public AddressInputView(Context context) {
        super(context);
    }

    public AddressInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int layoutRes() {
        return R.layout.view_input_address;
    }

    @Override
    public void initSubviews(Context context) {
        super.initSubviews(context);
        text = findViewById(R.id.text);
        location = findViewById(R.id.location);
        text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        text.addTextChangedListener(this);
    }

    @Override
    public void setOnMapChangedListener(OnMapChangedListener listener) {
        this.listener = listener;
    }

    protected OnMapChangedListener getListener() {
        return listener;
    }

    @Override
    public void setDefaultLocation(double latitude, double longitude, float zoom) {
    }

    @Override
    public void showAddress(String address) {
        showing = true;
        text.setText(address);
        showing = false;
    }

    @Override
    public void showLocation(double latitude, double longitude) {
        location.setText(getResources().getString(R.string.views_location, latitude, longitude));
        location.setVisibility(VISIBLE);
    }

    @Override
    public void showLocationByAddress(String address) {
    }

    @Override
    public void clearValue() {
        showAddress(null);
        location.setText(null);
        location.setVisibility(GONE);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!showing && listener != null) {
            listener.onAddressChanged(s.toString());
        }
    }
}
