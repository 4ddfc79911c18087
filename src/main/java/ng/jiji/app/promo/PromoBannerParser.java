/*
 * Turns a promo banner JSON object into a PromoBanner, or returns null when nothing should be
 * shown. Banner-level gates come first: the required flag, the minimum app version and a non-empty
 * image list. Images are then scanned in order. The first image that has a URL and passes all of
 * its own conditions supplies the banner, together with the top-level link and max height.
 */
package ng.jiji.app.promo;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.Iterator;

import ng.jiji.app.config.Flags;
import ng.jiji.bl_entities.promo.PromoBanner;
import ng.jiji.utils.json.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromoBannerParser {

	private final static String
			FLAG = "required_flag",
			MIN_APP_VERSION = "min_app_version",
			IMAGES = "images",
			MAX_BANNER_HEIGHT = "max_banner_height",
			LINK = "link",
			URL = "url",
			MIN_WIDTH = "min_width";


	public static PromoBanner parse(final Context context, JSONObject object) {
		String requiredFlag = JSON.optString(object, FLAG);
		// Only a non-null flag is checked, and the whole banner is dropped when that flag is
		// inactive.
		if (requiredFlag != null && !Flags.isActive(requiredFlag)) return null;

		// A missing version defaults to 0, which never exceeds 482, so the gate passes.
		if (482 < object.optInt(MIN_APP_VERSION,0)) {
			return null;
		}

		JSONArray images = object.optJSONArray(IMAGES);
		if (images == null || images.length() == 0) return null;

		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		for (int i = 0; i < images.length(); i++) {
			JSONObject imageParams = images.optJSONObject(i);
			if (imageParams == null) continue;
			boolean shouldBeShown = true;
			String url = null;
			// Keys that are not listed are ignored, and a failed condition stops the key scan
			// early.
			for (Iterator<String> k = imageParams.keys(); k.hasNext(); ) {
				String key = k.next();
				switch (key) {
					case URL:
						url = JSON.optString(imageParams, key);
						break;

					case MIN_APP_VERSION:
						if (482 < imageParams.optInt(key,0)) {
							shouldBeShown = false;
						}
						break;

					case MIN_WIDTH:
						int minDp = imageParams.optInt(key, 0);
						// Width in dp is taken from the shorter screen side, so rotation does not
						// change it. For example, 1080x1920 px at density 3.0 gives round(1080/3)
						// = 360 dp, so a min_width of 400 hides this image.
						int actualDp = Math.round(
								Math.min(metrics.widthPixels, metrics.heightPixels) /
										metrics.density);
						if (actualDp < minDp) {
							shouldBeShown = false;
						}
						break;

					case FLAG:
						if (!Flags.isActive(JSON.optString(imageParams, key))) {
							shouldBeShown = false;
						}
						break;
				}
				if (!shouldBeShown) break;
			}
			// An image without a url is skipped even when its conditions pass, and the next image
			// is tried.
			if (shouldBeShown && url != null) {
				return new PromoBanner(
						url,
						JSON.optString(object, LINK),
						object.optInt(MAX_BANNER_HEIGHT,0)
				);
			}
		}
		return null;
	}

}
