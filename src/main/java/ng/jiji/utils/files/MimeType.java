package ng.jiji.utils.files;

/**
 * File types the app hands to other applications.
 */
public enum MimeType {
    PDF("application/pdf");

    private final String slug;

    MimeType(String slug) {
        this.slug = slug;
    }

    /** The MIME type text, e.g. "application/pdf". */
    public String getSlug() {
        return slug;
    }
}
