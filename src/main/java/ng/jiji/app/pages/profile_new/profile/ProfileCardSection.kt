/*
 * Five kinds of profile card, each grouping several profile sections.
 */
package ng.jiji.app.pages.profile_new.profile

enum class ProfileCardSection {
    FOR_NEW, SELL, SOCIAL, PREMIUM, HELP
}
