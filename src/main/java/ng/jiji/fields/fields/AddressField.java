package ng.jiji.fields.fields;

import com.annimon.stream.Optional;

import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.ValidatorNew;
import ng.jiji.utils.location.CountryGeoData;

/**
 * A typed address (input type "address"), kept with its location like a map location field; the
 * address text itself is what a Required validator asks for.
 */
public class AddressField extends MapLocationField {

    public AddressField(IFieldParams attribute, CountryGeoData defaultLocation) {
        super(attribute, defaultLocation);
    }

    @Override
    public CharSequence findFirstValidationError() {
        String address = getValue().getAddress();
        if (address == null || address.trim().isEmpty()) {
            Optional<ValidatorNew.Required> required = findValidator(ValidatorNew.Required.class);
            if (required.isPresent()) return required.get().getError();
        }
        return null;
    }

    @Override
    public String userReadableValue() {
        String address = getValue().getAddress();
        return address == null ? "" : address;
    }
}
