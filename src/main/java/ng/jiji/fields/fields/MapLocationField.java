/*
 * Holds a map-picked AddressLocation that the view updates in place through its address and
 * location callbacks. Double.MAX_VALUE marks an unset latitude or longitude. An optional linked
 * text field mirrors the address. Map address changes are pushed into it, and text completed there
 * is stored as the address and geocoded on the map.
 */
package ng.jiji.fields.fields;

import com.annimon.stream.Optional;

import java.util.Map;

import ng.jiji.bl_entities.fields.FieldType;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.ValidatorNew;
import ng.jiji.utils.location.AddressLocation;
import ng.jiji.utils.location.CountryGeoData;
import ng.jiji.views.edittext.FocusChangingAction;
import ng.jiji.views.fields.IFieldView;
import ng.jiji.views.fields.address.IAddressFieldView;
import ng.jiji.views.fields.address.OnMapChangedListener;

public class MapLocationField extends BaseSingleValueField<IAddressFieldView, AddressLocation> implements OnMapChangedListener {
    private InputStringField<?> addressField;

    private CountryGeoData defaultLocation;

    public MapLocationField(final IFieldParams attribute, final CountryGeoData defaultLocation) {
        super(attribute);
        this.defaultLocation = defaultLocation;
        setValue(new AddressLocation());
    }

    @Override
    protected void setupView(final IAddressFieldView view) {
        super.setupView(view);
        view.setOnMapChangedListener(this);
    }

    /**
     * Server errors for longitude win over latitude, and either is shown on this field before the
     * base lookup.
     */
    @Override
    public boolean readValidationError(Map<String, ? extends CharSequence> errors) {
        if (errors.containsKey("longitude")) {
            showFieldError(errors.get("longitude"));
            return true;
        } else if (errors.containsKey("latitude")) {
            showFieldError(errors.get("latitude"));
            return true;
        } else {
            return super.readValidationError(errors);
        }
    }

    @Override
    public void onAddressChanged(final String address) {
        showFieldError(null);
        getValue().setAddress(address);
        if (addressField != null) {
            // setValue then showValue, so the linked field's view displays the map's address.
            addressField.setValue(address);
            addressField.showValue();
        }
    }

    @Override
    public void onLocationChanged(final double longitude, final double latitude) {
        showFieldError(null);
        getValue().setLongitude(longitude);
        getValue().setLatitude(latitude);
    }

    @Override
    public CharSequence findFirstValidationError() {
        // Required fails only when the address is empty and at least one coordinate is unset; an
        // address alone, or both coordinates alone, passes.
        if ((getValue().getAddress() == null || getValue().getAddress().isEmpty())
                && (getValue().getLatitude() == Double.MAX_VALUE || getValue().getLongitude() == Double.MAX_VALUE)) {
            final Optional<ValidatorNew.Required> required = findValidator(ValidatorNew.Required.class);
            if (required.isPresent()) return required.get().getError();
        }
        return null;
    }

    @Override
    public void showValue() {
        withView(view -> {
            // The country default is sent on every showValue, before the stored address and
            // location.
            if (defaultLocation != null) {
                view.setDefaultLocation(
                    defaultLocation.getLatitude(),
                    defaultLocation.getLongitude(),
                    defaultLocation.getCountryZoom()
                );
            }
            view.showAddress(getValue().getAddress());
            // Coordinates reach the map only when both are set.
            if (getValue().getLatitude() != Double.MAX_VALUE && getValue().getLongitude() != Double.MAX_VALUE) {
                view.showLocation(getValue().getLatitude(), getValue().getLongitude());
            }
        });
        // The linked field is refreshed after the map view.
        if (addressField != null) {
            addressField.showValue();
        }
    }

    @Override
    public void clearValue() {
        // Resets to unset coordinates and a null address, which findFirstValidationError treats as
        // missing.
        setValue(new AddressLocation(Double.MAX_VALUE, Double.MAX_VALUE, null));
        withView(IFieldView::clearValue);
    }

    @Override
    public String userReadableValue() {
        // Contributes an empty string to readable summaries.
        return "";
    }

    @Override
    public FieldType getType() {
        return FieldType.LOCATION;
    }

    public void setAddressField(InputStringField<?> addressField) {
        this.addressField = addressField;
        if (addressField != null) {
            // Replaces any listener already set on the address field.
            addressField.setInputListener(new InputStringField.IInputFieldValueChangedListener() {
                @Override
                public void onCompletedInput(final InputStringField<?> field, final String value, final boolean valid, FocusChangingAction focusAction) {
                    getValue().setAddress(value);
                    // The address is stored even when invalid or short, but only valid text longer
                    // than five characters is geocoded: "Nairobi" goes through, "Ngong" does not.
                    if (valid && value != null && value.length() > 5) {
                        // ", kenya" is appended unless the text already contains it in any case,
                        // so "Westlands" becomes "Westlands, kenya" and "Nairobi, Kenya" is sent
                        // unchanged.
                        if (!value.toLowerCase().contains("kenya")) {
                            withView(view -> view.showLocationByAddress(value + ", kenya"));
                        } else {
                            withView(view -> view.showLocationByAddress(value));
                        }
                    }
                }
            });
        }
    }

}
