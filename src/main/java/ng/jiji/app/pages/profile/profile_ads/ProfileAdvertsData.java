/*
 * A single page of a user's ads. On top of the list and total kept by BaseAdList, it holds the
 * next-page URL, per-section ad counts and a list of category ids, all stored as given.
 */
package ng.jiji.app.pages.profile.profile_ads;

import java.util.List;
import java.util.Map;

import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad_list.BaseAdList;

public class ProfileAdvertsData
		extends BaseAdList<AdItem> {
	
	private final String nextUrl;
	private final Map<AdsSection, Integer> adsCounts;
	private final List<Integer> categories;
	
	ProfileAdvertsData(List<AdItem> list, String nextUrl, int total, Map<AdsSection, Integer> adsCounts, List<Integer> categories) {
		super(list, total);
		this.nextUrl = nextUrl;
		this.adsCounts = adsCounts;
		this.categories = categories;
	}
	
	Map<AdsSection, Integer> getAdsCounts() {
		return adsCounts;
	}
	
	/**
	 * Another page exists only when nextUrl is neither null nor empty.
	 */
	boolean hasMoreAds() {
		return nextUrl != null && !nextUrl.isEmpty();
	}
	
	String getNextUrl() {
		return nextUrl;
	}
	
	List<Integer> getCategories() {
		return categories;
	}
}
