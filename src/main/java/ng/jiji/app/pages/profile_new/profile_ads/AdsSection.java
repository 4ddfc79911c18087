/*
 * Fixed set of ad sections for the profile ads screen. Each constant holds a display label, a slug
 * used to name the section, a text colour, and drawable and string resources for its tab, its tag
 * and its empty-list placeholder. parseSlug turns a slug back into a constant, and the getters
 * only hand out these stored values.
 */
package ng.jiji.app.pages.profile_new.profile_ads;

import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import ng.jiji.app.R;

public enum AdsSection {
    ACTIVE("Active", "active", Color.parseColor("#3DB83A"),
            R.drawable.active_ad_tab_bg,
            R.drawable.ic_tab_active_ad_a,
            R.drawable.ic_tab_active_ad,
            R.drawable.active_ad_bg,
            R.drawable.ic_no_active_ads,
            R.string.no_active_ads
    ),

    MODERATION("Reviewing", "reviewing", Color.parseColor("#FFA010"),
            R.drawable.moderation_ad_tab_bg,
            R.drawable.ic_tab_moderated_ad_a,
            R.drawable.ic_tab_moderated_ad,
            R.drawable.moderation_ad_bg,
            R.drawable.ic_no_active_ads,
            R.string.no_moderation_ads
    ),

    DECLINED("Declined", "declined", Color.parseColor("#EB5757"),
            R.drawable.declined_ad_tab_bg,
            R.drawable.ic_tab_declined_ad_a,
            R.drawable.ic_tab_declined_ad,
            R.drawable.declined_ad_bg,
            R.drawable.ic_no_declined_ads,
            R.string.no_declined_ads
    ),

    DRAFT("Draft", "draft", Color.parseColor("#303A4B"),
            R.drawable.draft_ad_tab_bg,
            R.drawable.ic_tab_draft_ad_a,
            R.drawable.ic_tab_draft_ad,
            R.drawable.draft_ad_bg,
            R.drawable.ic_no_draft_ads,
            R.string.no_draft_ads
    ),

    CLOSED("Closed", "closed", Color.parseColor("#99B2BF"),
            R.drawable.closed_ad_tab_bg,
            R.drawable.ic_tab_closed_ad_a,
            R.drawable.ic_tab_closed_ad,
            R.drawable.closed_ad_bg,
            R.drawable.ic_no_closed_ads,
            R.string.no_closed_ads
    ),

    /**
     * ALL passes 0 as its tag background, so it has no tag drawable, unlike the other sections.
     */
    ALL("All", "all", Color.parseColor("#99B2BF"),
            R.drawable.all_ad_tab_bg,
            R.drawable.ic_tab_all_ad_a,
            R.drawable.ic_tab_all_ad,
            0,
            R.drawable.ic_no_ads,
            R.string.no_ads_at_all
    );

    private final String slug;
    private final CharSequence label;
    @ColorInt
    private final int textColor;
    @DrawableRes
    private final int tagBackground;
    @DrawableRes
    private final int placeholderImage;
    @DrawableRes
    private final int tabBackground;
    @DrawableRes
    private final int activeTabIcon;
    @DrawableRes
    private final int inactiveTabIcon;
    @StringRes
    private final int placeholderText;

    /**
     * Parameter order differs from field order: the tab background and both tab icons come before
     * the tag background. Each constant above passes its arguments in this order, so a new
     * constant must follow it too.
     */
    AdsSection(final CharSequence label,
               final String slug,
               @ColorInt final int textColor,
               @DrawableRes final int tabBackground,
               @DrawableRes final int activeTabIcon,
               @DrawableRes final int inactiveTabIcon,
               @DrawableRes final int tagBackground,
               @DrawableRes final int placeholderImage,
               @StringRes final int placeholderText) {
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
     * Scans values() in declaration order and matches the slug exactly, including case. A null or
     * unknown slug returns defaultSection, which may itself be null. For example,
     * parseSlug("draft", ACTIVE) gives DRAFT, but parseSlug("Draft", ACTIVE) gives ACTIVE, because
     * only the lowercase slug matches and not the label.
     */
    @Nullable
    public static AdsSection parseSlug(final String slug, @Nullable final AdsSection defaultSection) {
        if (slug != null) {
            for (final AdsSection section : values()) {
                if (section.slug.equals(slug)) {
                    return section;
                }
            }
        }

        return defaultSection;
    }

    public String getSlug() {
        return this.slug;
    }

    public CharSequence getLabel() {
        return this.label;
    }

    /**
     * Returns 0 for ALL.
     */
    @DrawableRes
    public int getTagBackground() {
        return this.tagBackground;
    }

    @DrawableRes
    public int getTabBackground() {
        return this.tabBackground;
    }

    @DrawableRes
    public int getActiveTabIcon() {
        return this.activeTabIcon;
    }

    @DrawableRes
    public int getInactiveTabIcon() {
        return this.inactiveTabIcon;
    }

    @ColorInt
    public int textColor() {
        return this.textColor;
    }

    /**
     * ACTIVE and MODERATION share the same placeholder image but have different placeholder texts.
     */
    @DrawableRes
    public int getPlaceholderImage() {
        return this.placeholderImage;
    }

    @StringRes
    public int getPlaceholderText() {
        return this.placeholderText;
    }
}
