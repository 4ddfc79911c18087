package ng.jiji.utils.location;

/**
 * A place picked on a map: coordinates and an address. Double.MAX_VALUE marks a coordinate that is
 * not set.
 */
public class AddressLocation {

    private double latitude;
    private double longitude;
    private String address;

    /** Nothing chosen: no coordinates, no address. */
    public AddressLocation() {
        this(Double.MAX_VALUE, Double.MAX_VALUE, null);
    }

    public AddressLocation(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
