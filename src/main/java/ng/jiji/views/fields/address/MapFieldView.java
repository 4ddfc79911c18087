package ng.jiji.views.fields.address;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.fragment.app.FragmentManager;

/**
 * Delivery address field with its point. No map renderer is available here, so the point is
 * shown as coordinates (the default location of the country until one is known); the address
 * looked up is shown as typed.
 */
public class MapFieldView extends AddressInputView {

    private double latitude = Double.MAX_VALUE;
    private double longitude = Double.MAX_VALUE;
    private boolean setUp = false;

    public MapFieldView(Context context) {
        super(context);
    }

    public MapFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called by the page once the field is on screen, with its fragments and its scroll view.
     */
    public void setupWith(FragmentManager fragmentManager, View scrollView) {
        setUp = true;
        if (latitude != Double.MAX_VALUE && longitude != Double.MAX_VALUE) {
            super.showLocation(latitude, longitude);
        }
    }

    public boolean isSetUp() {
        return setUp;
    }

    @Override
    public void setDefaultLocation(double latitude, double longitude, float zoom) {
        if (this.latitude == Double.MAX_VALUE || this.longitude == Double.MAX_VALUE) {
            this.latitude = latitude;
            this.longitude = longitude;
            super.showLocation(latitude, longitude);
        }
    }

    @Override
    public void showLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        super.showLocation(latitude, longitude);
    }

    @Override
    public void showLocationByAddress(String address) {
        showAddress(address);
    }
}
