package ng.jiji.app.net.requests;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import ng.jiji.app.config.ConfigProvider;
import ng.jiji.app.net.ApiPrefs;
import ng.jiji.app.net.cookies.ICookieStore;
import ng.jiji.networking.http.HttpHeader;
import ng.jiji.networking.http.HttpHeaderMap;
import ng.jiji.networking.requests.IHeaderHandler;

import org.json.JSONObject;

/**
 * Adds the default headers to each request from the cookie store and config, and feeds config,
 * flags and cookies from responses back into them.
 */
public class DefaultHttpHeaderHandler implements IHeaderHandler {

	private final ICookieStore cookieStore;
	private final ConfigProvider configProvider;

	public DefaultHttpHeaderHandler(ICookieStore cookieStore, ConfigProvider configProvider) {
		this.cookieStore = cookieStore;
		this.configProvider = configProvider;
	}

	@Override
	public HttpHeaderMap getDefaultRequestHeaders() {
		final HttpHeaderMap headers = new HttpHeaderMap();
		headers.put("User-Agent", "Android/JiJi/4.5.6.0");
		headers.put("X-OS-Version", ApiPrefs.OS_VERSION);
		headers.put("Attr-V3", "True");
		headers.put("Form-V2", "True");
		{
			Locale current = Locale.getDefault();
			// Produces "lang_COUNTRY" with an underscore, e.g. "en_NG". A missing language falls
			// back to "en" and a missing country is left out, e.g. "fr".
			String lang = current.getLanguage() != null && !current.getLanguage().isEmpty() ?
				current.getLanguage() : "en";
			String country = current.getCountry() != null && !current.getCountry().isEmpty() ?
				"_" + current.getCountry() : "";
			String locale = lang + country;
			headers.put("Accept-Language", locale);
		}
		{
			String configHash = configProvider.getPrefs().getConfigHash();
			// Sends "undefined" until a config hash is known.
			headers.put("X-Config", configHash == null ? "undefined" : configHash);
		}
		headers.put("X-Flags-V2", cookieStore.getXFlagsHash());
		String cookies = cookieStore.getCookiesString();
		if (cookies != null && !cookies.isEmpty()) {
			headers.put("Cookie", cookies);
		}
		return headers;
	}

	@Override
	public void onResponseHeaders(List<HttpHeader> headers, boolean extendSession) {
		JSONObject cookies = new JSONObject();
		for (HttpHeader header : headers) {
			// Names are lowercased, so header matching is case-insensitive.
			String key = header.getKey().toLowerCase();
			switch (key) {
				case "x-config":
					String configHashStr = header.getValue();
					configProvider.update(configHashStr);
					break;
				case "x-flags-v2":
					String xFlagsStr = header.getValue();
					cookieStore.updateXFlags(xFlagsStr);
					break;
				case "x-push":
					header.getValue();
					break;
				case "set-cookie":
					String cookieStr = header.getValue();
					// The name is the text before the first '=' and the value runs up to the next
					// ';'. "uid=42; Path=/" gives uid:"42". Headers with no '=' are ignored, and a
					// repeated name keeps the last value.
					int index = cookieStr.indexOf("=");
					if (index >= 0) {
						int indexInner = cookieStr.indexOf(";", index);
						String value = indexInner >= 0 ?
							cookieStr.substring(index + 1, indexInner) : cookieStr.substring(index + 1);
						try {
							cookies.put(cookieStr.substring(0, index).trim(), value.trim());
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					break;
			}
		}
		// All cookies from one response go in a single update that may be saved.
		if (cookies.length() > 0) {
			cookieStore.updateCookies(cookies, true);
		}
	}
}
