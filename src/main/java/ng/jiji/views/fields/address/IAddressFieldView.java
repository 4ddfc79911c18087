package ng.jiji.views.fields.address;

import ng.jiji.views.fields.IFieldView;

public interface IAddressFieldView extends IFieldView {

    void setOnMapChangedListener(OnMapChangedListener listener);

    void setDefaultLocation(double latitude, double longitude, float zoom);

    void showAddress(String address);

    void showLocation(double latitude, double longitude);

    /**
     * Looks the address up and shows where it is.
     */
    void showLocationByAddress(String address);
}
