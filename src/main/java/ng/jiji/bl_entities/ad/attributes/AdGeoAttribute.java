/*
 * Extends an ad attribute with a latitude/longitude pair; the three-argument constructor leaves
 * both coordinates at the NONE sentinel, so hasCoordinates reports false until coordinates are
 * supplied through the five-argument or copy constructor.
 */
package ng.jiji.bl_entities.ad.attributes;

public class AdGeoAttribute extends AdAttribute {

    public AdGeoAttribute(String name, String value, String dataType) {
        super(name, value, dataType);
        this.longitude = this.latitude = NONE;
    }

    public AdGeoAttribute(String name, String value, String dataType, double latitude, double longitude) {
        super(name, value, dataType);
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public AdGeoAttribute(AdGeoAttribute geoAttr) {
        super(geoAttr);
        latitude = geoAttr.latitude;
        longitude = geoAttr.longitude;
    }


    private final static double NONE = 0d;

    private double latitude;
    private double longitude;


    /**
     * Both coordinates must differ from 0; for example latitude 0 with longitude 7.5 returns
     * false.
     */
    public boolean hasCoordinates() {
        return longitude != NONE && latitude != NONE;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
