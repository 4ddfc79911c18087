/*
 * Maps category key strings to drawable resource ids, with a plain set and a colored set of icons.
 * The two public methods first check the three premium keys "real_estate", "cars" and "others" for
 * premium artwork. Any other key goes on to a private per-category switch that accepts both the
 * long hyphenated key and a short alias. A null, empty or unknown key always gives
 * R.drawable.jiji.
 */
package ng.jiji.app.storage;

import ng.jiji.app.R;

public final class CategoryIconsCache {

	/**
	 * All methods are static, so the private constructor blocks creating instances.
	 */
	private CategoryIconsCache() { }

	public static int premiumIconForKey(String key) {
		// Returning early here is needed because a switch on a null String throws
		// NullPointerException. The empty key also gets the default icon without reaching the
		// switch.
		if (key == null || key.isEmpty()) return R.drawable.jiji;
		switch (key) {
			case "real_estate": return R.drawable.premium_realestate;
			case "cars": return R.drawable.premium_car;
			case "others": return R.drawable.premium_other;

			default:
				// Keys that aren't premium fall back to the plain category icons, for example
				// "jobs" gives cat_jobs.
				return getCategoryIcon(key);
		}
	}

	public static int premiumColoredIconForKey(String key) {
		// Uses the same null and empty guard as premiumIconForKey, for the same reason.
		if (key == null || key.isEmpty()) return R.drawable.jiji;
		switch (key) {
			case "real_estate": return R.drawable.premium_real_estate_color;
			case "cars": return R.drawable.premium_vehicles_color;
			case "others": return R.drawable.premium_others_color;

			default:
				// Non-premium keys fall back to the colored set, for example "pets" gives
				// cat_pets_new.
				return getColoredCategoryIcon(key);
		}
	}

	/**
	 * Each icon matches several keys. For example "animals-and-pets", "animals" and "pets" all
	 * give cat_animals.
	 */
	private static int getCategoryIcon(String key) {
		switch (key) {
			case "home-garden":
			case "home":
				return R.drawable.cat_home;
			case "agriculture-and-foodstuff":
			case "agriculture":
				return R.drawable.cat_agriculture;
			case "health-and-beauty":
			case "beauty":
				return R.drawable.cat_health;
			case "repair-and-construction":
			case "repair":
				return R.drawable.cat_repair;
			case "office-and-commercial-equipment-tools":
			case "equipment":
				return R.drawable.cat_equipment;
			case "hobbies-art-sport":
			case "hobbies":
				return R.drawable.cat_hobbies;
			case "services":
				return R.drawable.cat_services;
			case "real-estate":
			case "real_estate":
				return R.drawable.cat_real_estate;
			case "fashion-and-beauty":
			case "fashion":
				return R.drawable.cat_fashion;
			case "jobs":
				return R.drawable.cat_jobs;
			case "vehicles":
			case "cars":
				return R.drawable.cat_vehicles;
			case "mobile-phones-tablets":
			case "mobile":
				return R.drawable.cat_mobile;
			case "electronics":
				return R.drawable.cat_electronics;
			case "babies-and-kids":
			case "babies":
				return R.drawable.cat_babies;
			case "animals-and-pets":
			case "animals":
			case "pets":
				return R.drawable.cat_animals;
			case "seeking-work-cvs":
			case "jobseekers":
				return R.drawable.cat_cv;

			default:
				return R.drawable.jiji;
		}
	}

	/**
	 * Accepts the same key groups as getCategoryIcon, but each group maps to the "_new" colored
	 * drawable instead.
	 */
	private static int getColoredCategoryIcon(String key) {
		switch (key) {
			case "home-garden":
			case "home":
				return R.drawable.cat_indoor_new;
			case "agriculture-and-foodstuff":
			case "agriculture":
				return R.drawable.cat_agriculture_new;
			case "health-and-beauty":
			case "beauty":
				return R.drawable.cat_health_new;
			case "repair-and-construction":
			case "repair":
				return R.drawable.cat_repair_new;
			case "office-and-commercial-equipment-tools":
			case "equipment":
				return R.drawable.cat_tools_new;
			case "hobbies-art-sport":
			case "hobbies":
				return R.drawable.cat_art_new;
			case "services":
				return R.drawable.cat_services_new;
			case "real-estate":
			case "real_estate":
				return R.drawable.cat_real_estate_new;
			case "fashion-and-beauty":
			case "fashion":
				return R.drawable.cat_fashion_new;
			case "jobs":
				return R.drawable.cat_jobs_new;
			case "vehicles":
			case "cars":
				return R.drawable.cat_vehicles_new;
			case "mobile-phones-tablets":
			case "mobile":
				return R.drawable.cat_mobile_new;
			case "electronics":
				return R.drawable.cat_electronics_new;
			case "babies-and-kids":
			case "babies":
				return R.drawable.cat_babies_new;
			case "animals-and-pets":
			case "animals":
			case "pets":
				return R.drawable.cat_pets_new;
			case "seeking-work-cvs":
			case "jobseekers":
				return R.drawable.cat_cv_new;

			default:
				return R.drawable.jiji;
		}
	}
}
