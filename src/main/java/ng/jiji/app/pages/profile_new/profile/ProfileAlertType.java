/*
 * Alert severities, each pairing the slug used in JSON with an ARGB colour for display.
 */
package ng.jiji.app.pages.profile_new.profile;

enum ProfileAlertType {
    WARNING("warning", 0xFFFF9F10),
    DANGER("danger", 0xFFEB5757),
    SUCCESS("success", 0xFF3DB83A);

    private final String slug;
    private final int color;

    ProfileAlertType(String slug, int color) {
        this.slug = slug;
        this.color = color;
    }

    public String getSlug() {
        return slug;
    }

    public int getColor() {
        return color;
    }

    /**
     * Matches the slug exactly and case-sensitively. A null or unrecognised slug returns def, so
     * "Danger" yields def rather than DANGER.
     */
    public static ProfileAlertType fromSlug(String slug, ProfileAlertType def) {
        if (slug == null) return def;

        if (slug.equals(WARNING.slug)) return WARNING;
        if (slug.equals(DANGER.slug)) return DANGER;
        if (slug.equals(SUCCESS.slug)) return SUCCESS;

        return def;
    }
}
