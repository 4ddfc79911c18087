package ng.jiji.views.fields.address;

/**
 * Told of the address typed and of the point chosen.
 */
public interface OnMapChangedListener {

    void onAddressChanged(String address);

    void onLocationChanged(double longitude, double latitude);
}
