package ng.jiji.app.net.cookies;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieHandler;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.config.Flags;
import ng.jiji.app.config.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton store that holds cookies in memory under cookiesLock and saves them to settings prefs
 * under the "cookies" key. Flag handling is passed through to Flags.
 */
@Singleton
public class PrefsCookieStore implements ICookieStore {

	private static final String PREF_USER_LAST_LOGIN_COOKIES = "cookies";

	private String cookiesStr = null;
	private Map<String, String> cookies;

	private final Object cookiesLock = new Object();
	private final Flags flagPrefs;
	private final SharedPreferences prefs;

	@Inject
	public PrefsCookieStore(Context context) {
		prefs = Prefs.settings(context);
		flagPrefs = new Flags(Flags.prefs(context));
		// The prefs default is "", so an empty string means nothing was saved. If parsing fails,
		// the error is only printed and the store starts with no cookies.
		String cookiesStr = loadCookiesFromPersistence();
		if (!cookiesStr.isEmpty()) {
			try {
				// do not save cookies to persistence when loading from persistence
				updateCookies(parseCookies(cookiesStr), false);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * This constructor does not load saved cookies, so the map stays null until updateCookies is
	 * first called.
	 */
	public PrefsCookieStore(SharedPreferences regularPrefs, SharedPreferences flagPrefs) {
		this.prefs = regularPrefs;
		this.flagPrefs = new Flags(flagPrefs);
	}

	public boolean isFlagActive(String flag) {
		return flagPrefs.isFlagActive(flag);
	}

	@Override
	public void updateXFlags(String flagsStr) {
		try {
			flagPrefs.updateXFlags(flagsStr);
		} catch (JSONException ex) {
			JijiApp.app().getEventsManager().log(new Event.NonFatal(ex));
		}
	}

	@Override
	public String getXFlagsHash() {
		return flagPrefs.getXFlagsHash();
	}

	@Override
	public String getCookiesString() {
		StringBuilder sb = null;
		synchronized (cookiesLock) {
			if (cookiesStr != null) {
				sb = new StringBuilder(cookiesStr);
			} else if (cookies != null && cookies.size() > 0) {
				// Output is "from_app=1;" followed by "key=value;" for each cookie. For example
				// {uid:"42"} gives "from_app=1;uid=42;". With no cookies it returns null, so no
				// Cookie header is sent.
				sb = new StringBuilder("from_app=1;");
				for (Map.Entry<String, String> cookieEntry : cookies.entrySet()) {
					sb.append(cookieEntry.getKey()).append("=").append(cookieEntry.getValue()).append(";");
				}
			}
		}
		return sb != null ? sb.toString() : null;
	}

	/**
	 * Only pairs followed by ';' are read. "a=1;b=2" yields just a, because the trailing b has no
	 * ';'. Strings built by getCookiesString end every pair with ';', so they read back whole,
	 * including from_app. Empty values and values containing "deleted" are skipped.
	 */
	private JSONObject parseCookies(String cookiesStr) {
		if (cookiesStr == null) {
			return null;
		}
		JSONObject jsonObject = new JSONObject();
		int separatorIndex = cookiesStr.indexOf(';');
		int lastIndex = -1;

		while (separatorIndex >= 0) {
			String currentPair = cookiesStr.substring(lastIndex + 1, separatorIndex);
			int innerSeparatorIndex = currentPair.indexOf('=');
			if (innerSeparatorIndex >= 0) {
				String value = currentPair.substring(innerSeparatorIndex + 1);
				if (!value.isEmpty() && !value.contains("deleted")) {
					try {
						String key = currentPair.substring(0, innerSeparatorIndex);
						jsonObject.put(key, value);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			lastIndex = separatorIndex;
			separatorIndex = cookiesStr.indexOf(';', separatorIndex + 1);
		}
		return jsonObject;
	}

	@Override
	public void clearCookies() {
		synchronized (cookiesLock) {
			cookies = new HashMap<>();
			cookiesStr = null;
		}
		// Also clears the process-wide default CookieHandler. The saved prefs entry is left as it
		// is.
		CookieHandler.setDefault(null);
	}

	@Override
	public void updateCookies(JSONObject cookies, boolean saveToPersistence) {
		if (cookies == null) {
			return;
		}
		// Only a change to app or uid triggers a save, but the saved string then holds every
		// cookie.
		boolean atLeastOneCookieChanged = false;
		synchronized (cookiesLock) {
			if (this.cookies == null) {
				this.cookies = new HashMap<>();
			}
			Iterator<String> keyIterator = cookies.keys();
			while (keyIterator.hasNext()) {
				String key = keyIterator.next();
				try {
					// The value is looked up by the trimmed key. A key with surrounding spaces is
					// not found, so it throws and that key is skipped.
					String value = cookies.getString(key.trim());
					// The comparison ignores case, so a change only in letter case does not count
					// as a change, although the new value is still stored.
					boolean cookieChanged = !value.equalsIgnoreCase(this.cookies.get(key.trim()));
					if (cookieChanged && (key.equalsIgnoreCase("app") || key.equalsIgnoreCase("uid"))) {
						// only changes of the app or uid cookies are persisted
						atLeastOneCookieChanged = true;
					}

					// so deleted cookies will be removed and not saved
					if (value.contains("deleted")) {
						this.cookies.remove(key.trim());
					} else {
						this.cookies.put(key.trim(), value);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// Clearing the cached string makes getCookiesString rebuild from the map.
			this.cookiesStr = null;
		}
		if (atLeastOneCookieChanged && saveToPersistence) {
			saveCookiesToPersistence(getCookiesString());
		}
	}

	@Override
	public String getUid() {
		return cookies != null && cookies.containsKey("uid") ? cookies.get("uid") : "";
	}

	private String loadCookiesFromPersistence() {
		return prefs.getString(PREF_USER_LAST_LOGIN_COOKIES, "");
	}

	private void saveCookiesToPersistence(String cookies) {
		// A null or empty string removes the entry instead of saving "".
		if (cookies == null || cookies.isEmpty()) {
			prefs.edit().remove(PREF_USER_LAST_LOGIN_COOKIES).apply();
		} else {
			prefs.edit().putString(PREF_USER_LAST_LOGIN_COOKIES, cookies).apply();
		}
	}
}
