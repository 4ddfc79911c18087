package ng.jiji.utils.device;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

/**
 * Network facts about the device.
 */
public class NetworkUtils {

    /** The device's network interfaces; empty when there are none. */
    public static List<NetworkInterface> getNetworkInterfaces() throws SocketException {
        java.util.Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        return interfaces == null ? Collections.<NetworkInterface>emptyList() : Collections.list(interfaces);
    }

    /** The telephony service, or null on devices without one. */
    public static TelephonyManager getCarrierManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
