package ng.jiji.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Finds where the device is: the freshest last known location of the enabled providers.
 */
public class LocationUtils {

    public interface OnMyLocation {
        /**
         * location is null when none is known or the permission is missing.
         */
        void onLocation(Location location);
    }

    public static void findMyLocation(Context context, OnMyLocation callback) {
        callback.onLocation(lastKnownLocation(context));
    }

    private static Location lastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                return null;
            }
        }
        return best;
    }
}
