/*
 * Supplies device identity and device facts through one injected singleton implementing
 * IDeviceIDProvider and IDeviceDataProvider. getDeviceID builds a prefixed ID from the first
 * usable source among IMEI, Android ID and advertising ID. It memoizes each source and the result
 * in fields that only clearCache resets. The advertising ID is also written once to the private
 * "ids" preferences, where it can stand in when the Play services lookup fails. The other
 * overrides read Build constants, system services and helper classes on each call, mostly turning
 * exceptions into null or UNKNOWN; the static helpers need no instance.
 */
package ng.jiji.app.config.identity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;
import javax.inject.Singleton;

import ng.jiji.analytics.models.NetworkReachabilityStatus;
import ng.jiji.app.fcm.UtilGCM;
import ng.jiji.app.receivers.AccelerometerListener;
import ng.jiji.app.utils.SystemAccounts;
import ng.jiji.utils.collections.Lists;
import ng.jiji.utils.device.NetworkUtils;

@Singleton
public class DeviceInfoPrefs implements IDeviceIDProvider, IDeviceDataProvider {

	private Context appContext;
	/**
	 * Memoized values; null means not yet resolved or rejected, so a lookup that failed is tried
	 * again on the next call.
	 */
	private String imei, osid, advId;

	@Inject
	public DeviceInfoPrefs(Context appContext) {
		this.appContext = appContext;
	}

	@Override
	public void clearCache() {
		// Dropping all four caches makes the next getDeviceID recompute from scratch, possibly
		// from a different source if permissions or settings changed.
		imei = null;
		osid = null;
		advId = null;
		deviceID = null;
	}

