package ng.jiji.app.pages.premium.services.model;

/**
 * The sections of the premium services page: TOP and BOOST packages. A page request keeps a
 * restricted section by its ordinal, so the order must not change.
 */
public enum PackageType {
    TOP,
    BOOST
}
