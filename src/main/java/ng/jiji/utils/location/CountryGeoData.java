package ng.jiji.utils.location;

import org.json.JSONObject;

/**
 * The country's default map position, read from the config's country_geo object
 * ({"latitude": .., "longitude": .., "zoom": ..}). Missing values read as 0.
 */
public class CountryGeoData {

    private final double latitude;
    private final double longitude;
    private final float countryZoom;

    public CountryGeoData(JSONObject json) {
        latitude = json.optDouble("latitude", 0);
        longitude = json.optDouble("longitude", 0);
        countryZoom = (float) json.optDouble("zoom", 0);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getCountryZoom() {
        return countryZoom;
    }
}
