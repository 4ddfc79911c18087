/*
 * Lists the tabs of a user's ad list. Each constant carries a display label, a slug, a text color
 * and drawable and string resource ids for its tab, tag background and empty-list placeholder.
 * parseSlug maps a slug string back to its constant, and the getters expose the stored values
 * unchanged.
 */
package ng.jiji.app.pages.profile.profile_ads;

import ng.jiji.app.R;

public enum AdsSection {
	
	/**
	 * Arguments follow the constructor order: label, slug, text color, tab background, active tab
	 * icon, inactive tab icon, tag background, placeholder image, placeholder text.
	 */
	ACTIVE("Active",
			"active",
			0xFF3DB83A,
			R.drawable.active_ad_tab_bg, R.drawable.ic_tab_active_ad_a, R.drawable.ic_tab_active_ad, R.drawable.active_ad_bg,
			R.drawable.ic_no_active_ads,
			R.string.no_active_ads
	),
	
	MODERATION ("Reviewing",
			"reviewing",
			0xFFFFA010,
			R.drawable.moderation_ad_tab_bg, R.drawable.ic_tab_moderated_ad_a, R.drawable.ic_tab_moderated_ad, R.drawable.moderation_ad_bg,
			R.drawable.ic_no_active_ads,
			R.string.no_moderation_ads
	),
	
	DECLINED("Declined",
			"declined",
			0xFFEB5757,
			R.drawable.declined_ad_tab_bg, R.drawable.ic_tab_declined_ad_a, R.drawable.ic_tab_declined_ad, R.drawable.declined_ad_bg,
			R.drawable.ic_no_declined_ads,
			R.string.no_declined_ads
	),
	
	DRAFT("Draft",
			"draft",
			0xFF303A4B,
			R.drawable.draft_ad_tab_bg, R.drawable.ic_tab_draft_ad_a, R.drawable.ic_tab_draft_ad, R.drawable.draft_ad_bg,
			R.drawable.ic_no_draft_ads,
			R.string.no_draft_ads
	),
	
	CLOSED("Closed",
			"closed",
			0xFF99B2BF,
			R.drawable.closed_ad_tab_bg, R.drawable.ic_tab_closed_ad_a, R.drawable.ic_tab_closed_ad, R.drawable.closed_ad_bg,
			R.drawable.ic_no_closed_ads,
			R.string.no_closed_ads
	),

    ALL("All",
            "all",
            0xFF99B2BF,
            R.drawable.all_ad_tab_bg, R.drawable.ic_tab_all_ad_a, R.drawable.ic_tab_all_ad, 0,
            R.drawable.ic_no_ads,
            R.string.no_ads_at_all
    );
	
	/**
	 * Matched by parseSlug. Each constant's slug is its label in lower case.
	 */
	private final String slug;
	private final CharSequence label;
	private final int tagBackground;
	private final int tabBackground;
	private final int activeTabIcon;
	private final int inactiveTabIcon;
	private final int textColor;
	private final int placeholderImage;
	private final int placeholderText;
	
	AdsSection(CharSequence label, String slug, int textColor, int tabBackground, int activeTabIcon, int inactiveTabIcon,
			   int tagBackground, int placeholderImage, int placeholderText) {
		this.slug = slug;
		this.label = label;
		this.tagBackground = tagBackground;
		this.tabBackground = tabBackground;
		this.activeTabIcon = activeTabIcon;
		this.inactiveTabIcon = inactiveTabIcon;
		this.textColor = textColor;
		this.placeholderImage = placeholderImage;
		this.placeholderText = placeholderText;
	}
	
	/**
	 * A linear scan that compares slugs with case-sensitive equals. For example,
	 * parseSlug("draft", ACTIVE) returns DRAFT, while parseSlug("Draft", ACTIVE) returns ACTIVE,
	 * because only the slug is compared. A null slug, or one that matches nothing, returns
	 * defValue, which may itself be null.
	 */
	public static AdsSection parseSlug(final String slug, AdsSection defValue) {
		if (slug != null) {
			for (AdsSection s : AdsSection.values()) {
				if (s.slug.equals(slug)) {
					return s;
				}
			}
		}
		return defValue;
	}
	
	public String getSlug() {
		return slug;
	}
	
	public CharSequence getLabel() {
		return label;
	}
	
	public int getTagBackground() {
		return tagBackground;
	}
	
	public int getTabBackground() {
		return tabBackground;
	}
	
	public int getActiveTabIcon() {
		return activeTabIcon;
	}
	
	public int getInactiveTabIcon() {
		return inactiveTabIcon;
	}
	
	public int textColor() {
		return textColor;
	}
	
	public int getPlaceholderImage() {
		return placeholderImage;
	}
	
	public int getPlaceholderText() {
		return placeholderText;
	}
}
