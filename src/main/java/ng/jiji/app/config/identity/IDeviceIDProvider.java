package ng.jiji.app.config.identity;

/**
 * The identifiers of this device and app install that the API and the analytics send.
 */
public interface IDeviceIDProvider {

    void clearCache();

    String getPushToken();

    String getDeviceAndroidId();

    String getDeviceAdvertisingId();

    String getDeviceID();

    long totalMemoryOnDevice();

    boolean isNetworkReachable();
}