	/**
	 * Unlike getNetworkReachabilityStatus, counts any connected network type as available.
	 */
	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			return activeNetwork != null && activeNetwork.isConnected();
		} catch (Exception e) {}
		// assume the network is available when its state can't be read
		return true;
	}

	@Override
	public String getPushToken() {
		return UtilGCM.getRegistrationId(appContext);
	}

	/**
	 * Hex-encodes the MD5 digest of the string's default-charset bytes, two lowercase digits per
	 * byte, giving 32 characters; byte 0x0A becomes "0a" after zero padding. Returns an empty
	 * string if the MD5 algorithm is unavailable.
	 */
	public static String md5(String md5) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(md5.getBytes());
			byte[] messageDigest = digest.digest();
			// Create Hex String
			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				String h = Integer.toHexString(0xFF & aMessageDigest);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return "";
	}

	private String getDeviceIMEI() {
		if (imei == null)
			try {
				// Only read below API 23 and with READ_PHONE_STATE granted; on newer systems this
				// method always returns null.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					final TelephonyManager mTelephonyMgr = (TelephonyManager) appContext.getSystemService(
							Context.TELEPHONY_SERVICE);
					if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE)
							== PackageManager.PERMISSION_GRANTED) {
						String imei = mTelephonyMgr.getDeviceId();
						// Empty, "0" and "null" values are rejected and not cached, so they never
						// reach the device ID.
						if (imei != null && !imei.isEmpty() && !imei.equals("0") && !imei.equals("null"))
							this.imei = imei;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		return imei;
	}

	@Override
	public String getDeviceAndroidId() {
		if (osid == null)
			try {
				final String androidId = Settings.Secure.getString(appContext.getContentResolver(),
						Settings.Secure.ANDROID_ID);
				if (androidId != null && !androidId.isEmpty() && !androidId.equals("0") && !androidId.equals("null"))
					osid = androidId;
			} catch (Exception e) {
				e.printStackTrace();
			}
		return osid;
	}

	private static final String PREF_ADID = "jiji_adid";

	@Override
	public String getDeviceAdvertisingId() {
		if (advId == null)
			try {
				AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
				String id = adInfo != null ? adInfo.getId() : null;
				SharedPreferences prefs = DeviceInfoPrefs.ids(appContext);
				// The first non-empty ID seen is saved and never overwritten, because the write
				// happens only while the key is absent. When the service yields nothing, that
				// saved ID is used instead.
				if (id != null && !id.isEmpty()) {
					advId = id;
					if (!prefs.contains(PREF_ADID))
						prefs.edit().putString(PREF_ADID, advId).apply();
				} else if (prefs.contains(PREF_ADID))
					advId = prefs.getString(PREF_ADID, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return advId;
	}

	/**
	 * Cached result of getDeviceID; an empty result is not stored, so failed lookups are retried
	 * on every call.
	 */
	private String deviceID = null;

	@Override
	public String getDeviceID() {
		if (deviceID != null)
			return deviceID;
		String did = null;
		// Sources are tried in the order IMEI, Android ID, advertising ID. For example, no IMEI
		// and Android ID "a1b2" give "osid_a1b2".
		try {
			did = getDeviceIMEI();
			if (did != null && !did.isEmpty() && !did.equals("0") && !did.equals("null"))
				return deviceID = "imei_" + did;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			did = getDeviceAndroidId();
			if (did != null && !did.isEmpty() && !did.equals("null"))
				return deviceID = "osid_" + did;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			did = getDeviceAdvertisingId();
			if (did != null && !did.isEmpty())
				return deviceID = "adid_" + did;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static final String PREF_JIJI_ID_V2 = "jiji_id_v2";


	/**
	 * Encodes curr as major*10^9 + minor*10^6 + patch*10^3 + build and ignores segments past the
	 * fourth; "2.5.10" gives 2005010000. The from and to bounds must already be in that encoded
	 * form and are inclusive; a null, empty or unparseable bound leaves that side open. A
	 * non-numeric segment in curr throws NumberFormatException.
	 */
	public static boolean isAppVersionInRange(String from, String to, String curr) {
		String[] vergs = curr.split("\\.");
		long cver = 0;
		for (int i = 0; i < vergs.length; i++) {
			switch (i) {
			case 0:
				cver += Integer.parseInt(vergs[i]) * 1000000000L;
				break;
			case 1:
				cver += Integer.parseInt(vergs[i]) * 1000000L;
				break;
			case 2:
				cver += Integer.parseInt(vergs[i]) * 1000L;
				break;
			case 3:
				cver += Integer.parseInt(vergs[i]);
				break;
			default:
				break;
			}
			if (i >= 4)
				break;
		}
		long fver = Long.MIN_VALUE;
		try {
			if (from != null && !from.isEmpty())
				fver = Long.parseLong(from);
		} catch (Exception e) {
			e.printStackTrace();
		}
		long tver = Long.MAX_VALUE;
		try {
			if (to != null && !to.isEmpty())
				tver = Long.parseLong(to);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return !(cver < fver) && !(cver > tver);
	}

	/**
	 * Cached total RAM in bytes; 0 means not yet read.
	 */
	private long totalRam = 0;

	@Override
	public long totalMemoryOnDevice() {
		// totalMem needs API 16, so older systems report 0. If the ActivityManager is missing,
		// totalMem stays 0 and the next call queries again.
		if (Build.VERSION.SDK_INT >= 16) {
			if (totalRam > 0)
				return totalRam;
			ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
			ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
			if (am != null) am.getMemoryInfo(memInfo);
			return (totalRam = memInfo.totalMem);
		}
		return 0;
	}

	public static SharedPreferences ids(Context context) {
		return context.getSharedPreferences("ids", Context.MODE_PRIVATE);
	}

	/**
	 * Cached score shared by all instances; -1 marks it as not yet computed.
	 */
	private static int emulatorRating = -1;

	/**
	 * Adds one point for each of seven Build fields that matches a known emulator value, giving a
	 * score from 0 to 7. Each check has its own try, so one failing field does not stop the rest.
	 * The score is computed once per process.
	 */
	public static int emulatorRating() {
		if (emulatorRating >= 0)
			return emulatorRating;
		int rate = 0;
		try {
			rate += Build.PRODUCT.equals("sdk") || Build.PRODUCT.equals("google_sdk") ||
					Build.PRODUCT.equals("sdk_x86") || Build.PRODUCT.equals("vbox86p") ||
					Build.PRODUCT.startsWith("sdk_google") ? 1 : 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			rate += Build.MANUFACTURER.equals("unknown") || Build.MANUFACTURER.equals("Genymotion") ? 1 : 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			rate += Build.BRAND.equals("generic") || Build.BRAND.equals("generic_x86") ? 1 : 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			rate += Build.DEVICE.equals("generic") || Build.DEVICE.equals("generic_x86") ||
					Build.DEVICE.equals("vbox86p") ? 1 : 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			rate += Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk")
					|| Build.MODEL.equals("Android SDK built for x86") ? 1 : 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			rate += Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("vbox86") || Build.HARDWARE.equals(
					"ranchu") ? 1 : 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			rate += Build.FINGERPRINT.contains("generic/sdk/generic") || Build.FINGERPRINT.contains(
					"generic_x86/sdk_x86/generic_x86") || Build.FINGERPRINT.contains("generic/google_sdk/generic") ||
					Build.FINGERPRINT.contains(
					"generic/vbox86p/vbox86p") ? 1 : 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (emulatorRating = rate);
	}


	@Override
	public NetworkReachabilityStatus getNetworkReachabilityStatus() {
		try {
			ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			// Connected types other than Wi-Fi and mobile, such as Ethernet, report UNKNOWN, as
			// does any exception.
			if (activeNetwork != null && activeNetwork.isConnected()) {
				if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
					return NetworkReachabilityStatus.WIFI;
				if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
					return NetworkReachabilityStatus.CELLULAR;
				return NetworkReachabilityStatus.UNKNOWN;
			}
			return NetworkReachabilityStatus.NOT_CONNECTED;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return NetworkReachabilityStatus.UNKNOWN;
	}

	@Override
	public boolean isNetworkReachable() {
		NetworkReachabilityStatus status = getNetworkReachabilityStatus();
		// UNKNOWN counts as unreachable here, so a connected Ethernet link or a failed lookup
		// gives false.
		return status == NetworkReachabilityStatus.WIFI || status == NetworkReachabilityStatus.CELLULAR;
	}

	@Override
	public DisplayMetrics getDisplayMetrics() {
		return appContext.getResources().getDisplayMetrics();
	}

	@Override
	public String getModel() {
		// For model X, manufacturer M and product P this yields "X (M P)".
		return Build.MODEL + " ("+ Build.MANUFACTURER + " " + Build.PRODUCT +")";
	}

	@Override
	public String getDeviceDescription() {
		return Build.DEVICE +"(" + Build.BRAND + ") (" + Build.FINGERPRINT + ")";
	}

	@Override
	public int getOSVersion() {
		return Build.VERSION.SDK_INT;
	}

	@Override
	public Locale getLocale() {
		return Locale.getDefault();
	}

	@Override
	public TimeZone getTimeZone() {
		return TimeZone.getDefault();
	}

	@Override
	public List<NetworkInterface> getNetworkInterfaces() {
		// Gives null when the helper throws, so a result can be null as well as an empty list.
		try {
			return NetworkUtils.getNetworkInterfaces();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public TelephonyManager getCarrierData() {
		try {
			return NetworkUtils.getCarrierManager(appContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public Runtime getRuntime() {
		return Runtime.getRuntime();
	}

	@Override
	public List<Object> getShakeSensorData() {
		// Copies the listener's static fields at call time in fixed order: hint dismiss type,
		// accuracy mask, x, y, z.
		return Lists.newArrayList(new Object[]{
				AccelerometerListener.hintDismissType,
				AccelerometerListener.accuracyMask,
				AccelerometerListener.x,
				AccelerometerListener.y,
				AccelerometerListener.z
		});
	}

	@Override
	public Collection<String> getAccounts() {
		try {
			return SystemAccounts.getSystemEmails(appContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public Collection<PackageInfo> getInstalledPackages() {
		try {
			// Flags 0 requests package info with no extra details; null is returned on failure.
			return appContext.getPackageManager().getInstalledPackages(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
