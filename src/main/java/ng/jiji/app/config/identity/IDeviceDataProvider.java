/*
 * Declares the device facts gathered alongside the identifiers inherited from IDeviceIDProvider:
 * network, display, build, locale, carrier, memory, sensor, account and package data.
 * DeviceInfoPrefs implements it and returns null from the interface-list, carrier, account and
 * package getters when the lookup throws.
 */
package ng.jiji.app.config.identity;

import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.NetworkInterface;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import ng.jiji.analytics.models.NetworkReachabilityStatus;

public interface IDeviceDataProvider extends IDeviceIDProvider {

    NetworkReachabilityStatus getNetworkReachabilityStatus();
    DisplayMetrics getDisplayMetrics();
    String getModel();
    String getDeviceDescription();
    int getOSVersion();
    Locale getLocale();
    TimeZone getTimeZone();
    List<NetworkInterface> getNetworkInterfaces();
    TelephonyManager getCarrierData();
    Runtime getRuntime();
    List<Object> getShakeSensorData();
    Collection<String> getAccounts();
    Collection<PackageInfo> getInstalledPackages();
}
